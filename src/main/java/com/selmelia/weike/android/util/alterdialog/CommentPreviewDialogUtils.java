/*
 * Shows a scrollable preview of an annotation made of optional text, an optional handwriting
 * bitmap and an optional signature image loaded from a path. Each part is added to a vertical
 * layout only when its flag and data allow it, so a preview with nothing to show still opens with
 * just the title and close button. The layout sits inside a ScrollView so long text or a tall
 * handwriting image stays reachable.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 公文批注预览：文字批注、手写批注和签名
 */
public class CommentPreviewDialogUtils {

    /**
     * @param showText 是否显示文字批注
     * @param showSign 是否显示签名
     */
    public static void show(Activity activity, boolean showText, String text, Bitmap handWrite, String signPath,
            boolean showSign) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int padding = (int) DisplayUtils.getPxByDp(activity, 15);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        // Text is added only when the flag is on and the string is non-empty.
        if (showText && text != null && text.length() > 0) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextSize(16);
            content.addView(textView);
        }
        if (handWrite != null) {
            ImageView hand = new ImageView(activity);
            // adjustViewBounds with a MATCH_PARENT width lets the bitmap scale to the dialog width
            // while its height follows the image's aspect ratio.
            hand.setAdjustViewBounds(true);
            hand.setImageBitmap(handWrite);
            content.addView(hand, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (showSign && signPath != null && signPath.length() > 0) {
            ImageView sign = new ImageView(activity);
            sign.setAdjustViewBounds(true);
            // The signature box is fixed at 45dp tall and its width wraps the scaled image;
            // BitmapUtils.loadImg4Url is called after the view is added and fills it with the
            // image at signPath.
            content.addView(sign, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) DisplayUtils.getPxByDp(activity, 45)));
            BitmapUtils.loadImg4Url(activity, sign, signPath, ImageEnums.IMAGE_N);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // The close button has a null listener, so a tap only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle("批注预览").setView(scrollView).setPositiveButton("关闭", null).show();
    }
}
