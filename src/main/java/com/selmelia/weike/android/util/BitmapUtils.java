/*
 * Loads images into views with Glide, manages their cache files, saves bitmaps to disk with
 * optional scaling, and converts bitmaps to NV21 bytes. getImageFileUrl names local cache files by
 * the MD5 of a key under a per-type cache directory, and clearByKey uses it to delete the copy for
 * every type. AnBitmapUtilsFace delegates clearing a single image's cache to this class.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.glide.GlideRoundTransform;

/**
 * 图片加载、保存工具类（网络图片用Glide加载）
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    public static void loadImg4Url(Context context, ImageView imageView, String url, ImageEnums imageEnum) {
        loadImg4Url(context, imageView, url, null, imageEnum);
    }

    /**
     * @param key 缓存键（为空时用地址本身）
     */
    public static void loadImg4Url(Context context, ImageView imageView, String url, String key, ImageEnums imageEnum) {
        // Returns without loading for a missing context or view, or for an activity that is
        // already finishing, so no Glide request is tied to a closing activity.
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // An empty URL clears whatever image the view showed and loads nothing.
        if (url == null || url.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        Object model = url;
        // Anything without one of these scheme prefixes is treated as a local path; e.g.
        // "/data/a.jpg" becomes a File model.
        if (!url.startsWith("http") && !url.startsWith("content:") && !url.startsWith("file:")
                && !url.startsWith("android.resource:")) {
            model = new File(url);
        }
        DrawableRequestBuilder<Object> builder = Glide.with(context).load(model);
        if (model instanceof File) {
            // 本地头像文件会被覆盖，不使用缓存
            builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // Small avatars get corners of radius 5 or 10 through GlideRoundTransform, the other
        // avatar types are center-cropped, and a null or other type loads without a transform.
        if (imageEnum != null) {
            switch (imageEnum) {
                case AVATAR_SMALL_5R:
                    builder = builder.transform(new GlideRoundTransform(context, true, 5));
                    break;
                case AVATAR_SMALL_10R:
                case AVATAR_SMALL_CLASS:
                    builder = builder.transform(new GlideRoundTransform(context, true, 10));
                    break;
                case AVATAR_SMALL:
                case AVATAR_SMALL_C:
                case AVATAR_BIG:
                    builder = builder.centerCrop();
                    break;
                default:
                    break;
            }
        }
        builder.into(imageView);
    }

    /**
     * 清除图片缓存（内存缓存和本地缓存文件），完成后回调
     */
    public static void clearByKey(final String key, final AfterClearCacheListener listener) {
        final Context context = ContextUtils.currentApplication();
        // All the work runs on the main thread because Glide's clearMemory requires it, so the
        // listener is also called there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    // Clears Glide's entire memory cache, whatever the key.
                    Glide.get(context).clearMemory();
                }
                // A null key clears memory only; otherwise the file named by the key's MD5 is
                // deleted under the directory of every image type.
                if (key != null) {
                    String md5 = SecurityUtils.encodeByMD5(key);
                    for (ImageEnums e : ImageEnums.values()) {
                        FileUtils.deleteFile(getImageFileUrl(md5, e));
                    }
                }
                if (listener != null) {
                    // The listener always receives 1, whether or not any file existed.
                    listener.afterClearCache(1);
                }
            }
        });
    }

    /**
     * 图片的本地缓存路径
     */
    public static String getImageFileUrl(String key, ImageEnums imageEnum) {
        // A null type uses directory "0"; e.g. a type whose value is 2 and the key "abc" give root
        // + "cache/2/abc".
        String type = imageEnum == null ? "0" : String.valueOf(imageEnum.getValue());
        return FileUtils.getImageRootDir(null) + "cache/" + type + "/" + key;
    }

    public static boolean saveBitmap2FileName(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // Creates missing parent directories so the output stream can be opened.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Uses PNG only when the path ends in ".png" and JPEG at quality 90 otherwise; the
            // result is compress's success flag, and a failure to open the file returns false.
            Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            LogUtils.error(TAG, "保存图片失败：" + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 缩放成width*height后保存
     */
    public static boolean saveBitmap2FileName(Bitmap bitmap, String path, int width, int height) {
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        boolean result = saveBitmap2FileName(scaled, path);
        // createScaledBitmap may return the source itself when the size is unchanged, so only a
        // distinct copy is recycled and the caller's bitmap stays usable.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * 按图片类型缩小后保存，返回保存的图片
     */
    public static Bitmap saveBitmap2FileNameByType(Bitmap bitmap, String path, ImageEnums imageEnum) {
        if (bitmap == null) {
            return null;
        }
        int maxSide;
        // A null type is handled as IMAGE_L, which falls to the default limit of 1280.
        switch (imageEnum == null ? ImageEnums.IMAGE_L : imageEnum) {
            case AVATAR_SMALL:
            case AVATAR_SMALL_C:
            case AVATAR_SMALL_5R:
            case AVATAR_SMALL_10R:
            case AVATAR_SMALL_CLASS:
                maxSide = 160;
                break;
            case IMAGE_S:
            case IMAGE_T:
                maxSide = 240;
                break;
            case AVATAR_BIG:
            case IMAGE_N:
            case CHAT_M:
            case BANNER_M:
                maxSide = 640;
                break;
            default:
                maxSide = 1280;
                break;
        }
        Bitmap result = bitmap;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Only the longer side is capped and the aspect ratio is kept; e.g. 2000x1000 as
        // AVATAR_BIG scales by 0.32 to 640x320, and max(1, ...) keeps very thin images at least
        // one pixel wide.
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            result = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        // Returns the bitmap that was written: the scaled copy, or the original if it already fit.
        saveBitmap2FileName(result, path);
        return result;
    }

    /**
     * 把缓存的图片文件复制到目标路径
     */
    public static boolean savePicCache2FileName(String cachePath, String path) {
        return FileUtils.copyFile(cachePath, path);
    }

    /**
     * 转成 NV21(YUV420SP) 字节，供二维码解码使用
     */
    public static byte[] getBitmapYUVBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        // NV21 layout is a full Y plane followed by interleaved V and U bytes for each 2x2 block,
        // with odd sizes rounded up; e.g. 3x3 needs 9 + 2*2*2 = 17 bytes.
        byte[] yuv = new byte[frameSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int yIndex = 0;
        int uvIndex = frameSize;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                // Integer approximation of the BT.601 RGB-to-YUV conversion, with the result
                // clamped to 0..255.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[yIndex++] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is sampled from the top-left pixel of each 2x2 block and written V first,
                // then U, as NV21 requires.
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return yuv;
    }
}
