/*
 * Sets the layout size of a circle image. By default the size is a square half the screen width.
 * In single mode a "width,height" text is parsed: the long side gets the full limit, and the short
 * side scales in proportion but never below a third of the limit. Malformed or non-positive sizes
 * keep the square, and the size is applied only if layout params already exist.
 */
package com.selmelia.weike.android.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 班级圈图片：单图模式按图片"宽,高"信息等比设置显示尺寸（长边不超过屏幕宽度的一半）
 */
public class ClassCircleImageView extends ImageView {

    /** 单图模式 */
    public static final int MODE_SINGLE = 1;

    private int imageMode;

    public ClassCircleImageView(Context context) {
        super(context);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getImageMode() {
        return imageMode;
    }

    /**
     * 设置显示模式和图片尺寸信息（"宽,高"）
     */
    public void setImageMode(int mode, String picsTip) {
        this.imageMode = mode;
        // For example, a 1080 px wide screen gives 540.
        int max = getResources().getDisplayMetrics().widthPixels / 2;
        int width = max;
        int height = max;
        if (mode == MODE_SINGLE && picsTip != null) {
            String[] wh = picsTip.split(",");
            if (wh.length >= 2) {
                try {
                    float w = Float.parseFloat(wh[0].trim());
                    float h = Float.parseFloat(wh[1].trim());
                    if (w > 0 && h > 0) {
                        if (w >= h) {
                            width = max;
                            // For example, "800,200" with a limit of 540 gives 135 for the height,
                            // which the floor raises to 180, so the size is 540×180.
                            height = Math.max(max / 3, (int) (max * h / w));
                        } else {
                            height = max;
                            width = Math.max(max / 3, (int) (max * w / h));
                        }
                    }
                } catch (NumberFormatException e) {
                    // 尺寸信息不合法时按默认正方形显示
                }
            }
        }
        // Crop fills the computed box and cuts off overflow instead of leaving empty bands.
        setScaleType(ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without params, which a view has only once it has been given them, the computed size is
        // dropped.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
