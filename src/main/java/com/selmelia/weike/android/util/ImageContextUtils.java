/*
 * Starts the activities that supply images: a crop intent, the camera, the system picker, and the
 * app's own AlbumActivity. Each method only calls startActivityForResult with the caller's
 * requestCode, and the results arrive in the caller's onActivityResult. getImageFromCamera also
 * stores the photo path in preferences and returns it as a CameraResult. chooseAlbum first gets
 * image buckets from AlbumHelper and shows a dialog, and only the chosen bucket opens
 * AlbumActivity.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.activity.album.AlbumActivity;
import com.selmelia.weike.android.helper.AlbumHelper;
import com.selmelia.weike.android.helper.ImageBucket;

/**
 * 拍照、相册选图、裁剪
 */
public class ImageContextUtils {

    /**
     * 裁剪图片(1:1)，结果保存到outputPath
     */
    public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputPath) {
        // Asks for a square crop scaled to 640x640 and written as JPEG to outputPath. With
        // return-data false, the caller reads the file rather than a bitmap extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read the source when uri is a content Uri owned by another
        // provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照结果：键为照片保存路径，值为照片的Uri
     */
    public static final class CameraResult extends Result<Uri> implements Map.Entry<String, Uri> {

        private final String path;

        CameraResult(String path, Uri uri) {
            super(true, path, uri);
            this.path = path;
        }

        @Override
        public String getKey() {
            return path;
        }

        /**
         * Both Result and Map.Entry declare getValue, and this one override serves both by
         * returning Result's stored Uri.
         */
        @Override
        public Uri getValue() {
            return super.getValue();
        }

        @Override
        public Uri setValue(Uri value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * 打开相机拍照。返回值既是 Result&lt;Uri&gt; 也是 Map.Entry&lt;String, Uri&gt;：键为照片保存路径，值为照片的Uri
     */
    public static CameraResult getImageFromCamera(Activity activity, int requestCode) {
        // The file name is the current time in milliseconds plus ".jpg", appended directly to the
        // temp image directory.
        String path = FileUtils.getTempImageDir(activity) + System.currentTimeMillis() + ".jpg";
        Uri uri = Uri.fromFile(new File(path));
        // 拍照页面在onActivityResult中从这里读取照片路径
        PreferenceModel.instance(activity).putString("take.pic.temp.url", path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        // Returned as soon as the camera is launched, so the file does not exist yet when the
        // caller receives this.
        return new CameraResult(path, uri);
    }

    /**
     * 系统相册选一张图
     */
    public static void getMediaStoreImage(Activity activity, int requestCode) {
        // The picked image arrives as a Uri in the result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 应用相册单选
     */
    public static void getMediaStoreImageForSingle(Activity activity, int requestCode) {
        // Single choice through the same album flow, with the limit fixed at 1.
        chooseAlbum(activity, requestCode, false, 1);
    }

    /**
     * 应用相册多选，最多limit张
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int limit) {
        chooseAlbum(activity, requestCode, true, limit);
    }

    /**
     * 先选相册目录，再进入相册选图
     */
    private static void chooseAlbum(final Activity activity, final int requestCode, final boolean multiple,
            final int limit) {
        Map<String, ImageBucket> bucketMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(false);
        if (bucketMap == null || bucketMap.isEmpty()) {
            ToastUtils.displayTextShort(activity, "相册中没有图片");
            return;
        }
        final List<String> ids = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        for (Map.Entry<String, ImageBucket> entry : bucketMap.entrySet()) {
            ImageBucket bucket = entry.getValue();
            // Empty buckets are skipped, so a map holding only empty buckets reaches the second
            // "no images" toast.
            if (bucket == null || bucket.imageList == null || bucket.imageList.isEmpty()) {
                continue;
            }
            String name = entry.getKey();
            // The label comes from the first image's parent folder: "/sdcard/DCIM/Camera/a.jpg"
            // gives "Camera". A path whose only '/' is at index 0, such as "/a.jpg", keeps the map
            // key instead.
            Object first = bucket.imageList.get(0);
            if (first instanceof com.selmelia.weike.android.helper.ImageItem) {
                String path = ((com.selmelia.weike.android.helper.ImageItem) first).imagePath;
                if (path != null && path.lastIndexOf('/') > 0) {
                    String parent = path.substring(0, path.lastIndexOf('/'));
                    name = parent.substring(parent.lastIndexOf('/') + 1);
                }
            }
            ids.add(entry.getKey());
            // The count goes in full-width parentheses, as in "Camera（12）". onClick cuts at the
            // last '（' to get the bare name back.
            names.add(name + "（" + bucket.imageList.size() + "）");
        }
        if (ids.isEmpty()) {
            ToastUtils.displayTextShort(activity, "相册中没有图片");
            return;
        }
        new AlertDialog.Builder(activity).setTitle("选择相册")
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, AlbumActivity.class);
                        String name = names.get(which);
                        // Cutting at the last '（' keeps a folder name that itself contains one:
                        // "A（1）（12）" gives "A（1）".
                        intent.putExtra("param.bucketname", name.substring(0, name.lastIndexOf('（')));
                        // These extra keys, including "param.buckeid" as spelled, must match what
                        // AlbumActivity reads.
                        intent.putExtra("param.buckeid", ids.get(which));
                        intent.putExtra("param.if.multiple.choice", multiple);
                        intent.putExtra("param.limitselect", limit);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }).show();
    }
}
