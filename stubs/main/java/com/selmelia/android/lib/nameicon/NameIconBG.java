// Replacement of the maker's library (android lib), written from the app's calls: a round avatar drawn from a person's name.
package com.selmelia.android.lib.nameicon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 没有头像时，以姓名最后两个字（不足两个字取全部）画在按姓名取色的圆形背景上作为头像。
 */
public final class NameIconBG {

    private static final int[] COLORS = {
            0xFF5B9BD5, 0xFF70AD47, 0xFFED7D31, 0xFFFFC000, 0xFF4BACC6, 0xFF9E7CC1, 0xFFE76F6F, 0xFF43B59F};

    private NameIconBG() {
    }

    public static void setNameICON(ImageView imageView, int size, String name) {
        if (imageView == null || size <= 0) {
            return;
        }
        String text = name == null ? "" : name.trim();
        if (text.length() > 2) {
            text = text.substring(text.length() - 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[(name == null ? 0 : name.hashCode() & 0x7FFFFFFF) % COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (text.length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / (text.length() > 1 ? 2.8f : 2f));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        }
        imageView.setImageBitmap(bitmap);
    }
}
