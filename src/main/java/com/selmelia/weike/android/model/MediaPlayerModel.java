/*
 * Plays short voice clips through one shared MediaPlayer and ties each clip to the ImageButton
 * that started it, so the button's look shows whether it is playing or idle. A remote http URL is
 * first downloaded into a cache file on a background thread, then handed back through the Handler
 * to playVoiceByLocalUrl. That method toggles: tapping the button that is playing stops it, and
 * tapping another button switches to the new clip. The play, completion, error and stop paths all
 * share mediaPlayer, isPlaying, playingImageButton and animationDrawable, so each path resets them
 * together. type picks the button style, and audio focus is taken before playback and given back
 * when playback ends, fails or is stopped.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.io.File;

public class MediaPlayerModel {
    private String TAG = "MediaPlayerModel";
    
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the model; the
     * download thread uses it to run playback back on that thread.
     */
    private Handler handler = new Handler();
    
    private AnimationDrawable animationDrawable;;
    
    /**
     * Set from the moment a clip starts until it completes, fails or is stopped;
     * playVoiceByLocalUrl reads it to choose between stopping and starting.
     */
    private boolean isPlaying;// 是否正在播放
    /**
     * Button whose icon must be restored when playback ends; the completion and error paths set it
     * back to null.
     */
    private ImageButton playingImageButton;// 正在播放的播放按钮
    
    public static final int TYPE_OLD = 0;
    public static final int TYPE_NEW = 1;
    
    /**
     * With TYPE_NEW the button's image is swapped and a frame animation runs; with TYPE_OLD, the
     * default, the button background is swapped instead.
     */
    private int type = TYPE_OLD;
    
    /**
     * Null with the no-argument constructor, which makes requestAudioFocus do nothing.
     */
    private AudioManager mAudioManager;
    /**
     * Records whether focus is held, so a repeated request or abandon is skipped.
     */
    private boolean mAudioFocus;
    
    public MediaPlayerModel() {
        
    }
    
    public MediaPlayerModel(Context context) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public MediaPlayerModel(Context context, int type) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.type = type;
    }

    /**
     * An empty url is ignored. Any url starting with "http" (so https too) is cached as the class
     * voice dir plus encodeByMD5(url) plus ".amr"; any other string is treated as a local path and
     * played directly. When a download is needed the method returns at once, and playback starts
     * later on the Handler's thread.
     */
    public void playVoiceByUrl(Context context, String url, final ImageButton ib) {
        if (Validators.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http")) {
            final String localUrl = FileUtils.getClassVoiceDir(context)
                    + SecurityUtils.encodeByMD5(url) + ".amr";
            // The same URL always maps to the same file, so a replay skips the download; if the
            // download leaves no file, playVoiceByLocalUrl returns at its existence check and
            // nothing plays.
            if (!new File(localUrl).exists()) {
                Thread mediaDownThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.loadVoiceUrl(url, localUrl);
                        // Posting back means the ImageButton and MediaPlayer are touched on the
                        // Handler's thread rather than on the download thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                playVoiceByLocalUrl(context, localUrl, ib);
                            }
                        });
                    }
                });
                mediaDownThread.setName("mediaDownload");
                mediaDownThread.start();
            } else {
                playVoiceByLocalUrl(context, localUrl, ib);
            }
        }else {
            playVoiceByLocalUrl(context, url, ib);
        }
    }

    /**
     * Does nothing for an empty path, a null button or a missing file. Otherwise it first stops
     * any running clip, then compares ib with playingImageButton. Example: tap A and then A again,
     * and the second call stops A; tap A and then B, and A's icon is reset, isPlaying is cleared,
     * and the call falls through to start B.
     */
    public void playVoiceByLocalUrl(final Context context, final String localUrl,
            final ImageButton ib) {
        if (Validators.isEmpty(localUrl)) {
            return;
        }
        if (ib == null) {
            return;
        }
        if (!new File(localUrl).exists()) {
            return;
        }
        requestAudioFocus();
        try {
            // reset returns the player to its idle state, which setDataSource below needs.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        // 停止正在播放的音频
        if (playingImageButton != null && ib != playingImageButton) {
            isPlaying = false;
            if(type == TYPE_NEW) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                playingImageButton.clearAnimation();
                playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
            }else {
                playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            }
        }
        // 如果是正在播放，则停止播放
        if (isPlaying) {// 如果是正在播放中，则停止播放
            isPlaying = false;
            if(type == TYPE_NEW) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                if (null != playingImageButton) {
                    playingImageButton.clearAnimation();
                    playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
                }
            }else {
                if (null != playingImageButton) {
                    playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
                }
            }
            
            abandonAudioFocus();
        } else {
            // Skipped when the request at the top of the method already obtained focus.
            requestAudioFocus();
            if(type == TYPE_NEW) {
                ib.setImageResource(R.drawable.voice_playing_animlist);
                
                // The cast expects the resource set just above to inflate to an AnimationDrawable.
                animationDrawable = ((AnimationDrawable) ib.getDrawable());
                animationDrawable.start();
            }else {
                ib.setBackgroundResource(R.drawable.icon_topic_voice_stop);
            }
            
            // Set before preparing so the completion and error paths know which button to restore.
            isPlaying = true;
            playingImageButton = ib;
            try {
                mediaPlayer.setDataSource(localUrl);
                // prepare is synchronous and blocks the calling thread until the local file is
                // ready.
                mediaPlayer.prepare();
                // 播放结束的监听事件
                mediaPlayer.start();
                // The listener's parameter is the same player that finished; resetting it readies
                // it for the next setDataSource.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        isPlaying = false;
                        if(type == TYPE_NEW) {
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }
                            playingImageButton.clearAnimation();
                            playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
                        }
                        playingImageButton = null;
                        if(type == TYPE_NEW) {
                            ib.setImageResource(R.drawable.icon_voice_playing_three);
                        }else {
                            ib.setBackgroundResource(R.drawable.icon_topic_voice_play);
                        }
                        abandonAudioFocus();
                    }
                });
            } catch (Exception e) {
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort(context, "播放似乎有点问题，请稍后再试！");
                mediaPlayer.reset();
                
                isPlaying = false;
                if(type == TYPE_NEW) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    playingImageButton.clearAnimation();
                    playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
                }
                playingImageButton = null;
                if(type == TYPE_NEW) {
                    ib.setImageResource(R.drawable.icon_voice_playing_three);
                }else {
                    ib.setBackgroundResource(R.drawable.icon_topic_voice_play);
                }
                abandonAudioFocus();
            }
        }
    }

    /**
     * Frees the player's resources; an IllegalStateException during stop or release leaves
     * mediaPlayer null. Focus is given back either way.
     */
    public void release() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
        abandonAudioFocus();
    }
    
    /**
     * Returns the current instance, which the catch blocks can replace with a new player, so a
     * stored reference can go stale.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Stops and resets, so the clip cannot resume. The next play starts from the beginning.
     * Focus is abandoned even when nothing was playing.
     */
    public void stopPlaying() {
        try {
            // The button and animation are reset only when the player reports that it is playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isPlaying = false;
                if(type == TYPE_NEW) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    playingImageButton.clearAnimation();
                    playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
                }else {
                    playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
                }
            }
        } catch (IllegalStateException e) {
            // On an illegal state the button is reset anyway and the player is swapped for a new
            // one.
            e.printStackTrace();
            isPlaying = false;
            if(type == TYPE_NEW) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                playingImageButton.clearAnimation();
                playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
            }else {
                playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            }
            
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        abandonAudioFocus();
    }
    
    /**
     * Guarded by playingImageButton rather than by the player's state, so it acts only while a
     * button is marked as playing; unlike stopPlaying it catches no exception.
     */
    public void stop() {
        if (playingImageButton != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying = false;
            if(type == TYPE_NEW) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                playingImageButton.clearAnimation();
                playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
            }else {
                playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            }
            abandonAudioFocus();
        }
    }
    
    /**
     * Requests transient focus on the music stream; a denied request is only logged, and the
     * caller still starts playback.
     */
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if(!mAudioFocus && mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = "+result);
            }
        }
    }
    
    /**
     * Acts only if focus is recorded as held.
     */
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if(mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }
    
    /**
     * Only updates mAudioFocus, and playback itself is not changed here. Every gain code sets the
     * flag, every loss code clears it, and any other code is only logged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                mAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                mAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                mAudioFocus = false;
                break;
            default:
                LogUtils.debug(TAG, "AudioFocusChange focus = "+focusChange);
                break;
            }
        }
    };
}
