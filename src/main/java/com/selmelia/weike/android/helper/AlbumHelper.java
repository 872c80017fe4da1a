/*
 * Reads images from the device media store and groups them by folder (bucket), caching the result
 * in a process-wide singleton. Callers get the instance with getHelper, call init with a Context,
 * and then call getImagesBucketMapSortByDatemodify. Before init, that method returns an empty map.
 * It first loads all thumbnail paths in one query, then walks the images newest first, attaching
 * each thumbnail by image id and adding the item to its bucket.
 */
package com.selmelia.weike.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 从媒体库读取图片，按目录(bucket)分组
 */
public class AlbumHelper {

    private static final String TAG = "AlbumHelper";
    /**
     * An eagerly created singleton, so every caller shares the same cache and context.
     */
    private static final AlbumHelper INSTANCE = new AlbumHelper();

    private Context context;
    private Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
    private boolean loaded = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the first context is kept, and its application context is preferred over the
        // context itself. Later init calls are ignored.
        if (this.context == null) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    /**
     * 按修改时间倒序的各目录图片，key为bucketId
     */
    public synchronized Map<String, ImageBucket> getImagesBucketMapSortByDatemodify(boolean refresh) {
        // Returns the cached map object itself, so a caller that edits it changes what later calls
        // see.
        if (loaded && !refresh) {
            return bucketMap;
        }
        // LinkedHashMap keeps buckets in the order they are first met. With newest-first rows, the
        // folder holding the latest image comes first.
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        if (context == null) {
            return map;
        }
        Map<String, String> thumbnails = getThumbnails(context.getContentResolver());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                // Null when the thumbnail query returned no row for this image id.
                item.thumbnailPath = thumbnails.get(item.imageId);
                String bucketId = cursor.getString(2);
                ImageBucket bucket = map.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketId = bucketId;
                    bucket.bucketName = cursor.getString(3);
                    map.put(bucketId, bucket);
                }
                bucket.imageList.add(item);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "读取相册出错", e);
            // On a failed query, returns the rows gathered so far without storing them as the
            // cache or setting loaded.
            return map;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        bucketMap = map;
        loaded = true;
        return bucketMap;
    }

    private Map<String, String> getThumbnails(ContentResolver resolver) {
        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // If two thumbnail rows share an image id, the later row overwrites the earlier
                // one.
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "读取缩略图出错", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }
}
