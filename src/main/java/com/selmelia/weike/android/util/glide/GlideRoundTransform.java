/*
 * Glide bitmap transformation that draws the source image with rounded corners, optionally
 * center-cropping it to a square first. Each constructor turns a dp radius into pixels with the
 * system display density; transform picks roundCrop or roundCropSquare by isNeedSquare, and both
 * paint the image through a clamped BitmapShader into a pooled or new ARGB_8888 bitmap. getId
 * gives Glide a cache key from the class name and the rounded pixel radius.
 */
package com.selmelia.weike.android.util.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels; for example 8 dp at density 3 gives 24.
     */
    private float radius = 0f;
    private boolean isNeedSquare = false;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Density comes from Resources.getSystem, not from the passed context, so the radius
        // follows the default display metrics.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.isNeedSquare = false;
    }

    public GlideRoundTransform(Context context, boolean isNeedSquare, float dp) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.isNeedSquare = isNeedSquare;
    }

    public GlideRoundTransform(Context context, boolean isNeedSquare, int dp) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.isNeedSquare = isNeedSquare;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; output size comes from the source bitmap.
        if (isNeedSquare) {
            return roundCropSquare(pool, toTransform);
        } else {
            return roundCrop(pool, toTransform);
        }
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of the exact size is reused when one is available, otherwise a new one
        // is allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Filling a rounded rect with the bitmap shader paints the image only inside that shape,
        // leaving the corners transparent in the ARGB_8888 result.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    private Bitmap roundCropSquare(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        int finalWidth;

        Bitmap squareBitmap = source;
        if (squareBitmap.getWidth() == squareBitmap.getHeight()) {
            finalWidth = squareBitmap.getWidth();
        } else {
            // Center-crops to the shorter side: for 300x200, size is 200, finalX is (300-200)/2 =
            // 50 and finalY is 0, keeping the middle 200x200.
            int size = Math.min(squareBitmap.getWidth(), squareBitmap.getHeight());
            float x = squareBitmap.getWidth() - size;
            int finalX = (int) x / 2;
            float y = squareBitmap.getHeight() - size;
            int finalY = (int) y / 2;
            squareBitmap = Bitmap.createBitmap(squareBitmap, finalX, finalY, size, size);
            finalWidth = size;
        }

        Bitmap result = pool.get(finalWidth, finalWidth, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(finalWidth, finalWidth, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squareBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, finalWidth, finalWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded, so keys differ only when the whole-pixel radius differs.
        return getClass().getName() + Math.round(radius);
    }
}
