package com.selmelia.weike.android.util.alterdialog;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 用户协议/隐私政策对话框。内容中出现的链接文字(如《隐私政策》)可点击打开对应地址。
 * 返回的对话框尚未显示，不可取消。
 */
public class ProtocolDialogUtils {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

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
        SpannableString text = new SpannableString(content == null ? "" : content);
        if (textUrlMap != null && content != null) {
            for (final Map.Entry<String, String> entry : textUrlMap.entrySet()) {
                int start = content.indexOf(entry.getKey());
                while (start >= 0) {
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getValue())));
                            } catch (ActivityNotFoundException e) {
                                // 没有浏览器
                            }
                        }
                    }, start, start + entry.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = content.indexOf(entry.getKey(), start + entry.getKey().length());
                }
            }
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        contentView.setText(text);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(contentView)
                .setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (okListener != null) {
                            okListener.onClick(contentView, d, which);
                        }
                    }
                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(contentView, d, which);
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
