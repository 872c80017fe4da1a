/*
 * Turns the incoming image paths into two parallel arrays in the constructor: a small version
 * shown in the grid and a medium version for the full-screen viewer. Local paths are used
 * unchanged in both arrays. getView loads the thumbnail into a square ImageView. A tap hands the
 * whole viewer array and the tapped index to ActivityHelper, so the viewer can page through every
 * image. A null path array yields an empty grid.
 */
package com.selmelia.weike.android.adapter.mycircle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ImageUtils;

/**
 * 圈子话题的多图网格：显示缩略图，点击进入大图浏览
 */
public class CircleImageAdapter extends BaseAdapter {

    private final Activity activity;
    private final CircleShare share;
    /**
     * Same length and order as viewPaths; index i in both arrays refers to the same image.
     */
    private final String[] thumbPaths;
    private final String[] viewPaths;

    public CircleImageAdapter(Activity activity, String[] imagePaths, CircleShare share) {
        this.activity = activity;
        this.share = share;
        // A null path array gives length 0, so getCount returns 0.
        int len = imagePaths == null ? 0 : imagePaths.length;
        thumbPaths = new String[len];
        viewPaths = new String[len];
        for (int i = 0; i < len; i++) {
            // 网络图片取小图显示、中图浏览；本地图片原样使用
            boolean remote = imagePaths[i].indexOf("http") != -1;
            // A path containing "http" anywhere counts as remote.
            thumbPaths[i] = remote ? ImageUtils.getImageForType(imagePaths[i], "s") : imagePaths[i];
            viewPaths[i] = remote ? ImageUtils.getImageForType(imagePaths[i], "m") : imagePaths[i];
        }
    }

    @Override
    public int getCount() {
        // Both arrays have the same length, so either one could give the count.
        return thumbPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Casting convertView works because every view this adapter creates is an ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // The dimension resource is already in pixels and is used for both sides, so each cell
            // is square.
            int size = (int) activity.getResources().getDimension(R.dimen.classShareImages);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        BitmapUtils.loadImg4Url(activity, imageView, thumbPaths[position], ImageEnums.IMAGE_N);
        // The listener is set again on every bind, so a recycled cell opens the index it now
        // shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本地图片(未上传)用模式3，网络图片用模式2
                int objType = viewPaths[position].indexOf("http") == -1 ? 3 : 2;
                // The viewer receives the whole array and a start index rather than a single path.
                ActivityHelper.gotoViewImageActivity(activity, objType, position, viewPaths);
            }
        });
        return imageView;
    }
}
