/*
 * A plain RelativeLayout subclass that InputBoxModel searches for its input, emoticon, voice and
 * send views. It only forwards the standard constructors.
 */
package com.selmelia.weike.android.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 评论输入栏（输入框、表情、语音、发送按钮及表情面板）的容器
 */
public class InputFaceRelativeLayout extends RelativeLayout {

    public InputFaceRelativeLayout(Context context) {
        super(context);
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
