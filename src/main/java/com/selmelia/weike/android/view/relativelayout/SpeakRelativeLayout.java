/*
 * A RelativeLayout that inflates a voice-recording overlay into itself and switches it between a
 * recording indicator, a progress spinner, a text message and a hidden state. Callers drive it
 * only through the show and hide methods. Each of those methods sets the visibility of all five
 * child views, so the result never depends on which state came before. The getters hand out the
 * inner views for callers to customize.
 */
package com.selmelia.weike.android.view.relativelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.weike.android.R;

public class SpeakRelativeLayout extends RelativeLayout {

    private RelativeLayout voiceSpeak;

    private View backGround;

    private RelativeLayout speakImg;

    private ImageView speakVoice;

    private ProgressBar progressBar;

    private TextView errorTextView;

    public SpeakRelativeLayout(Context context) {
        super(context);
        init();
    }

    public SpeakRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeakRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With a null root, the layout attributes on the XML root are ignored, so the inflated
        // tree gets default layout params when addView attaches it below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comm_speak, null);
        // A missing id yields null and a different view type throws ClassCastException, so these
        // ids and types must match the comm_speak layout.
        voiceSpeak = (RelativeLayout) view.findViewById(R.id.voice_speak);
        backGround = view.findViewById(R.id.voice_background);
        speakImg = (RelativeLayout) view.findViewById(R.id.speakImg);
        speakVoice = (ImageView) view.findViewById(R.id.speakVoice);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);

        // Consume all touches so they don't reach the views beneath the overlay
        backGround.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every event as handled, so the gesture stops at the
                // background.
                return true;
            }
        });

        // The inflated tree becomes this layout's only child, and every field points into it.
        addView(view);
    }

    /**
     * These getters return the live child views, so changing their visibility directly bypasses
     * the state methods.
     */
    public RelativeLayout getVoiceSpeak() {
        return voiceSpeak;
    }

    public RelativeLayout getSpeakImg() {
        return speakImg;
    }

    public ImageView getSpeakVoice() {
        return speakVoice;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }

    /**
     * Hides the indicator and spinner and shows a fixed error message in the text view.
     */
    public void showErrorText() {
        speakImg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        errorTextView.setText("录音时间太短！");
        errorTextView.setVisibility(View.VISIBLE);
        voiceSpeak.setVisibility(View.VISIBLE);

        backGround.setVisibility(VISIBLE);
    }

    /**
     * Same layout as the error state, with a different fixed message.
     */
    public void showSuccessText() {
        speakImg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        errorTextView.setText("录音成功,保存中...");
        errorTextView.setVisibility(View.VISIBLE);
        voiceSpeak.setVisibility(View.VISIBLE);
        backGround.setVisibility(VISIBLE);
    }
    
    public void showProgress() {
    	speakImg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(INVISIBLE);
        voiceSpeak.setVisibility(View.VISIBLE);
        backGround.setVisibility(VISIBLE);
    }

    public void showSpeaking() {
        speakImg.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(INVISIBLE);
        voiceSpeak.setVisibility(View.VISIBLE);
        backGround.setVisibility(VISIBLE);
    }

    /**
     * The background is set to GONE rather than INVISIBLE, so it takes no layout space while the
     * overlay is hidden.
     */
    public void hideVoiceSpeak() {
        speakImg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
        voiceSpeak.setVisibility(View.INVISIBLE);
        backGround.setVisibility(GONE);
    }

}
