/*
 * Switches one ImageView between the animated speaker drawable and a still icon, either directly
 * or through a handler supplied at construction. setImageView must be called before voicePlay or
 * stopPlay, which do nothing while the view is null.
 */
package com.selmelia.weike.android.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.selmelia.weike.android.R;

/**
 * 语音播放时的喇叭动画
 */
public class VoicePlayingBgUtil {

    private final Handler handler;

    private ImageView imageView;

    private int modelType;

    public VoicePlayingBgUtil(Handler handler) {
        this.handler = handler;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * 开始播放动画
     */
    public void voicePlay() {
        // The view is read once here, so a later setImageView does not redirect a change that is
        // already posted.
        final ImageView view = imageView;
        if (view == null) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(R.drawable.voice_playing_animlist);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });
    }

    /**
     * 停止动画，恢复静止图标
     */
    public void stopPlay() {
        final ImageView view = imageView;
        if (view == null) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                view.setImageResource(R.drawable.icon_voice_playing_three);
            }
        });
    }

    /**
     * With a handler, the work is posted and runs later on that handler's thread. Without one, it
     * runs at once on the caller's thread, which must then be allowed to touch the view.
     */
    private void run(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
