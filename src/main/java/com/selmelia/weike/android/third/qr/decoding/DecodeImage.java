/*
 * Reads a QR code either from an image file path or from an in-memory Bitmap and returns its text.
 * Both public entry points first shrink the image to roughly 400 pixels tall or 400×400 pixels,
 * convert it to YUV bytes, and pass those to decodeYUVByZxing. The result is null when there is no
 * input or no usable bitmap. It is an empty string when decoding fails. Each path recycles the
 * bitmap it created itself.
 */
package com.selmelia.weike.android.third.qr.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 二维码图片识别
 */
public class DecodeImage {

    public static String handleQrCodeFromLocal(String picFromLocalPath) {
        String resultStr = null;

        if (!Validators.isEmpty(picFromLocalPath)) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth/outHeight, so the sample size can be chosen
            // without allocating pixels.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(picFromLocalPath, options);

            // Integer division gives the subsampling factor, e.g. a 1200-pixel-tall image gives 3;
            // anything under 400 tall gives 0, which is raised to 1.
            int be = (int) (options.outHeight / (float) 400);
            if (be <= 0) {
                be = 1;
            }
            options.inSampleSize = be;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(picFromLocalPath, options);
            if (bitmap != null) {
                // From here an empty string, not null, signals that a bitmap existed but no code
                // was read.
                resultStr = "";
                try {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    byte[] data = BitmapUtils.getBitmapYUVBytes(bitmap);

                    resultStr = decodeYUVByZxing(data, w, h);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
                LogUtils.debug("qrdebug", "长按图片识别的二维码内容：" + resultStr);
            }
        }
        return resultStr;
    }

    public static String handleQRCodeFormBitmap(Bitmap srcBitmap) {
        String result = null;

        if (srcBitmap != null) {
            Bitmap dstBitmap = getSmallerBitmap(srcBitmap);
            if (dstBitmap != null) {
                result = "";
                try {
                    int w = dstBitmap.getWidth();
                    int h = dstBitmap.getHeight();
                    byte[] data = BitmapUtils.getBitmapYUVBytes(dstBitmap);

                    result = decodeYUVByZxing(data, w, h);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // createBitmap can hand back the source instance itself, so this guard keeps the
                // caller's bitmap from being recycled.
                if (dstBitmap != srcBitmap) {
                    dstBitmap.recycle();
                }
                LogUtils.debug("qrdebug", "长按图片识别的二维码内容：" + result);
            }
        }
        return result;
    }

    private static String decodeYUVByZxing(byte[] data, int width, int height) {
        String result = "";
        if (data != null && width > 0 && height > 0) {
            try {
                // Treats the leading width×height bytes as the luminance plane over the full
                // frame; the final flag is ZXing's horizontal-reverse option.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width,
                        height, 0, 0, width, height, true);

                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                Reader reader = new QRCodeReader();
                Result r;
                r = reader.decode(bitmap);

                if (r != null)
                    result = r.getText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 每个图片像素值不能超过 400*400
     * 
     * @param src
     *            图片
     */
    public static Bitmap getSmallerBitmap(Bitmap src) {
        int dstPix = src.getWidth() * src.getHeight();
        int desScale = 400 * 400;
        // Truncating division means up to about 320,000 pixels still yields 1 and is copied
        // unscaled.
        int scale = dstPix / desScale;
        if (scale <= 1) {
            LogUtils.debug("qrdebug", "二维码图片识别不用缩放");
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
        } else {
            LogUtils.debug("qrdebug", "二维码图片识别需要缩放");
            Matrix matrix = new Matrix();
            // Scaling each side by 1/√scale divides the area by scale, e.g. 1000×1000 gives scale
            // 6 and about 408×408.
            matrix.postScale((float) (1 / Math.sqrt(scale)), (float) (1 / Math.sqrt(scale)));
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
    }
}
