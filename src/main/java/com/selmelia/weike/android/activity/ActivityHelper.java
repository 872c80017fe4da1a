/*
 * Static helpers that open ViewImageActivity for one or more image URLs. The two shorter overloads
 * call the full method with forwarding enabled and no message ids, and only the third form passes
 * a CollectShare.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.activity.viewimage.ViewImageActivity;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Arrays;

/**
 * activity跳转路由工具类
 *
 */
public abstract class ActivityHelper {

    public static final String TAG = ActivityHelper.class.getSimpleName();

    /**
     * 跳转至图片预览界面 参数：多个图片url 显示多个图片，可控制图片前进后退切换
     *
     * @param context
     * @param objType    资源类型
     * @param imageIndex 显示第几张图
     * @param imageUrls
     */
    public static void gotoViewImageActivity(Context context, int objType, int imageIndex, CollectShare collectShare, String[] msgIds, boolean forwardEnable, String... imageUrls) {
        // Does nothing when the context is null or no URLs are given. The extra keys written below
        // must match the ones ViewImageActivity reads.
        if (context != null && !Validators.isEmpty(imageUrls)) {
            LogUtils.debug("wangqg:" + TAG, Arrays.toString(imageUrls));
            Intent intent = new Intent();
            intent.setClass(context, ViewImageActivity.class);
            intent.putExtra("image_urls", imageUrls);
            // Message ids and the CollectShare are added only when non-null, so the receiving
            // screen must cope with their absence.
            if (msgIds != null) {
                intent.putExtra("msg_ids", msgIds);
            }

            if (collectShare != null) {
                intent.putExtra("EXTRA_COLLECT_OBJ", collectShare);
            }

            // The image index, the object type and the forwarding flag are put into every intent
            // that is started.
            intent.putExtra("image_index", imageIndex);
            intent.putExtra("param.loadtype", objType);
            intent.putExtra("forward_enable", forwardEnable); //是否可转发
            context.startActivity(intent);
        }
    }

    public static void gotoViewImageActivity(Context context, int objType, int imageIndex, String... imageUrls) {
        gotoViewImageActivity(context, objType, imageIndex, null, null, true, imageUrls);
    }

    public static void gotoViewImageActivity(Context context, int objType, int imageIndex, CollectShare collectShare, String... imageUrls) {
        gotoViewImageActivity(context, objType, imageIndex, collectShare, null, true, imageUrls);
    }
}
