/*
 * Makes a small video thumbnail with the platform ThumbnailUtils and saves a bitmap to a path
 * through BitmapUtils.
 */
package com.selmelia.weike.android.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 视频缩略图
 */
public class VideoRecordUtil {

    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String videoPath) {
        // Returns null when the video file cannot be decoded.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * 把缩略图保存为jpg
     */
    public static void createVideoThumbnail(String savePath, Bitmap bitmap) {
        BitmapUtils.saveBitmap2FileName(bitmap, savePath);
    }
}
