/*
 * Settings page with three checkboxes, for the new-message notice, its sound and its vibration,
 * each stored per user under a fixed key. Each box's starting state is read through
 * ACMForSocketProcess, and each change is written through AppstoreConfigManager. After each
 * change, the sound and vibration boxes are enabled only while the notice box is checked.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.socket.ACMForSocketProcess;
import com.selmelia.weike.android.util.AppstoreConfigManager;

/**
 * 新消息提醒：接收新消息通知、声音、震动（按账号保存，socket 进程通过 ACMForSocketProcess 读取）
 */
public class NewMessageNoticeActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_new_msg)
    private CheckBox newMsg;
    @InjectView(R.id.me_new_msg_sound)
    private CheckBox newMsgSound;
    @InjectView(R.id.me_new_msg_shake)
    private CheckBox newMsgShake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_notice);
        title.setText("新消息提醒");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // bind sets the checked state before attaching the listener, so loading the stored value
        // does not write it back.
        bind(newMsg, "new_msg");
        bind(newMsgSound, "new_msg_sound");
        bind(newMsgShake, "new_msg_shake");
        // Run once after binding, so the enabled state matches the stored values when the page
        // opens.
        refreshEnabled();
    }

    private void bind(CheckBox checkBox, final String key) {
        // The user id is read once per box, so changes are saved under the user who was logged in
        // when the page opened.
        final String userId = getLoginedUser().getUserId();
        checkBox.setChecked(ACMForSocketProcess.getBoolean(userId, key));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppstoreConfigManager.setBoolean(userId, key, isChecked);
                // Runs after every box changes, though only the notice box affects the result.
                refreshEnabled();
            }
        });
    }

    /**
     * 关闭新消息通知时，声音和震动不可设置
     */
    private void refreshEnabled() {
        newMsgSound.setEnabled(newMsg.isChecked());
        newMsgShake.setEnabled(newMsg.isChecked());
    }
}
