/*
 * Shows a loading dialog whose layout is built in onCreate: a spinner above a message, on a
 * rounded, dark, translucent panel. The message has a loading default, and the second constructor
 * replaces it only when given a non-null string. The window background is cleared so that only the
 * rounded panel shows.
 */
package com.selmelia.weike.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 加载中对话框：转圈进度和提示文字（布局在代码中生成）
 */
public class NewProgressDialog extends Dialog {

    private String message = "加载中...";

    public NewProgressDialog(Context context) {
        super(context);
    }

    public NewProgressDialog(Context context, String message) {
        super(context);
        if (message != null) {
            this.message = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeatureSafely();
        int padding = (int) DisplayUtils.getPxByDp(getContext(), 16);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour with alpha 0xCC over black, giving a mostly opaque dark panel.
        bg.setColor(0xCC000000);
        // The corner radius is half the padding, so 16 dp of padding gives 8 dp corners.
        bg.setCornerRadius(padding / 2f);
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(getContext());
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(getContext());
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        // Replacing the default window background with a transparent one lets the rounded corners
        // show instead of a rectangular frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void requestWindowFeatureSafely() {
        try {
            // Throws if content was already set; the catch keeps the dialog usable with the window
            // features it already has.
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        } catch (RuntimeException e) {
            // 已经设置过内容时无法再改窗口特性
        }
    }
}
