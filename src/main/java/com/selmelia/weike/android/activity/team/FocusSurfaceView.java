/*
 * Turns taps on a camera preview into focus actions: one tap starts autofocus and plays a focus
 * marker centred on the touch point, and two taps in quick succession call the DoubleClick
 * callback. init() must run once the view sits in a RelativeLayout, because it adds the marker to
 * that parent, and setCamera() must come before any tap is handled. Taps are counted in
 * clickCount, and the runnable posted after the first tap decides the gesture from that count
 * after 200 ms.
 */
package com.selmelia.weike.android.activity.team;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.LogUtils;

import java.util.List;

/**
 * 描述: 聚焦用的 SurfaceView <br>
 * 
 */
public class FocusSurfaceView extends SurfaceView implements Camera.AutoFocusCallback {

    /**
     * Delay in milliseconds before a tap is acted on, and the window in which a second ACTION_DOWN
     * turns it into a double tap.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 200L;

    private Context context;

    public static final String TAG = "FocusSurfaceView";

    private ImageView mFocusAnimationView;
    private Animation mFocusAnimation;
    private Camera camera;

    private DoubleClick mDoubleClick;

    /**
     * The double-tap callback fires only while this is true.
     */
    private boolean supportFrontCamera = false;

    /**
     * ACTION_DOWN events since the last decision; only the delayed runnable reads and resets it,
     * on the handler's thread.
     */
    private int clickCount = 0;
    private Handler handler = new Handler();

    interface DoubleClick {
        void onDoubleClick();
    }

    public FocusSurfaceView(Context context) {
        super(context);
        this.context = context;
    }

    public FocusSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FocusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setSupportFrontCamera(boolean supportFrontCamera) {
        this.supportFrontCamera = supportFrontCamera;
    }

    public void setDoubleClick(DoubleClick mDoubleClick) {
        this.mDoubleClick = mDoubleClick;
    }

    public void init() {
        // The parent must be a RelativeLayout; a different parent throws ClassCastException here.
        RelativeLayout focusParentLayout = (RelativeLayout) this.getParent();
        View view = new View(context);
        focusParentLayout.addView(view);
        mFocusAnimationView = new ImageView(context);
        // Kept hidden until a tap shows it; the animation listener below hides it again when the
        // animation ends.
        mFocusAnimationView.setVisibility(View.INVISIBLE);
        mFocusAnimationView.setImageResource(R.drawable.ms_video_focus_icon);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts centred; focusOnTouch moves it later by calling layout() directly.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        focusParentLayout.addView(mFocusAnimationView, layoutParams);

        mFocusAnimation = AnimationUtils.loadAnimation(context, R.anim.focus_animation);
        mFocusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFocusAnimationView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void focusOnTouch(float x, float y) {
        LogUtils.debug(TAG, "focusOnTouch x = " + x + "y = " + y);

        // Any focus already running is cancelled before a new one starts; the result arrives in
        // onAutoFocus.
        camera.cancelAutoFocus();
        camera.autoFocus(this);

        // Stops the previous animation so a new tap restarts it from the beginning.
        mFocusAnimation.cancel();
        mFocusAnimationView.clearAnimation();
        // Centres the marker on the tap: a 60x60 marker tapped at (100, 200) gets left 70, top
        // 170, right 130, bottom 230.
        int left = (int) (x - (mFocusAnimationView.getWidth() / 2.0f));
        int top = (int) (y - (mFocusAnimationView.getHeight() / 2.0f));
        int right = left + mFocusAnimationView.getWidth();
        int bottom = top + mFocusAnimationView.getHeight();
        mFocusAnimationView.layout(left, top, right, bottom);

        mFocusAnimationView.setVisibility(View.VISIBLE);
        mFocusAnimationView.startAnimation(mFocusAnimation);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only presses are counted; each press posts its own delayed runnable.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            final float x = event.getX();
            final float y = event.getY();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A single press in the window focuses at its coordinates.
                    if (clickCount == 1) {
                        List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();

                        if ((supportedFocusModes != null) && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusOnTouch(x, y);
                        } else {
                            LogUtils.debug(TAG, "不支持自动对焦");
                            focusOnTouch(x, y);
                        }
                    } else if (clickCount == 2) {
                        // Two presses: the marker is stopped and hidden before the callback runs.
                        if (supportFrontCamera && mDoubleClick != null) {
                            mFocusAnimation.cancel();
                            mFocusAnimationView.clearAnimation();
                            mFocusAnimationView.setVisibility(View.INVISIBLE);
                            mDoubleClick.onDoubleClick();
                        }
                    }
                    // Drops the runnable posted by the second press, so one gesture is decided
                    // only once. Three or more presses leave the count above 2 and are reset with
                    // no action.
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, DOUBLE_CLICK_INTERVAL);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Autofocus results are ignored.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
