/*
 * Builds, without showing, a fully custom agreement dialog: a centered title, a body whose link
 * phrases can be tapped, and a cancel/confirm button row. Every occurrence of each textUrlMap key
 * in the content gets a ClickableSpan that opens the mapped value with ACTION_VIEW. The back key
 * and outside taps cannot close it, and neither button dismisses it, so the listeners must call
 * dismiss themselves. The caller shows the returned Dialog.
 */
package com.selmelia.weike.android.util.alterdialog;

import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 用户协议/隐私政策对话框。内容中出现的链接文字(如《隐私政策》)可点击打开对应地址。
 * 返回的对话框尚未显示，不可取消；按钮的tag为按钮文字。
 */
public class ProtocolDialogUtils {

    /**
     * Confirm callback; view is the clicked Button and which is BUTTON_POSITIVE.
     */
    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Cancel callback; view is the clicked Button and which is BUTTON_NEGATIVE.
     */
    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static Dialog show(final Activity activity, String title, String content, Map<String, String> textUrlMap,
            String okText, final OkOnclickListner okListener, String cancelText,
            final CancelOnclickListner cancelListener) {
        final TextView contentView = new TextView(activity);
        int padding = (int) DisplayUtils.getPxByDp(activity, 20);
        contentView.setPadding(padding, padding / 2, padding, 0);
        contentView.setTextSize(15);
        // Null content becomes an empty body, and the link loop below is skipped.
        SpannableString text = new SpannableString(content == null ? "" : content);
        if (textUrlMap != null && content != null) {
            for (final Map.Entry<String, String> entry : textUrlMap.entrySet()) {
                // Marks every occurrence of the key, not only the first; for example, a key that
                // appears twice in the text gets two spans.
                int start = content.indexOf(entry.getKey());
                while (start >= 0) {
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                // If no app can handle the URL, the exception is caught and the
                                // tap does nothing.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getValue())));
                            } catch (ActivityNotFoundException e) {
                                // 没有浏览器
                            }
                        }
                    }, start, start + entry.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after the end of the current match, so matches never
                    // overlap and the loop ends when indexOf returns -1.
                    start = content.indexOf(entry.getKey(), start + entry.getKey().length());
                }
            }
            // Without LinkMovementMethod the spans would be drawn but would not receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        contentView.setText(text);
        // 自建内容：标题、正文、两个按钮(按钮的tag即其文字，便于按文字查找)
        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView; it removes the platform title area, since the title is
        // a TextView inside the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        layout.addView(titleView);
        contentView.setTextColor(Color.DKGRAY);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        // Cancel is added first, so it sits on the left; both buttons have 0 width and weight 1,
        // so they share the row equally.
        buttons.addView(createButton(activity, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // Neither button handler dismisses; the listener gets the dialog so it can
                    // close it.
                    cancelListener.onClick(v, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createButton(activity, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v, dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        // Content width is 85% of the screen width; for example, a 1080px-wide screen gives 918px.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                (int) (DisplayUtils.getDisplayMetrics(activity).widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static Button createButton(Activity activity, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        // The tag equals the label, so a button can later be found with findViewWithTag(text).
        button.setTag(text);
        button.setOnClickListener(listener);
        // A null or empty label hides the button with GONE, and the remaining button takes the
        // whole row through its weight.
        if (text == null || text.length() == 0) {
            button.setVisibility(View.GONE);
        }
        return button;
    }
}
