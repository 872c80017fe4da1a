/*
 * Wires the buttons of a comment input bar found inside an InputFaceRelativeLayout: send, the
 * emoticon panel toggle, switching between typing and hold-to-talk, and voice recording. Both
 * constructors store the activity, layout and send listener, then call init(), which looks up the
 * child views by id and attaches click handlers; any view whose id is absent is skipped. The voice
 * constructor then hands the press-to-talk Button to a VoiceRecorderModel and relays its
 * callbacks, while the text-only constructor hides the to-voice button. The handlers share
 * visibility changes through showTextMode, setVisible and setSoftInput, and the emoticon button's
 * tag records whether the next click opens the panel.
 */
package com.selmelia.weike.android.inputbox;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

/**
 * 评论输入栏的交互：发送、表情面板开关（按钮tag为true时点击打开）、文字/语音切换、按住说话录音
 */
public class InputBoxModel {

    /**
     * Called when the send button is tapped. This class passes no text along; reading the input is
     * up to the listener.
     */
    public interface OnSendBtnClickListener {
        void onSendBtnClick();
    }

    /**
     * Receives a finished recording from VoiceRecorderModel. The three values are forwarded
     * exactly as the recorder reports them.
     */
    public interface OnVoiceRecorderSuccessListener {
        void onVoiceRecorderSuccess(String voiceId, long timeLength, String voicePath);
    }

    public interface OnVoiceRecorderStartListener {
        void onVoiceRecorderStart();
    }

    public interface OnVoicePermissionListener {
        void onCheckPermission();
    }

    private final Activity activity;
    private final InputFaceRelativeLayout inputBoxLayout;
    private final OnSendBtnClickListener sendBtnClickListener;
    /**
     * These views are looked up once in init() and are null when the layout lacks that id, so
     * every use checks for null.
     */
    private View content;
    private View faceLayout;
    private View emoticonBtn;
    private View toVoiceBtn;
    private View toTextBtn;
    private View pressSpeakBtn;

    /**
     * 带语音的输入栏
     */
    public InputBoxModel(Activity activity, MediaPlayer mediaPlayer, RelativeLayout parent,
            InputFaceRelativeLayout inputBoxLayout, OnSendBtnClickListener sendBtnClickListener,
            final OnVoiceRecorderSuccessListener successListener, final OnVoiceRecorderStartListener startListener,
            final OnVoicePermissionListener permissionListener) {
        this.activity = activity;
        this.inputBoxLayout = inputBoxLayout;
        this.sendBtnClickListener = sendBtnClickListener;
        init();
        // Recording is wired only when the press-to-talk view is a Button, because
        // VoiceRecorderModel takes a Button. Otherwise no recorder is set up, although the
        // to-voice button stays visible.
        if (pressSpeakBtn instanceof Button) {
            VoiceRecorderModel recorderModel = new VoiceRecorderModel(activity, parent, (Button) pressSpeakBtn);
            // The permission check and the finished recording are forwarded to the caller's
            // listeners, each of which may be null.
            recorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnPermissionListener() {
                @Override
                public void checkPermission() {
                    if (permissionListener != null) {
                        permissionListener.onCheckPermission();
                    }
                }
            }, new VoiceRecorderModel.OnRecordFinishedListener() {
                @Override
                public void onSuccess(String voiceId, long timeLength, String voicePath) {
                    if (successListener != null) {
                        successListener.onVoiceRecorderSuccess(voiceId, timeLength, voicePath);
                    }
                }
            });
            // The start listener is optional, so a start callback is registered only when one is
            // given.
            if (startListener != null) {
                recorderModel.setOnRecordStartListener(new Runnable() {
                    @Override
                    public void run() {
                        startListener.onVoiceRecorderStart();
                    }
                });
            }
        }
    }

    /**
     * 只有文字和表情的输入栏（type为使用场景）
     */
    public InputBoxModel(Activity activity, int type, RelativeLayout parent, InputFaceRelativeLayout inputBoxLayout,
            OnSendBtnClickListener sendBtnClickListener) {
        this.activity = activity;
        this.inputBoxLayout = inputBoxLayout;
        this.sendBtnClickListener = sendBtnClickListener;
        init();
        // GONE rather than INVISIBLE marks this bar as text-only. showTextMode leaves a GONE
        // to-voice button hidden, so it never reappears.
        if (toVoiceBtn != null) {
            toVoiceBtn.setVisibility(View.GONE);
        }
    }

    private void init() {
        content = inputBoxLayout.findViewById(R.id.content);
        faceLayout = inputBoxLayout.findViewById(R.id.faceLayout);
        emoticonBtn = inputBoxLayout.findViewById(R.id.emoticonBtn);
        toVoiceBtn = inputBoxLayout.findViewById(R.id.toVoiceBtn);
        toTextBtn = inputBoxLayout.findViewById(R.id.toTextBtn);
        pressSpeakBtn = inputBoxLayout.findViewById(R.id.pressSpeakBtn);
        View sendBtn = inputBoxLayout.findViewById(R.id.sendBtn);
        if (sendBtn != null) {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendBtnClickListener != null) {
                        sendBtnClickListener.onSendBtnClick();
                    }
                }
            });
        }
        if (emoticonBtn != null) {
            // A tag of true means the next click opens the panel. A missing or non-Boolean tag
            // also opens it, because only Boolean.FALSE selects closing.
            emoticonBtn.setTag(true);
            emoticonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean open = !Boolean.FALSE.equals(v.getTag());
                    if (open) {
                        // Opening leaves voice mode if it was shown and hides the keyboard so the
                        // panel takes its place. It then flips the tag so the next click closes
                        // the panel.
                        showTextMode();
                        setSoftInput(false);
                        setVisible(faceLayout, View.VISIBLE);
                        v.setTag(false);
                    } else {
                        // Closing hides the panel and brings the keyboard back for typing.
                        setVisible(faceLayout, View.GONE);
                        setSoftInput(true);
                        v.setTag(true);
                    }
                }
            });
        }
        if (toVoiceBtn != null) {
            toVoiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to voice hides the keyboard and the panel, and resets the emoticon
                    // tag to true. After returning to text, the first emoticon click therefore
                    // opens the panel instead of trying to close one that is already hidden.
                    setSoftInput(false);
                    setVisible(faceLayout, View.GONE);
                    if (emoticonBtn != null) {
                        emoticonBtn.setTag(true);
                    }
                    // INVISIBLE keeps each view's layout space, so siblings positioned relative to
                    // these views in the RelativeLayout do not move.
                    setVisible(content, View.INVISIBLE);
                    setVisible(pressSpeakBtn, View.VISIBLE);
                    setVisible(toVoiceBtn, View.INVISIBLE);
                    setVisible(toTextBtn, View.VISIBLE);
                }
            });
        }
        if (toTextBtn != null) {
            toTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextMode();
                    setSoftInput(true);
                }
            });
        }
    }

    /**
     * Shows the text field and hides the voice controls. The to-voice button is made visible only
     * when it is not GONE, which preserves the text-only setup from the second constructor.
     */
    private void showTextMode() {
        setVisible(content, View.VISIBLE);
        setVisible(pressSpeakBtn, View.INVISIBLE);
        setVisible(toTextBtn, View.INVISIBLE);
        if (toVoiceBtn != null && toVoiceBtn.getVisibility() != View.GONE) {
            toVoiceBtn.setVisibility(View.VISIBLE);
        }
    }

    private static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the keyboard for the text field, and does nothing when there is no text field
     * or no input method service. Showing requests focus first because showSoftInput acts on the
     * given view. Hiding with HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open.
     */
    private void setSoftInput(boolean show) {
        if (content == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            content.requestFocus();
            imm.showSoftInput(content, 0);
        } else {
            imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
