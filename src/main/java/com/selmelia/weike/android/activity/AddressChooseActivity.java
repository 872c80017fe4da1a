package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;

import java.util.ArrayList;

/**
 * 选择联系人页面的基类（发起群聊、群聊加人、转发、圈子加成员）：保存已选用户和确定按钮
 */
public class AddressChooseActivity extends BaseActivity {

    /** 已选用户 */
    protected ArrayList<EtohUser> selectedUserList = new ArrayList<EtohUser>();
    /** 进入时已在（群/圈）中的用户ID，不计入新选人数 */
    protected ArrayList<String> initUser = new ArrayList<String>();
    protected ArrayList<String> inCircleIdList;
    protected boolean isCircleAdd;
    protected boolean isForwordSingle;
    protected String msgGroupId;
    protected String circleId;
    protected String msgId;
    protected String searchWord;

    protected EtohUserDaoAdapter etohUserDaoAdapter;
    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

    /**
     * 确定：把选择结果（新选的用户）交回上一页
     */
    protected View.OnClickListener mulSelConfirmBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<EtohUser> newUsers = new ArrayList<EtohUser>();
            ArrayList<String> newIds = new ArrayList<String>();
            if (selectedUserList != null) {
                for (EtohUser user : selectedUserList) {
                    if (!initUser.contains(user.getUserId())) {
                        newUsers.add(user);
                        newIds.add(user.getUserId());
                    }
                }
            }
            Intent data = new Intent();
            data.putExtra("selectedUserList", newUsers);
            data.putStringArrayListExtra("selectedIds", newIds);
            data.putExtra("circleId", circleId);
            data.putExtra("groupId", msgGroupId);
            data.putExtra("msgId", msgId);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
        msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    }

    /**
     * 按新选人数设置确定按钮：有选择时可点并显示人数
     */
    public void setBtnEnable(int num, Button button) {
        if (button == null) {
            return;
        }
        if (num > 0) {
            button.setText("确定(" + num + ")");
            button.setEnabled(true);
            button.setClickable(true);
            button.setTextColor(Color.WHITE);
        } else {
            button.setText("确定");
            button.setEnabled(false);
            button.setClickable(false);
            button.setTextColor(0x59ffffff);
        }
    }
}
