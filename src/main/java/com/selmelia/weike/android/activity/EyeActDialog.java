/*
 * Hosts an uncancellable reminder dialog telling the user how many minutes they have used the app.
 * The dialog is stored in MainActivity.eyeDialog before it is shown, so other code can dismiss it.
 * Every dismissal clears that field, broadcasts ACTION_COLSE_EYE_PROTECT_DIALOG with CLOSE_DIALOG
 * set to true, and finishes this activity.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 护眼提醒：学生连续使用达到护眼时长后由主页计时器打开，提示休息。
 * 对话框保存在 MainActivity.eyeDialog，停止护眼时主页可直接关闭它；关闭时通知主页重新计时。
 */
public class EyeActDialog extends BaseActivity {
    private static final String TAG = EyeActDialog.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored EYE_INTERVAL value is shown as the minute count in the message.
        int interval = getNoticeDB().getIntegerValue(PreferenceConstants.EYE_INTERVAL);
        // Back presses do not cancel it, so only the button or an outside dismiss through
        // MainActivity.eyeDialog closes it.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("护眼提醒")
                .setMessage("您已连续使用" + interval + "分钟，请休息一下，保护眼睛。")
                .setCancelable(false)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                LogUtils.debug(TAG, "护眼提醒关闭");
                MainActivity.eyeDialog = null;
                Intent intent = new Intent(Constants.ACTION_COLSE_EYE_PROTECT_DIALOG);
                intent.putExtra(MainActivity.CLOSE_DIALOG, true);
                sendBroadcast(intent);
                finish();
            }
        });
        MainActivity.eyeDialog = dialog;
        dialog.show();
    }
}
