/*
 * Takes one photo with the system camera, shrinks it into a temp file and adds that file to the
 * share editor's static selection. onCreate launches the camera once and remembers the returned
 * URI. onSaveInstanceState keeps that URI across recreation so the result can still be matched.
 * onActivityResult then either cancels and closes, or stores the image, returns its path, opens
 * the editor and closes.
 */
package com.selmelia.weike.android.activity.learning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 学习圈拍照：用系统相机拍一张照片，压缩后放入写分享的已选图片，打开写分享页；
 * 结果也以 RESULT_OK 和 extra "imagePath" 返回给调用者。取消拍照直接关闭。
 */
public class MyCameraActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_PHOTO_URI = "photoUri";

    private String photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved URI is restored, so the camera is not launched a second time.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getString(KEY_PHOTO_URI);
        }
        if (photoUri == null) {
            try {
                photoUri = ImageContextUtils.getImageFromCamera(this, REQUEST_CAMERA).getValue().toString();
            } catch (Exception e) {
                LogUtils.error("MyCameraActivity", "打开相机失败", e);
                showToastShort("无法打开相机");
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_URI, photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A wrong request code, a cancel or a lost URI all end as RESULT_CANCELED with nothing
        // added.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || photoUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 与写分享页拍照相同：缩放到最长边1000，存为图片目录下的 .tmp 文件
        String picPath = FileUtils.getImageRootDir(this) + UUIDUtils.createId() + ".tmp";
        try {
            // A failed resize also cancels, leaving the shared list unchanged.
            ImageUtils.changeOppositeSize(this, Uri.parse(photoUri), picPath, 1000);
        } catch (Exception e) {
            LogUtils.error("weike", "", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LearningWriteShareActivity.allSelectImageList.add(picPath);
        LearningWriteShareActivity.isNeedRefresh = true;

        Intent result = new Intent();
        result.putExtra("imagePath", picPath);
        setResult(RESULT_OK, result);

        // The result is set before finish so the caller receives the path while the editor opens
        // on top.
        startActivity(new Intent(this, LearningWriteShareActivity.class));
        finish();
    }
}
