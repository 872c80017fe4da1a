/*
 * Subclass pages get a binding to MsgClientService, made in onCreate and dropped in onDestroy. The
 * connection callback stores the service only when the binder is its MBinder type, and clears it
 * on disconnect. sendForResp forwards to the service's message client and returns null while
 * either is absent. The page can also hold one group-nickname receiver, which is replaced on each
 * call and unregistered in onDestroy, and it can write a local notice row into a group chat's
 * message store.
 */
package com.selmelia.weike.android.activity.socketservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 * 需要通过消息服务同步收发消息的页面基类（群设置、圈子成员等）
 */
public class SocketServiceActivity extends BaseActivity {
    private static final String TAG = SocketServiceActivity.class.getSimpleName();

    /**
     * Null until the asynchronous connection arrives after bindService, and again after a
     * disconnect, so callers of sendForResp must handle a null reply.
     */
    private MsgClientService msgClientService;
    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a connection that was
     * actually requested.
     */
    private boolean bound;
    private RemarkNameModifyReceiver groupNickNameReceiver;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type leaves the service null, and sendForResp then keeps returning
            // null.
            if (service instanceof MsgClientService.MBinder) {
                msgClientService = ((MsgClientService.MBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgClientService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bound = bindService(new Intent(this, MsgClientService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (groupNickNameReceiver != null) {
            unregisterReceiver(groupNickNameReceiver);
            groupNickNameReceiver = null;
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }

    /**
     * 通过消息服务同步发送消息并等待响应；服务未连接时返回null
     */
    public AbstractMessage sendForResp(String toUserId, String messageId, AbstractMessage message, long timeout)
            throws TimeoutException {
        // Checked on every call because the service can drop at any time, and the message client
        // itself may also be missing.
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            LogUtils.debug(TAG, "消息服务未连接");
            return null;
        }
        // The wait and its timeout are handled by the client; a TimeoutException it throws passes
        // straight to the caller.
        return msgClientService.getMsgClient().sendMessage2WaitResponse(toUserId, messageId, message, timeout);
    }

    /**
     * 监听群昵称修改，页面销毁时注销
     */
    public void setGroupNickNameChangeCallBack(RemarkNameModifyReceiver.ChangeNameInPage changeNameInPage) {
        // Only one receiver is kept: a second call unregisters the earlier one before registering
        // its replacement, so callbacks don't double up.
        if (groupNickNameReceiver != null) {
            unregisterReceiver(groupNickNameReceiver);
        }
        groupNickNameReceiver = new RemarkNameModifyReceiver();
        groupNickNameReceiver.setChangeNameInPage(changeNameInPage);
        ReceiverUtils.registerReceiver(this, groupNickNameReceiver, Constants.CHAT_GROUP_NAME_UPDATE);
    }

    /**
     * 在群聊中添加一条本地提示消息，返回消息ID
     */
    public String addGroupChatNotice(String content, String groupId) {
        String msgId = UUIDUtils.createId();
        String ownerId = getLoginedUser().getUserId();
        Date now = new Date();
        // The logged-in user's id and the current time are each passed in two positions, along
        // with the group target type, the notice message type and a read send state. The returned
        // id lets the caller find this row later.
        DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, ownerId, ownerId, ToType.GROUP.getValue(),
                groupId, false, MsgType.NOTICE.getValue(), content, now, VoiceMsgType.UNREAD,
                ChatSendEnum.READED.getValue(), 0, now));
        return msgId;
    }
}
