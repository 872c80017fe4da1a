/*
 * An ImageView whose only addition is a static helper that returns a copy of a bitmap with rounded
 * corners; the view itself draws like a plain ImageView.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把图片裁成指定圆角半径（像素）的圆角图片
     */
    public static Bitmap getRoundedCornerBitmapByCornerPx(Bitmap bitmap, int cornerPx) {
        if (bitmap == null) {
            return null;
        }
        // A new ARGB bitmap, so the cut-away corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), cornerPx, cornerPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was already painted, so the
        // image drawn next is clipped to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
