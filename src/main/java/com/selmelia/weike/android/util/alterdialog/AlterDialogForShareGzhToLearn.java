/*
 * Shows a share prompt: a grey row with a remote icon and at most two lines of the shared title,
 * then an EmotionEditText with id R.id.saySomething for the user's remark. Both buttons are
 * rewired after show so that neither closes the dialog on its own. Each passes the whole content
 * layout to its listener, from which the remark can be read by that id; without a listener, the
 * button simply dismisses.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 分享公众号文章到学习圈：显示文章图标和标题，可输入想说的话(id为saySomething)
 */
public class AlterDialogForShareGzhToLearn {

    public static abstract class OkOnclickListener {
        /**
         * @param view 对话框内容视图，可通过 R.id.saySomething 取输入框
         */
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class CancelOnclickListener {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static void show(Activity activity, String title, String shareTitle, String iconUrl,
            final OkOnclickListener okListener, final CancelOnclickListener cancelListener) {
        // Nothing is built or shown when the activity is null or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int padding = (int) DisplayUtils.getPxByDp(activity, 15);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        LinearLayout shareLayout = new LinearLayout(activity);
        shareLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLayout.setGravity(Gravity.CENTER_VERTICAL);
        shareLayout.setBackgroundColor(0xfff5f5f5);
        int iconSize = (int) DisplayUtils.getPxByDp(activity, 50);
        ImageView icon = new ImageView(activity);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shareLayout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        BitmapUtils.loadImg4Url(activity, icon, iconUrl, ImageEnums.IMAGE_S);
        TextView titleView = new TextView(activity);
        titleView.setText(shareTitle);
        titleView.setMaxLines(2);
        titleView.setPadding(padding / 2, 0, 0, 0);
        // Zero width with weight 1 lets the title take all the space left beside the fixed-size
        // icon.
        shareLayout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(shareLayout);

        EmotionEditText sayEdit = new EmotionEditText(activity, null);
        // Listeners look up the input by this id in the content view they receive.
        sayEdit.setId(R.id.saySomething);
        sayEdit.setHint("说点什么吧...");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        content.addView(sayEdit, lp);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setPositiveButton("分享", null).setNegativeButton("取消", null).create();
        // getButton returns the buttons only after show, so the listeners below must be attached
        // after this call.
        dialog.show();
        // 确定后由调用方决定何时关闭（上传完成后）
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(content, dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the share button, cancel passes the content view, not the button, and
                // leaves closing to its listener.
                if (cancelListener != null) {
                    cancelListener.onClick(content, dialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
