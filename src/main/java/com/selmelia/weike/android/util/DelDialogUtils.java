package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 长按删除菜单
 */
public class DelDialogUtils {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * @param text 菜单项文字，如"删除"
     */
    public static void show(Activity activity, String text, final OkOnclickListner okListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = new AlertDialog.Builder(activity).setItems(new String[] {text}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okListener != null) {
                    okListener.onClick(holder[0].getListView(), dialog, which);
                }
            }
        }).create();
        holder[0].setCanceledOnTouchOutside(true);
        holder[0].show();
    }
}
