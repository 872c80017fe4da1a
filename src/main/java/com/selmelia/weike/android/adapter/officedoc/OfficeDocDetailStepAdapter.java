/*
 * Shows the handled steps of an office document, reusing recycled rows. On first inflation the
 * original layout size of the handwriting image is saved in the row's tag as an int pair. A later
 * bind can then restore that size after an earlier bind stretched the image to innerWidth. Each
 * bind first decides whether the handwriting image is shown, then the text view reads that
 * visibility. The text view shows the text comment, the "未签" placeholder when isShowUnsigned is
 * set and no image is shown, or nothing.
 */
package com.selmelia.weike.android.adapter.officedoc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.officedoc.Step;

import java.util.List;

/**
 * 公文详情的已办环节：环节名、文字意见或手写批注图片（按列表宽度等比缩放）
 */
public class OfficeDocDetailStepAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Step> stepList;
    /**
     * The available width in pixels; zero or less means the layout's default image size is kept.
     */
    private final int innerWidth;
    /**
     * When true, a step with no text and no image shows "未签" instead of an empty row.
     */
    private final boolean isShowUnsigned;

    public OfficeDocDetailStepAdapter(Activity activity, List<Step> stepList, int innerWidth, boolean isShowUnsigned) {
        this.activity = activity;
        this.stepList = stepList;
        this.innerWidth = innerWidth;
        this.isShowUnsigned = isShowUnsigned;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return stepList == null ? 0 : stepList.size();
    }

    @Override
    public Object getItem(int position) {
        return stepList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.officedoc_step_item, parent, false);
            ViewGroup.LayoutParams defaultParams = view.findViewById(R.id.stepHandComment).getLayoutParams();
            // The size is captured before any bind changes the params, so it always holds the
            // layout's default.
            view.setTag(new int[]{defaultParams.width, defaultParams.height});
        }
        TextView taskName = (TextView) view.findViewById(R.id.stepTaskName);
        TextView textComment = (TextView) view.findViewById(R.id.stepTextComment);
        ImageView handComment = (ImageView) view.findViewById(R.id.stepHandComment);

        Step step = stepList.get(position);
        taskName.setText(step.getTaskName());

        String picPath = step.getDownloadPicPath();
        if (Validators.isEmpty(picPath)) {
            // The downloaded path is preferred; the signature picture path is only the fallback.
            picPath = step.getSignPicturePath();
        }
        boolean hasText = !Validators.isEmpty(step.getTextComment());
        // Comment type 1 never shows an image, even when a picture path exists.
        if (step.getCommentType() != 1 && !Validators.isEmpty(picPath)) {
            // 手写批注：按列表宽度等比设置高度
            handComment.setVisibility(View.VISIBLE);
            // Both values must be positive; a zero image width would otherwise divide by zero.
            if (innerWidth > 0 && step.getImgWidth() > 0) {
                ViewGroup.LayoutParams layoutParams = handComment.getLayoutParams();
                layoutParams.width = innerWidth;
                // Height scales with width; for example, innerWidth 600 with an 800x400 image
                // gives 600 * 400 / 800 = 300.
                layoutParams.height = (int) (innerWidth * step.getImgHeight() / step.getImgWidth());
                handComment.setLayoutParams(layoutParams);
            } else {
                int[] defaultSize = (int[]) view.getTag();
                ViewGroup.LayoutParams layoutParams = handComment.getLayoutParams();
                // Restores the saved default so a row recycled from a scaled step does not keep
                // the old size.
                layoutParams.width = defaultSize[0];
                layoutParams.height = defaultSize[1];
                handComment.setLayoutParams(layoutParams);
            }
            // A load is requested on every bind, so a recycled row shows this step's picture.
            Glide.with(activity).load(picPath).into(handComment);
        } else {
            handComment.setVisibility(View.GONE);
        }

        if (hasText) {
            textComment.setVisibility(View.VISIBLE);
            textComment.setText(step.getTextComment());
        } else if (isShowUnsigned && handComment.getVisibility() != View.VISIBLE) {
            textComment.setVisibility(View.VISIBLE);
            textComment.setText("未签");
        } else {
            textComment.setVisibility(View.GONE);
        }
        return view;
    }
}
