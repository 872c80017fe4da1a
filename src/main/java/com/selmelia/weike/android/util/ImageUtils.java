/*
 * Bundles image helpers: a touch listener that darkens on press, naming of sized image variants,
 * local avatar paths, scaling and JPEG compression, EXIF rotation, a volume-meter bitmap, and
 * dealPic, which prepares pictures to send. The compression path runs decodeScaled (subsample,
 * then scale to MAX_SIDE), then readDegree and rotateBitMap to apply EXIF orientation, then save,
 * which writes a JPEG at JPEG_QUALITY. dealPic calls compressImage twice for each picture, naming
 * the second file through getImageForType. The size letters "l", "m" and "s" are the naming
 * convention shared by getImageForType and headPath.
 */
package com.selmelia.weike.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.weike.android.entity.Results;

/**
 * 图片工具类
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;

    private static final int JPEG_QUALITY = 80;

    /**
     * 按下时变暗、抬起时恢复的触摸效果
     */
    public static final View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
        // The matrix scales R, G and B to 80% and keeps alpha, so white 255 becomes 204.
        private final ColorMatrixColorFilter dark = new ColorMatrixColorFilter(new float[] {
            0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0});

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An ImageView's content drawable is tinted; any other view gets its background
            // tinted. Returning false keeps normal click handling working.
            Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
            if (drawable == null) {
                return false;
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                drawable.setColorFilter(dark);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                drawable.clearColorFilter();
            }
            return false;
        }
    };

    /**
     * 取图片地址的指定尺寸版本：xxx 或 xxx/l.jpg -> xxx/{type}.jpg
     */
    public static String getImageForType(String url, String type) {
        // Null or empty input is returned unchanged. A trailing "/l.jpg", "/m.jpg" or "/s.jpg" (6
        // characters) is removed before the new suffix is appended: "a/b/l.jpg" with "m" gives
        // "a/b/m.jpg", and "a/b" gives "a/b/m.jpg".
        if (url == null || url.length() == 0) {
            return url;
        }
        String base = url;
        if (base.matches(".*/[lms]\\.jpg$")) {
            base = base.substring(0, base.length() - 6);
        }
        return base + "/" + type + ".jpg";
    }

    public static String getImageWithType(String path, String type) {
        return getImageForType(path, type);
    }

    private static String headPath(Context context, String dir, String id, String type) {
        // Creates the directory on demand and names the file "<id>_<type>.jpg", for example
        // childhead/42_l.jpg under the image root.
        File d = new File(FileUtils.getImageRootDir(context) + dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return d.getAbsolutePath() + "/" + id + "_" + type + ".jpg";
    }

    public static String getChildHeadPathBig(Context context, String childId) {
        return headPath(context, "childhead", childId, "l");
    }

    public static String getChildHeadPathSmall(Context context, String childId) {
        return headPath(context, "childhead", childId, "s");
    }

    public static String getClassHeadPathBig(Context context, String classId) {
        return headPath(context, "classhead", classId, "l");
    }

    public static String getClassHeadPathSmall(Context context, String classId) {
        return headPath(context, "classhead", classId, "s");
    }

    public static String getProfilePathBig(Context context, String userId) {
        return headPath(context, "photo", userId, "l");
    }

    public static String getProfilePathSmall(Context context, String userId) {
        return headPath(context, "photo", userId, "s");
    }

    public static String getCirclePathBig(Context context, String circleId) {
        return headPath(context, "circle", circleId, "l");
    }

    public static String getCirclePathSmall(Context context, String circleId) {
        return headPath(context, "circle", circleId, "s");
    }

    /**
     * 下载网络图片保存到本地
     */
    public static void saveImage(String url, String savePath) {
        FileUtils.deleteFile(savePath);
        FileUtils.loadVoiceUrl(url, savePath);
    }

    /**
     * Compresses at JPEG quality 100. Recycling afterwards is safe because the bytes have already
     * been copied into output.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null; // 没有缩略图(分享默认图标时)
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmapRecycle(bmp);
        }
        return output.toByteArray();
    }

    public static void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 把图片缩小到不超过maxSizeKB
     */
    public static Bitmap imageZoom(Bitmap bitmap, double maxSizeKB) {
        // Estimates the shrink from the quality-100 JPEG size. Byte size grows roughly with pixel
        // count, so each side is divided by the square root of the size ratio: 400 KB against a
        // 100 KB limit gives scale 2, turning 1000x800 into 500x400. The result is not measured
        // again.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double sizeKB = baos.toByteArray().length / 1024d;
        if (sizeKB <= maxSizeKB) {
            return bitmap;
        }
        double scale = Math.sqrt(sizeKB / maxSizeKB);
        int w = Math.max(1, (int) (bitmap.getWidth() / scale));
        int h = Math.max(1, (int) (bitmap.getHeight() / scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 压缩图片(最长边1280，JPEG质量80)并保存到destPath，失败返回null
     */
    public static String compressImage(Context context, String srcPath, String destPath) {
        // Any exception returns null. The bitmap is recycled only after save has written it.
        try {
            Bitmap bitmap = decodeScaled(srcPath, MAX_SIDE);
            if (bitmap == null) {
                return null;
            }
            int degree = readDegree(srcPath);
            if (degree != 0) {
                bitmap = rotateBitMap(bitmap, degree);
            }
            save(bitmap, destPath);
            bitmap.recycle();
            return destPath;
        } catch (Exception e) {
            LogUtils.error(TAG, "压缩图片失败：" + srcPath, e);
            return null;
        }
    }

    /**
     * 读取Uri指向的图片，按最长边maxSide缩小后保存到path
     */
    public static void changeOppositeSize(Context context, Uri uri, String path, int maxSide) throws IOException {
        // Unlike compressImage, this decodes at full size first and throws IOException when the
        // Uri cannot be opened or decoded. Scaling happens before rotation.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片：" + uri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("无法解析图片：" + uri);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        int degree = getBitmapDegree(context, uri);
        if (degree != 0) {
            bitmap = rotateBitMap(bitmap, degree);
        }
        save(bitmap, path);
    }

    /**
     * 图片的旋转角度(EXIF)
     */
    public static int getBitmapDegree(Context context, Uri uri) {
        // File Uris and Uris without a scheme use their path directly; any other Uri is resolved
        // to a file path by FileUtils.getPath.
        String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath()
                : FileUtils.getPath(context, uri);
        return readDegree(path);
    }

    /**
     * A null path, an unreadable file, and any orientation other than the three plain rotations
     * (mirrored ones included) all map to 0.
     */
    private static int readDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Returns a new bitmap, with width and height swapped for 90 and 270. The input is not
     * recycled.
     */
    public static Bitmap rotateBitMap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 录音音量图：按比例rate(0~1)画出音量条
     */
    public static Bitmap getVoiceBitmap(Context context, float rate) {
        // Draws up to 7 white bars on a 20x60 dp bitmap, stacked upward from the bottom. Each bar
        // is height/14 tall with an equal gap above it, and widths grow from 3/10 to 9/10 of the
        // width. A rate of 0.5 lights round(3.5) = 4 bars.
        int width = (int) DisplayUtils.getPxByDp(context, 20);
        int height = (int) DisplayUtils.getPxByDp(context, 60);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        int bars = 7;
        // Clamping means a negative rate lights 0 bars and any rate above 1 lights all 7.
        int lit = Math.round(Math.max(0, Math.min(1, rate)) * bars);
        float barHeight = (float) height / (bars * 2);
        for (int i = 0; i < lit; i++) {
            float bottom = height - i * barHeight * 2;
            float barWidth = width * (i + 3f) / (bars + 3f);
            canvas.drawRect(0, bottom - barHeight, barWidth, bottom, paint);
        }
        return bitmap;
    }

    /**
     * 压缩待发送的图片到dir(每张图 dir/&lt;id&gt;/m.jpg 与 l.jpg)；成功时对象为Map：picPaths(逗号分隔的m.jpg路径)、picTip(单图的"宽,高")
     */
    public static Results dealPic(Context context, String[] pics, String dir) {
        // Pictures are processed in order, and the first failure aborts the batch with no map;
        // files already written stay on disk. A null or empty pics array succeeds with picPaths ""
        // and no picTip. picTip holds only the last picture's m.jpg size.
        Map<String, String> map = new HashMap<String, String>();
        if (pics == null || pics.length == 0) {
            map.put("picPaths", "");
            return new Results(true, "", map);
        }
        List<String> paths = new ArrayList<String>();
        String picTip = "";
        for (String pic : pics) {
            // 每张图一个目录：m.jpg 为发送的图，l.jpg 为上传时一并上传的大图(见 getImageWithType)
            String dest = dir + SecurityUtils.encodeByMD5(pic + System.nanoTime()) + "/m.jpg";
            // The second call writes the sibling l.jpg; both use the same source and MAX_SIDE, so
            // the two files come out at the same size.
            if (compressImage(context, pic, dest) == null || compressImage(context, pic, getImageForType(dest, "l")) == null) {
                return new Results(false, "图片处理失败");
            }
            paths.add(dest);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the saved file's dimensions without allocating pixels.
            BitmapFactory.decodeFile(dest, options);
            picTip = options.outWidth + "," + options.outHeight;
        }
        StringBuilder sb = new StringBuilder();
        for (String p : paths) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        map.put("picPaths", sb.toString());
        map.put("picTip", picTip);
        return new Results(true, "", map);
    }

    /**
     * Decodes in two steps: a power-of-two inSampleSize during decode, then exact scaling. For
     * 4000x3000 with maxSide 1280, sample becomes 2 (because 4000/4 = 1000 < 1280), the decode
     * yields 2000x1500, and scaling by 0.64 gives 1280x960. The loop keeps the decoded longest
     * side at or above maxSide. If the bounds cannot be read, it falls back to a full decode.
     */
    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return BitmapFactory.decodeFile(path);
        }
        int sample = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * Creates missing parent directories first and closes the stream even if compress throws.
     */
    private static void save(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }
}
