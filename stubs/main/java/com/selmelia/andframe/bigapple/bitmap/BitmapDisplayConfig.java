// Replacement of the maker's library (bigapple bitmap), written from the app's calls: how an image is shown (placeholder, failure image, size limit, callback).
package com.selmelia.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * showOriginal为false时按bitmapMaxWidth/bitmapMaxHeight缩小解码（0表示不限）。
 */
public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;
    private Bitmap loadFailedBitmap;
    private boolean showOriginal;
    private int bitmapMaxWidth;
    private int bitmapMaxHeight;
    private ImageLoadCallBack imageLoadCallBack;

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public void setBitmapMaxWidth(int bitmapMaxWidth) {
        this.bitmapMaxWidth = bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxHeight(int bitmapMaxHeight) {
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }
}
