/*
 * Decodes a QR code from one bitmap off the main thread and hands the outcome to optional
 * callbacks. doInBackground copies the bitmap's ARGB pixels into a ZXing luminance source,
 * binarizes it with HybridBinarizer and runs QRCodeReader. Any failure yields an unsuccessful
 * Results with the same message as a missing bitmap. onPostExecute then picks the success or fail
 * callback by isSuccess, reading them only at that point, so an unset callback means the result is
 * dropped.
 */
package com.selmelia.weike.android.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 识别图片中的二维码：成功时Results的object为二维码文字
 */
public class DecodeQrAsyncTask extends AsyncTask<Bitmap, Void, Results> {

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;

    @Override
    protected Results doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is used; extra arguments are ignored, and an empty argument list
        // counts as no bitmap.
        Bitmap bitmap = bitmaps.length == 0 ? null : bitmaps[0];
        if (bitmap == null) {
            return new Results(false, "不是二维码图片");
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel in row-major order with a stride equal to the width, the layout
            // RGBLuminanceSource reads.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
            Result result = new QRCodeReader().decode(binaryBitmap);
            return new Results(true, null, result.getText());
        } catch (Exception e) {
            return new Results(false, "不是二维码图片");
        }
    }

    @Override
    protected void onPostExecute(Results results) {
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }
}
