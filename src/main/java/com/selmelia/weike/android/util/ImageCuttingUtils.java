/*
 * Decodes an image from a Uri at full size and writes two downscaled copies to the paths stored
 * under "l" and "m" in fileMap, with the longest side capped at 1280 and 400 by scale. Any
 * exception inside is caught and logged, and the method returns null in that case and the "m" path
 * on success.
 */
package com.selmelia.weike.android.util;

import java.io.InputStream;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * 聊天图片切图：按 map 中 "l"(大图，最长边1280) 和 "m"(中图，最长边400) 的路径保存
 */
public class ImageCuttingUtils {

    private static final String TAG = ImageCuttingUtils.class.getSimpleName();

    /**
     * @return 中图路径，失败返回null
     */
    public static String cutingChatImage(Context context, Uri uri, Map<String, Object> fileMap) throws java.io.IOException {
        Bitmap bitmap = null;
        try {
            // The whole image is decoded without subsampling, so memory use grows with the source
            // resolution.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap == null) {
                return null;
            }
            // Paths are read with String.valueOf, so any object whose string form is a file path
            // works.
            String lPath = String.valueOf(fileMap.get("l"));
            String mPath = String.valueOf(fileMap.get("m"));
            // The large copy is written before the medium one; if the medium save throws, the
            // large file may already exist.
            BitmapUtils.saveBitmap2FileName(scale(bitmap, 1280), lPath);
            BitmapUtils.saveBitmap2FileName(scale(bitmap, 400), mPath);
            return mPath;
        } catch (Exception e) {
            LogUtils.error(TAG, "切图失败", e);
            return null;
        }
    }

    /**
     * Returns the same bitmap when it is already small enough, otherwise a new one. For 3000x2000
     * with maxSide 400, s is about 0.1333, giving 400x266. Math.max(1, ...) stops a very thin
     * image from producing a zero dimension, which createScaledBitmap rejects.
     */
    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float s = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * s)),
                Math.max(1, (int) (bitmap.getHeight() * s)), true);
    }
}
