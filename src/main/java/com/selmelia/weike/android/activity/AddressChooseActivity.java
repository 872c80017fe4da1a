/*
 * Base for contact-picking screens. The protected fields hold the picks and the mode,
 * mulSelConfirmBtnListener acts on them, and setBtnEnable labels a confirm button from a count. On
 * confirm, only users not in initUser count as new. When the screen was opened for a result, those
 * new users go back to the caller. Otherwise the mode fields choose the action, checked in this
 * order: forward a message, add to a message group, invite to a circle, open a one-to-one chat, or
 * create a group over the socket and open it.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.ThreadUtils;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.GroupCreateVerisonII;
import net.quatenex.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择联系人页面的基类（发起群聊、群聊加人、转发、圈子加成员）：保存已选用户和确定按钮
 */
public class AddressChooseActivity extends SocketServiceActivity {

    /** 已选用户 */
    protected ArrayList<EtohUser> selectedUserList = new ArrayList<EtohUser>();
    /** 进入时已在（群/圈）中的用户ID，不计入新选人数 */
    protected ArrayList<String> initUser = new ArrayList<String>();
    protected ArrayList<String> inCircleIdList;
    /**
     * Selects the circle-invite branch when neither msgId nor msgGroupId is set.
     */
    protected boolean isCircleAdd;
    protected boolean isForwordSingle;
    /**
     * When set, adding to this existing message group is the action, unless msgId is also set.
     */
    protected String msgGroupId;
    protected String circleId;
    /**
     * When set, forwarding this message is the action, ahead of every other mode.
     */
    protected String msgId;
    protected String searchWord;

    protected EtohUserDaoAdapter etohUserDaoAdapter;
    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

    /**
     * 确定：被 startActivityForResult 打开时把新选的用户交回上一页；否则按进入方式直接完成：
     * 转发（msgId）、群聊加人（groupId）、圈子加成员（is_circle_add）、发起聊天（一人单聊，多人建群）
     */
    protected View.OnClickListener mulSelConfirmBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only users absent from initUser are new. For example, picks A, B and C with initUser
            // [A] give newIds [B, C].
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
            // A caller waiting for a result always gets the new picks and the mode ids, even when
            // nothing new was chosen.
            if (getCallingActivity() != null) {
                Intent data = new Intent();
                data.putExtra("selectedUserList", newUsers);
                data.putStringArrayListExtra("selectedIds", newIds);
                data.putExtra("circleId", circleId);
                data.putExtra("groupId", msgGroupId);
                data.putExtra("msgId", msgId);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            // The direct actions need at least one new pick; otherwise the click does nothing.
            if (newIds.isEmpty()) {
                return;
            }
            if (!Validators.isEmpty(msgId)) {
                // Forwarding is handed to MsgClientService by broadcast, with the message id and
                // the new target user ids. The screen then closes without waiting.
                Intent intent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
                intent.putExtra(MsgClientService.BROADCAST_TYPE, 4);
                intent.putExtra("msg.id", msgId);
                intent.putExtra("userId", getLoginedUser().getUserId());
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putStringArrayListExtra(ForwordActivity.PARAM_TO_IDS, newIds);
                sendBroadcast(intent);
                finish();
            } else if (!Validators.isEmpty(msgGroupId)) {
                // Adding members to an existing group is also handed to the service by broadcast,
                // and the screen closes at once.
                Intent intent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
                intent.putExtra(MsgClientService.BROADCAST_TYPE, 7);
                intent.putStringArrayListExtra("memberUserIds", newIds);
                intent.putExtra("msgGroupId", msgGroupId);
                sendBroadcast(intent);
                finish();
            } else if (isCircleAdd) {
                inviteToCircle(newIds);
            } else if (newUsers.size() == 1) {
                openChat(ToType.USER.getValue(), newUsers.get(0).getUserId(), newUsers.get(0).getName());
            } else {
                createGroup(newUsers, newIds);
            }
        }
    };

    private void inviteToCircle(ArrayList<String> newIds) {
        // The screen closes only when the invite succeeds; on failure it stays open with a toast
        // so the user can retry.
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                sendBroadcast(new Intent(Constants.CIRCLE_ADDMEMBER_CHANGE));
                showToastShort("邀请已发送");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        // A null circleId is sent as an empty string, and member ids are joined with commas, so
        // [a, b] becomes "a,b".
        map.put("circleId", circleId == null ? "" : circleId);
        map.put("memberIds", TextUtils.join(",", newIds));
        requestHttp(task, "/circle/member_invite.json", map);
    }

    /**
     * 多人时经 socket 建群（GroupCreateVerisonII，isNew=1），成功后取群资料并进入群聊
     */
    private void createGroup(ArrayList<EtohUser> newUsers, ArrayList<String> newIds) {
        final String userId = getLoginedUser().getUserId();
        // The name is the user's nickname followed by the first three picked names, joined by "、".
        // Nickname Li with A, B, C and D gives "Li、A、B、C"; with no nickname, the first name has no
        // leading separator.
        StringBuilder name = new StringBuilder(getLoginedUser().getNickName() == null ? "" : getLoginedUser().getNickName());
        for (int i = 0; i < newUsers.size() && i < 3; i++) {
            name.append(name.length() > 0 ? "、" : "").append(newUsers.get(i).getName());
        }
        final String groupName = name.toString();
        final ArrayList<String> memberIds = new ArrayList<String>(newIds);
        // The creator goes first in the member list unless already picked.
        if (!memberIds.contains(userId)) {
            memberIds.add(0, userId);
        }
        // The group id is generated locally, and this id is used if the server's reply carries no
        // groupId.
        final String newGroupId = UUIDUtils.createId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", newGroupId);
        params.put("groupName", groupName);
        params.put("isNew", 1);
        params.put("masterId", userId);
        params.put("memberIds", memberIds);
        final GroupCreateVerisonII message = new GroupCreateVerisonII(NewTypeSocketUtil.getJsonStringParams(params));
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                String groupId = null;
                try {
                    // Waits for a reply with 6000L as the limit. Only a GroupCreateVerisonIIResp
                    // counts as success, and any exception is logged and treated as failure.
                    AbstractMessage resp = sendForResp(null, UUIDUtils.createId(), message, 6000L);
                    if (resp instanceof GroupCreateVerisonIIResp) {
                        groupId = newGroupId;
                        String json = ((GroupCreateVerisonIIResp) resp).getReturnJson();
                        if (!Validators.isEmpty(json)) {
                            JSONObject obj = JSON.parseObject(json);
                            // A non-empty groupId in the returned JSON overrides the locally
                            // generated id.
                            if (obj != null && !Validators.isEmpty(obj.getString("groupId"))) {
                                groupId = obj.getString("groupId");
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("AddressChooseActivity", "建群失败", e);
                }
                final String createdId = groupId;
                // On success, the new group is broadcast to the message service from the worker
                // thread before the chat opens.
                if (createdId != null) {
                    MsgGroup group = new MsgGroup();
                    group.setId(createdId);
                    group.setName(groupName);
                    group.setOwnerId(userId);
                    group.setCreatorId(userId);
                    Intent update = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
                    update.putExtra(MsgClientService.BROADCAST_TYPE, 1);
                    update.putExtra("msgGroup", group);
                    sendBroadcast(update);
                }
                // The outcome is posted through handler, which then shows the failure toast or
                // opens the group chat.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (createdId == null) {
                            showToastShort("发起群聊失败");
                        } else {
                            openChat(ToType.GROUP.getValue(), createdId, groupName);
                        }
                    }
                });
            }
        });
    }

    private void openChat(int toType, String toId, String toName) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("toType", toType);
        intent.putExtra("toId", toId);
        intent.putExtra("toName", toName);
        startActivity(intent);
        // Finishing removes the picker, so going back from the chat does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO adapters exist only after this onCreate runs, so subclasses must call
        // super.onCreate before using them.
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
        // A positive count enables the button and shows the number, as in "确定(2)". Zero or a
        // negative count disables it and dims the text to white with alpha 0x59.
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
