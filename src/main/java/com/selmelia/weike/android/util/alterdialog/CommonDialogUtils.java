/*
 * Generic prompt dialog made of a message, an optional extra TextView below it and up to three
 * buttons. Every public show variant forwards to build with its own defaults (black text, centered
 * message, cancelable, no dismiss listener), so build is the one place the dialog is assembled. A
 * button is added only when its text is non-empty, and each click passes the content layout to the
 * matching listener. build does nothing when the activity is null or finishing; otherwise it shows
 * the dialog at once.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 通用提示框：提示内容 + 确定/取消/中间按钮，按钮文字为空时不显示该按钮
 */
public class CommonDialogUtils {

    /**
     * Positive-button callback; view is the dialog's content layout, so a handler can look up the
     * extra view inside it.
     */
    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Negative-button callback with the same arguments as the positive one.
     */
    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Neutral-button callback with the same arguments as the other two.
     */
    public static abstract class NeutralOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Cancelable, centered black message, no dismiss listener.
     */
    public static void show(Activity activity, String message, TextView midView, String okText,
            OkOnclickListner okListener, String cancelText, CancelOnclickListner cancelListener, String neutralText,
            NeutralOnclickListner neutralListener) {
        build(activity, true, message, Color.BLACK, midView, okText, okListener, cancelText, cancelListener,
                neutralText, neutralListener, null, Gravity.CENTER);
    }

    /**
     * 提示内容左对齐
     */
    public static void showLeft(Activity activity, String message, TextView midView, String okText,
            OkOnclickListner okListener, String cancelText, CancelOnclickListner cancelListener, String neutralText,
            NeutralOnclickListner neutralListener) {
        // Same as the first show except that the message is left-aligned through Gravity.LEFT.
        build(activity, true, message, Color.BLACK, midView, okText, okListener, cancelText, cancelListener,
                neutralText, neutralListener, null, Gravity.LEFT);
    }

    /**
     * @param cancelable 点返回键或外部是否可关闭
     */
    public static void show(Activity activity, boolean cancelable, String message, TextView midView, String okText,
            OkOnclickListner okListener, String cancelText, CancelOnclickListner cancelListener, String neutralText,
            NeutralOnclickListner neutralListener) {
        // The caller's cancelable value controls both back-key cancel and outside-tap cancel in
        // build.
        build(activity, cancelable, message, Color.BLACK, midView, okText, okListener, cancelText, cancelListener,
                neutralText, neutralListener, null, Gravity.CENTER);
    }

    /**
     * @param messageColor 提示文字颜色
     * @param midView 提示内容下方的附加内容
     */
    public static void show(Activity activity, boolean cancelable, String message, int messageColor, TextView midView,
            String okText, OkOnclickListner okListener, String cancelText, CancelOnclickListner cancelListener,
            String neutralText, NeutralOnclickListner neutralListener, DialogInterface.OnDismissListener dismissListener) {
        // The only variant that takes a message color and a dismiss listener; the dismiss listener
        // runs however the dialog closes, by button, back key or outside tap.
        build(activity, cancelable, message, messageColor, midView, okText, okListener, cancelText, cancelListener,
                neutralText, neutralListener, dismissListener, Gravity.CENTER);
    }

    private static void build(Activity activity, boolean cancelable, String message, int messageColor,
            TextView midView, String okText, final OkOnclickListner okListener, String cancelText,
            final CancelOnclickListner cancelListener, String neutralText, final NeutralOnclickListner neutralListener,
            DialogInterface.OnDismissListener dismissListener, int gravity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 20dp in pixels; the bottom padding is half of it (10dp) because the buttons sit directly
        // below.
        int padding = (int) DisplayUtils.getPxByDp(activity, 20);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        // A null or empty message adds no TextView, so the dialog can consist of midView alone.
        if (message != null && message.length() > 0) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextColor(messageColor);
            messageView.setTextSize(16);
            messageView.setGravity(gravity);
            content.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (midView != null) {
            // A View can have only one parent; detaching it first lets the same midView be reused
            // in a later dialog without addView throwing IllegalStateException.
            if (midView.getParent() instanceof ViewGroup) {
                ((ViewGroup) midView.getParent()).removeView(midView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves a gap of half the padding (10dp) between the message and the extra view.
            lp.topMargin = padding / 2;
            content.addView(midView, lp);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(content).setCancelable(cancelable);
        // Empty text means no positive button at all, not a button with a blank label; a non-null
        // listener on its own does not create a button.
        if (okText != null && okText.length() > 0) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a null listener the click still closes the dialog, because AlertDialog
                    // buttons dismiss after their handler.
                    if (okListener != null) {
                        okListener.onClick(content, dialog, which);
                    }
                }
            });
        }
        if (cancelText != null && cancelText.length() > 0) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(content, dialog, which);
                    }
                }
            });
        }
        if (neutralText != null && neutralText.length() > 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onClick(content, dialog, which);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Outside-tap cancel follows the same flag as setCancelable, so cancelable=false blocks
        // both the back key and outside taps.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            // Set only when given, so a null argument leaves no dismiss listener.
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }
}
