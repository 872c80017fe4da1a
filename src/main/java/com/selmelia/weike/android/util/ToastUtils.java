/*
 * Shows short, long and image-only toasts, and returns silently when the context is null. The 2Ui
 * and 2Handler variants post the same text toasts to a handler so they can be called from
 * background threads; with no handler they fall back to the main looper.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void displayTextLong(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 在非UI线程中通过主线程提示
     */
    public static void displayTextShort2Ui(final Context context, final String text) {
        // A new main-looper handler is made on each call, so the toast appears on a later
        // main-loop pass, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }

    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        if (handler == null) {
            // With a null handler this behaves like displayTextShort2Ui; a caller's handler
            // decides which thread shows the toast.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }

    public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, text);
            }
        });
    }

    /**
     * 显示图片提示
     */
    public static void displayImageToastShort(Context context, int imageResId) {
        if (context == null) {
            return;
        }
        // A view-only toast: the image replaces the default text layout and is centred on screen
        // with no offset.
        Toast toast = new Toast(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResId);
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
