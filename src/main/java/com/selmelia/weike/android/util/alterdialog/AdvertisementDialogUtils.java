/*
 * Builds and shows a title-less dialog on a transparent window, holding a remote image with a
 * close mark laid over its top-right corner. A tap on the image goes to okListener as a positive
 * click, and a tap on the mark goes to cancelListener as a negative click.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 首页广告弹窗：点图片执行广告动作，点右上角关闭
 */
public class AdvertisementDialogUtils {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * @param cancelable 返回键是否可关闭
     * @param picUrl 广告图片
     * @param linkUrl 广告链接（由okListener处理）
     */
    public static Dialog show(Context context, boolean cancelable, String picUrl, String linkUrl,
            final OkOnclickListner okListener, final CancelOnclickListner cancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // cancelable only governs the back key; touching outside never closes the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        FrameLayout content = new FrameLayout(context);
        final ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // The image width comes from DisplayUtils.getRealPx. The height follows from the picture
        // because adjustViewBounds keeps its aspect ratio.
        int width = DisplayUtils.getRealPx(context, 560);
        content.addView(image, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        BitmapUtils.loadImg4Url(context, image, picUrl, ImageEnums.IMAGE_L);
        // The image click never dismisses the dialog itself, so okListener decides whether it
        // closes.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v, dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        int pad = (int) DisplayUtils.getPxByDp(context, 8);
        close.setPadding(pad, 0, pad, 0);
        // Added after the image, the mark is drawn above it in the FrameLayout.
        content.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, closing is left to it; without one, the mark just
                // dismisses the dialog.
                if (cancelListener != null) {
                    cancelListener.onClick(v, dialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(content);
        // A transparent window background leaves only the image and the mark visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }
}
