/*
 * Settings screen for one chat, either a one-to-one conversation or a group, chosen by the toType
 * extra. onCreate runs three steps in a fixed order: initView loads the group row and members from
 * the local database and picks the old- or new-layout controls, initReceiver registers four
 * broadcast receivers, and initEvent wires taps to those controls. The receivers keep the page in
 * step with admin transfers, member removals, renames and socket-service updates. Members flow
 * from adminFirstSort through initAdapterData into GroupMemberAdapter. Edits run on background
 * threads or HTTP tasks and post UI work through the shared handler, and onDestroy unregisters the
 * four receivers.
 */
package com.selmelia.weike.android.activity.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.mycircle.ChooseCircleMemberActivity;
import com.selmelia.weike.android.activity.mycircle.CircleSettingActivity;
import com.selmelia.weike.android.activity.qr.QRInfoActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.adapter.GroupMemberAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QRInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.weixin.MsgDetailModel;
import com.selmelia.weike.android.service.GroupRemovePortraitService;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.MyGridView;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.GroupReleasedMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupReleasedRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;

public class ChatSettingActivity extends SocketServiceActivity {
    /**
     * Log tag passed to LogUtils.debug for messages from this screen.
     */
    public static final String TAG = "ChatSettingActivity";
    /**
     * Intent extra key for the serialized partner user; initView reads it only in the non-group
     * case, where it becomes the single entry of etohUsers.
     */
    public static final String PARAM_USER = "user";
    /**
     * Intent extra key for the chat id. Despite its name it is read into toId for one-to-one chats
     * as well as groups.
     */
    public static final String PARAM_GROUP_ID = "groupId";
    /**
     * Intent extra key for the chat type. initView reads it with -1 as the default, so a missing
     * extra takes the non-group branch.
     */
    public static final String PARAM_TO_TYPE = "toType";

    @InjectView(R.id.root_chatsetting)
    private RelativeLayout rootLayout;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Row that opens the group QR page. Its handler disables the row while the network time is
     * fetched on a background thread.
     */
    @InjectView(R.id.qrImageRLayout)
    private RelativeLayout qrImageRLayout;

    // ===============群聊区域开始======================
    @InjectView(R.id.groupOption)
    private LinearLayout groupOptin;

    /**
     * Shows groupNameText; initGroupArea and the group-name broadcast both rewrite it.
     */
    @InjectView(R.id.group_setting_name)
    private TextView groupName;

    /**
     * Opens NameChangeActivity on tap, but only when the logged-in user is the group admin.
     */
    @InjectView(R.id.groupNameLayout)
    private RelativeLayout groupNameLayout;

    /**
     * Old-layout clear-history button. It becomes clearBtn for one-to-one chats and for groups
     * whose version tag is 0.
     */
    @InjectView(R.id.clearMsgBtn)
    private Button ovClearBtn;

    /**
     * Capacity label; initGroupArea fills it with a fixed text.
     */
    @InjectView(R.id.groupNumMax)
    private TextView groupNumMax;

    /**
     * Grid of member cells. Code here finds a cell's name with findViewWithTag(userId) and casts
     * it to TextView, so it relies on each name view carrying its user's id as the tag.
     */
    @InjectView(R.id.memberGridView)
    private MyGridView memberGridView;
    /**
     * Wrapper around the grid. A tap on it leaves delete mode when the adapter shows delete
     * buttons. For one-to-one chats it is hidden unless the user is a teacher.
     */
    @InjectView(R.id.memberGridViewOut)
    private LinearLayout gridOutView;

    /**
     * Old-layout notification switch. It becomes checkBox for one-to-one chats and version-0
     * groups.
     */
    @InjectView(R.id.switchBtn)
    private CheckBox ovCheckBox;

    // 群备注名（有RemarkNameModifyReceiver接收改变时发送的广播）
    @InjectView(R.id.group_user_nick_name)
    private TextView ovGroupNickNameTv;
    /**
     * New-layout label for the user's nickname in this group; showVersionPage picks it as
     * grougNickNameTv when the version tag is 1.
     */
    @InjectView(R.id.nvGroupNickName)
    private TextView nvGroupNickNameTv;

    // 老版本
    @InjectView(R.id.groupUserNameLayout)
    private RelativeLayout ovGroupNickNameArea;
    /**
     * This new-layout area and the old-layout area share one listener that opens
     * GroupUserNameModifyActivity.
     */
    @InjectView(R.id.nvNickNameArea)
    private RelativeLayout nvGroupNickNameArea;
    /**
     * Exit button, made visible by initGroupArea. For the admin of a version-1 group a tap opens
     * the admin-transfer prompt instead of leaving.
     */
    @InjectView(R.id.exitGroup)
    private Button exitBtn;
    /**
     * Tapping it shows the whole member list and hides the link. initAdapterData shows it only
     * when the list is folded.
     */
    @InjectView(R.id.openArea)
    private TextView openArea;// 查看更多成员
    // =====================新版本=================
    // 群聊区域
    @InjectView(R.id.newVersionLinArea)
    private LinearLayout newVersionLinArea;
    // 开/关消息通知
    @InjectView(R.id.nvSwitchBtn_msg)
    private CheckBox nvSwitchBtnMsg;
    // 清空聊天记录
    @InjectView(R.id.nvClearMsgBtn)
    private Button nvClearMsgBtn;

    // 旧版底部区域，新版本隐藏
    @InjectView(R.id.oldVersionLinAreaBottom)
    private LinearLayout oldVersionLinAreaBottom;

    // 群设置区域/按钮点击
    @InjectView(R.id.nvChatGroupSettingRArea)
    private RelativeLayout nvChatGroupSettingRArea;
    // 群简介区域/按钮点击
    @InjectView(R.id.nvChatGroupBriefReArea)
    private RelativeLayout nvChatGroupBriefReArea;
    // 群简介内容
    @InjectView(R.id.nvBriefContentTv)
    private TextView nvBriefContentTv;
    // 旧版群成员区域
    @InjectView(R.id.oldVersionLinArea)
    private LinearLayout oldVersionLinArea;
    // 解散群
    @InjectView(R.id.dissolutionGroup)
    private Button dissolutionBtn;

    // 是否保存到通讯录
    @InjectView(R.id.switchBtn1)
    private CheckBox checkBoxIsSaveToTel;
    // ===============群聊区域结束======================

    // 群名字
    private String groupNameText;
    // 当前版本使用的消息开关与清空按钮
    private CheckBox checkBox;
    /**
     * checkBox and clearBtn point at either the old- or the new-layout controls. initView or
     * showVersionPage must assign them before initEvent attaches listeners, or initEvent would
     * dereference null.
     */
    private Button clearBtn;
    // 当前版本使用的群昵称控件
    private TextView grougNickNameTv;

    // 群昵称
    private String nickName;
    // 校讯通的版本
    private boolean isNewVersionChat = true;
    // 群版本标识
    private int chatGroupVersionTag = -1;

    // 当前群
    private MsgGroup msgGroup;

    /**
     * Id of the partner or group. It starts empty and is replaced by the PARAM_GROUP_ID extra.
     * Database keys, requests and broadcast filters here all use it.
     */
    private String toId = "";

    // 联系人类型，USER/GROUP
    private int toType;

    /**
     * Group creator id from MsgGroup, or the new admin id carried by the change-admin broadcast.
     * It stays empty for one-to-one chats.
     */
    private String adminId = "";

    /**
     * True when the logged-in user's id equals adminId. It gates delete buttons, renaming, the
     * settings row, the dissolve button and the exit path.
     */
    private boolean isAdmin = false;

    /**
     * Messages read just before a history clear, kept so their image and voice files can be
     * deleted after the rows are gone.
     */
    private List<MsgDetail> msgDetailList;

    /**
     * Members in display order, admin first, as built by adminFirstSort. For one-to-one chats it
     * holds the single partner. The removal flows shrink it on a background thread.
     */
    private ArrayList<EtohUser> etohUsers = new ArrayList<EtohUser>();

    /**
     * Partner user passed in for one-to-one chats.
     */
    private EtohUser etohUser;

    /**
     * Local user rows for the current members, keyed by user id and rebuilt by adminFirstSort.
     */
    private Map<String, EtohUser> allUserMap = new HashMap<String, EtohUser>();

    /**
     * Created when the activity is constructed on the main thread, so background runnables post UI
     * updates and toasts through it.
     */
    private final Handler handler = new Handler();

    /**
     * Popup shared by the clear-history and exit confirmations. Each opening replaces it, and the
     * item handlers dismiss whichever one is current.
     */
    private Dialog dialog;

    /**
     * Database adapters fetched from DBManager when the activity is constructed.
     */
    private MsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getMsgDetailDaoAdapter();
    private EtohUserDaoAdapter userDaoAdapter = DBManager.getEtohUserDaoAdapter();
    private MsgGroupMemberDaoAdapter groupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();

    private MsgGroupDaoAdapter groupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();

    /**
     * Member grid adapter. It stays null for one-to-one chats when the user is not a teacher,
     * which is why several callers check it first.
     */
    private GroupMemberAdapter memberAdapter;

    /**
     * Base cell count before folding, read from an integer resource in initView. initAdapterData
     * subtracts zero, one or two slots from it, depending on admin status and user type.
     */
    private int GRIDVIEW_SHOW_NUM;

    /**
     * Whether the grid offers delete buttons; initAdapterData resets it to isAdmin.
     */
    private boolean showDelete = false;
    /**
     * Non-cancelable progress dialog reused for every member removal. isdeleting, next, blocks a
     * second removal until the current one ends.
     */
    private NewProgressDialog progressDialog;
    // 点击删除
    private boolean isdeleting = false;

    /**
     * True when the grid shows only part of the members and the open-area link is visible.
     */
    private boolean hasOpen = false;

    /**
     * Set while a failed contact-list update flips the switch back, so the change listener does
     * not send a request for that programmatic change.
     */
    private boolean isRevertingSaveToTel = false;

    /**
     * Used as the request code for GroupUserNameModifyActivity and matched in onActivityResult.
     */
    public static final int USER_NAME_RESULT_CODE = 1566;
    /**
     * Request code for ChatGroupBriefActivity.
     */
    public static final int BRIEF_REQUEST = 1567;
    /**
     * Result extra keys that onActivityResult reads for the new nickname and the new brief.
     */
    public static final String USER_NAME_RESULT_VALUE = "nickname";

    public static final String BRIEF_RESULT_VALUE = "brief_result_value";

    /**
     * Receivers created and registered in initReceiver, then unregistered and set to null in
     * onDestroy.
     */
    private BroadcastReceiver changeAdminReceiver;
    private BroadcastReceiver groupPortraitUpload;
    private BroadcastReceiver groupNameChangeCast;

    /**
     * Members actually handed to the grid: every member when unfolded, or the first slots when
     * folded.
     */
    private ArrayList<EtohUser> showUser = new ArrayList<EtohUser>();

    /**
     * The order inside matters. initView assigns checkBox and clearBtn, directly or through
     * showVersionPage, and the listeners attached afterward use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        initView();
        initReceiver();
        initEvent();
        // Base-class remark-name hook. It rewrites only the matching grid cell's text, leaving the
        // adapter as it is.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String id, String remarkName) {
                View view = memberGridView.findViewWithTag(id);
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setText(remarkName);
                    }
                }
            }
        });
    }

    private void initView() {
        GRIDVIEW_SHOW_NUM = getResources().getInteger(R.integer.chat_group_setting_gridview_show_num);
        Intent intent = getIntent();
        // Falls back to -1 without the extra. The clear-history handler then skips its deletions.
        toType = intent.getIntExtra(PARAM_TO_TYPE, -1);
        toId = intent.getStringExtra(PARAM_GROUP_ID);
        // Name from the caller. initGroupArea replaces it with the stored name, or uses it for the
        // default group when none is stored.
        groupNameText = intent.getStringExtra("param_toname");
        etohUser = (EtohUser) intent.getSerializableExtra(PARAM_USER);
        // Created once and shown for each removal; its text says deletion is in progress.
        progressDialog = new NewProgressDialog(this, "正在删除");
        progressDialog.setCanceledOnTouchOutside(false);
        initTitle();
        // Group chats load their state from the database; every other type is treated as
        // one-to-one with the partner as the only member.
        if (toType == ToType.GROUP.getValue()) {
            initGroupArea();
            // Runs after initGroupArea, which replaces a missing group with a default object, so
            // the current group is what gets sent.
            reqeuestGroupDetail(msgGroup);
        } else {
            etohUsers.add(etohUser);
            checkBox = ovCheckBox;
            clearBtn = ovClearBtn;
        }
        // Folding and the adapter need etohUsers and isAdmin from the branch above, so these calls
        // come after it.
        initAdapterData();
        setAdapter();
        getNoticeReceiveEnable();
    }

    private void initReceiver() {
        // Handles an admin transfer for this group. It updates adminId and isAdmin, rebuilds the
        // sorted list and folding, and refreshes the grid. For version-1 groups it also toggles
        // the admin-only rows.
        changeAdminReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String groupId = intent.getStringExtra("param.group.id");
                // Broadcasts about other groups are ignored, and so are broadcasts without a group
                // id.
                if (groupId != null && groupId.equals(toId)) {
                    adminId = intent.getStringExtra("newAdminId");
                    isAdmin = getLoginedUser().getUserId().equals(adminId);// 群主
                    // adminFirstSort reads adminId, so adminId must be set first for the new admin
                    // to move to the front.
                    etohUsers = adminFirstSort();
                    initAdapterData();
                    // 更新Gridview
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged(adminId, showDelete, hasOpen, showUser, toId,
                                toType, getLoginedUser().getUserId(), getLoginedUser().getUserType(),
                                chatGroupVersionTag);
                    }
                    chatGroupVersionTag = msgGroup.getIsHigher();
                    if (chatGroupVersionTag == 1) {// 只对新版本操作
                        // 群设置区域
                        if (isAdmin) {
                            nvChatGroupSettingRArea.setVisibility(View.VISIBLE);
                        } else {
                            nvChatGroupSettingRArea.setVisibility(View.GONE);
                        }
                        // 设置群简介
                        briefTextShow(msgGroup);

                        // 解散按钮
                        if (isAdmin) {
                            dissolutionBtn.setVisibility(View.VISIBLE);
                        } else {
                            dissolutionBtn.setVisibility(View.GONE);
                        }
                    }

                }

            }
        };
        // Registered for the change-admin action through ReceiverUtils, which onDestroy also uses
        // to unregister.
        ReceiverUtils.registerReceiver(this, changeAdminReceiver, Constants.CHAT_GROUP_CHANGE_ADMIN);

        // Receives the outcome of a removal that went through GroupRemovePortraitService. The
        // avatar path of the delete handlers never clears isdeleting itself, so this receiver ends
        // those removals.
        groupPortraitUpload = new BroadcastReceiver() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    LogUtils.debug("zhouf", "ChatSettingActivity群头像接收广播");
                    // isSuccess false means the operation did not complete. The isTimeOut extra
                    // then chooses between the timeout toast and the failure toast.
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        // Without a user id nothing is updated, but the dialog is still closed and
                        // isdeleting cleared in the else branch below.
                        EtohUser etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
                        // 可能过程中下线，空指针
                        if (etohUser != null && !Validators.isEmpty(etohUser.getUserId())) {
                            // responseSuccess separates a server rejection, shown as a failure
                            // toast, from a completed removal.
                            boolean responseSuccess = intent.getBooleanExtra("responseSuccess", false);
                            try {
                                if (responseSuccess) {

                                    String groupHash = intent.getStringExtra("groupHash");
                                    String icon = intent.getStringExtra("icon");
                                    // 设置已退出本地群
                                    groupMemberDaoAdapter.removeMember(toId, etohUser.getUserId());
                                    groupDaoAdapter.updateMemberHash(toId, groupHash);
                                    // A new icon is written to three stores: the group row, the
                                    // circle list entry and the contact-list entry.
                                    if (!Validators.isEmpty(icon)) {
                                        groupDaoAdapter.setUpdateGroupAvatar(icon, toId);
                                        // 更新群圈子头像
                                        ContentValues cv = new ContentValues();
                                        cv.put("headIcon", icon);
                                        DBManager.getCircleListDao().updateCircle(cv, getLoginedUser().getUserId(),
                                                toId);

                                        // 更新通讯录群头像
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("avatarUrl", icon);
                                        DBManager.getMsgGroupAddedDaoAdapter().updateMsgGroupAdded(contentValues, toId,
                                                getLoginedUser().getUserId());
                                    }

                                    // Uses the remark name when one exists, so the notice shows
                                    // the name the user sees in the group.
                                    String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                            etohUser.getUserId(), toId, etohUser.getName());
                                    // 更新提示
                                    String content = "2#" + "你将"
                                            + showName + "移出了群聊";
                                    String msgId = UUIDUtils.createId();
                                    MsgDetail msgDetail = new MsgDetail(msgId, getLoginedUser().getUserId(),
                                            getLoginedUser().getUserId(), ToType.GROUP.getValue(), toId, false,
                                            MsgType.NOTICE.getValue(), content, new Date(), VoiceMsgType.UNREAD,
                                            ChatSendEnum.READED.getValue(), 0, new Date());
                                    DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail);

                                    LogUtils.debug("zhouf", "Receiver 删除人提示；msgId：" + msgId);

                                    ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "删除成功", handler);
                                    // Title and grid are redrawn on the main thread. etohUsers
                                    // already lost the member before the request began, so the
                                    // count is current.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 更新标题
                                            title.setText("群信息（" + etohUsers.size() + "人）");
                                            memberAdapter.notifyDataSetChanged(etohUsers, false);
                                        }
                                    });

                                    // 发添加通知
                                    Intent sendIntent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
                                    sendIntent.putExtra("id", msgId);
                                    sendIntent.putExtra("toId", toId);
                                    sendIntent.putExtra("isRollToBottom", true);
                                    sendBroadcast(sendIntent);

                                } else {
                                    ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败", handler);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Dismissal and clearing isdeleting sit in finally, so they happen
                                // even when a database step throws.
                                progressDialog.dismiss();
                                isdeleting = false;
                            }
                        } else {
                            progressDialog.dismiss();
                            isdeleting = false;
                        }
                    } else {

                        // Failure path: the toast depends on the isTimeOut extra, and both cases
                        // end the removal state.
                        if (intent.getBooleanExtra("isTimeOut", false)) {
                            LogUtils.debug("zhouf", "删人处理超时");
                            ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试", handler);
                        } else {
                            ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败", handler);
                        }
                        progressDialog.dismiss();
                        isdeleting = false;
                    }
                }
            }
        };
        // Registered for the portrait-delete-upload action; the removal handlers in setAdapter
        // start the service whose result arrives here.
        ReceiverUtils.registerReceiver(this, groupPortraitUpload, Constants.ACTION_GROUP_PORTRAIT_DELETE_UPLOAD);
        LogUtils.debug("zhouf", "删人广播注册");

        // 群名称变更广播
        groupNameChangeCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra("name_update");
                LogUtils.debug(TAG, "群详情页收到群名称变更通知name：" + name);
                // A missing or empty name is shown as an empty label.
                if (Validators.isEmpty(name)) {
                    name = "";
                }
                groupNameText = name;
                // 更新群详情页的信息
                msgGroup.setName(groupNameText);
                groupName.setText(groupNameText);
            }
        };
        ReceiverUtils.registerReceiver(this, groupNameChangeCast, Constants.CHAT_GROUP_NAME_UPDATE);

        // 其他业务
        groupOtherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only group chats reload here, and only for broadcasts carrying the
                // msgclient.service.callback flag.
                if (toType != ToType.GROUP.getValue()) {
                    return;
                }
                boolean isTargetSocket = intent.getBooleanExtra("msgclient.service.callback", false);
                // The broadcast sent after clearing history lacks this flag, so this receiver
                // ignores it.
                if (!isTargetSocket) {
                    return;
                }
                // 界面没处于活动期，接到广播不处理
                if (isFinishing()) {
                    return;
                }
                // Re-reads msgGroup, admin state, nickname, layout version and sorted members from
                // the database before refolding.
                initGroupArea();
                initAdapterData();
                // 更新Gridview
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged(adminId, showDelete, hasOpen, showUser, toId, toType,
                            getLoginedUser().getUserId(), getLoginedUser().getUserType(), chatGroupVersionTag);
                }

            }
        };
        ReceiverUtils.registerReceiver(this, groupOtherReceiver, Constants.ACTION_OTHER_WEIXIN_BUSINESS);
    }

    /**
     * Generic title shown first; initGroupArea replaces it with the member count for groups.
     */
    private void initTitle() {
        title.setText("聊天信息");
        returnBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches every tap and check handler. It runs after initView has bound checkBox and
     * clearBtn.
     */
    private void initEvent() {
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        // 消息通知开关
        checkBox.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The new state is stored as the tag so a failed request in
                // modifyNoticeReceiveEnable can restore the opposite value. The server receives 1
                // for on and 0 for off.
                boolean receiveBoolean = ((CheckBox) v).isChecked();
                checkBox.setTag(receiveBoolean);
                if (receiveBoolean) {
                    modifyNoticeReceiveEnable("1", true);
                } else {
                    modifyNoticeReceiveEnable("0", false);
                }
            }
        });

        // 群名称设置
        groupNameLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Non-admins get no response to the tap.
                if (!isAdmin) {
                    return;
                }
                Intent intent = new Intent(ChatSettingActivity.this, NameChangeActivity.class);
                intent.putExtra("param_toid", toId);
                intent.putExtra("param_toname", groupNameText);
                startActivity(intent);
            }
        });

        // 清除消息记录
        clearBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // One-item popup with its item drawn in red. Its handler closes the popup and does
                // the clearing on a background thread.
                String[] items = { "清空聊天记录" };
                String[] color = { "#ff0000" };
                List<PopupWindowUtils.OnPopupItemClick> onPopupItemClickList = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
                onPopupItemClickList.add(new PopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();

                        ThreadUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // toType is -1 when the extra was missing. Then nothing is
                                    // removed, but the finally block still sends the broadcast.
                                    if (toType >= 0) {
                                        // Messages are read before the delete so their files can
                                        // be removed afterwards.
                                        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getUserId(),
                                                toType, toId);
                                        MsgDetailModel.instance(ChatSettingActivity.this)
                                                .removeMsgsByToIdAndUserId(getLoginedUser().getUserId(), toType, toId);
                                        DBManager
                                                .getMsgDetailSubDaoAdapter()
                                                .removeMsgDetailSub(getLoginedUser().getUserId(), toType, toId, "");
                                        // 群@清空
                                        if (toType == ToType.GROUP.getValue()) {
                                            DBManager.getMsgGroupAtDao().deleteAt(getLoginedUser().getUserId(), toId);
                                        }
                                    } else {
                                        return;
                                    }
                                    // Image messages keep the file in getContent and voice
                                    // messages in getContentObj. Other types have no files to
                                    // delete.
                                    for (MsgDetail msg : msgDetailList) {
                                        if (MsgType.IMAGE.getValue() == msg.getMsgType()) {
                                            FileUtils.deleteDrawable((String) msg.getContent());
                                        } else if (MsgType.VOICE.getValue() == msg.getMsgType()) {
                                            FileUtils.deleteVoice((String) msg.getContentObj());
                                        }
                                    }

                                    ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "聊天记录清除成功", handler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Sent in finally, so other screens hear about the clear even
                                    // after an exception.
                                    sendBroadcast(new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS));
                                }

                            }
                        });
                    }
                });
                // Popup with the items, colours and handlers; the empty string is its title text.
                dialog = PopupWindowUtils.show(ChatSettingActivity.this, items, color, onPopupItemClickList, "", null,
                        true);
                dialog.show();
            }
        });

        openArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Gives the adapter the full member list and hides the link; the grid stays
                // unfolded until initAdapterData runs again.
                memberAdapter.notifyDataSetChanged(etohUsers, false);
                v.setVisibility(View.GONE);
            }
        });

        gridOutView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (memberAdapter != null) {
                    // Leaves delete mode only when it is on; taps on the wrapper otherwise do
                    // nothing.
                    if (memberAdapter.isShowDelete()) {
                        memberAdapter.notifyDataSetChanged(false);
                    }
                }
            }
        });

        // 群备注名设置
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ChatSettingActivity.this, GroupUserNameModifyActivity.class);
                intent.putExtra("groupId", toId);
                intent.putExtra("remark.name", nickName);
                // The result returns under USER_NAME_RESULT_CODE and updates the label and own
                // grid cell in onActivityResult.
                startActivityForResult(intent, USER_NAME_RESULT_CODE);
            }
        };
        nvGroupNickNameArea.setOnClickListener(listener);
        ovGroupNickNameArea.setOnClickListener(listener);

        exitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 群主先转让群主
                if (isAdmin && chatGroupVersionTag == 1) {
                    showTipChangAdminDialog();
                } else {
                    String[] items = { "确定" };
                    List<PopupWindowUtils.OnPopupItemClick> onPopupItemClickList = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
                    onPopupItemClickList.add(new PopupWindowUtils.OnPopupItemClick() {
                        @Override
                        public void onClick() {
                            ThreadUtils.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // Exit request for the logged-in user. It is sent with a 6000
                                    // ms timeout argument, and a TimeoutException leads to the
                                    // retry toast.
                                    GroupExitMessage request = new GroupExitMessage(toId, getLoginedUser()
                                            .getUserId());
                                    try {
                                        AbstractMessage resp = sendForResp(null, null, request, 6000L);
                                        // A reply of any other type ends the task without a toast.
                                        if (resp instanceof GroupExitRespMessage) {

                                            GroupExitRespMessage groupExitResp = (GroupExitRespMessage) resp;
                                            if (groupExitResp.isSuccess()) {
                                                // 设置已退出本地群
                                                groupMemberDaoAdapter.removeMember(toId, getLoginedUser().getUserId());
                                                groupDaoAdapter.updateMemberHash(toId, groupExitResp.getGroupHash());

                                                // 删除消息列表中的该群
                                                homePageMsgListDaoAdapter.removeMsgListIfExists(toId, toType,
                                                        getLoginedUser().getUserId());
                                                // 将群从通讯录中删除
                                                if (DBManager.getMsgGroupAddedDaoAdapter().isInTel(
                                                        getLoginedUser().getUserId(), toId)) {
                                                    // The local contact entry is deleted here, then the
                                                    // server is told without a toast, so failure of that
                                                    // request leaves the local delete in place.
                                                    DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(
                                                            getLoginedUser().getUserId(), toId);
                                                    addGroupToTel(false, false);
                                                }

                                                // Resets the stored group-added version to 0.
                                                getNoticeDB().setLongValue("group.added.version", 0L);

                                                // 清除此群草稿
                                                getNoticeDB().removeKey("chat_draft" + toType + toId);
                                                getNoticeDB().removeKey("chat_draft_atIds" + toType + toId);
                                                getNoticeDB().removeKey("chat_draft_atSpans" + toType + toId);

                                                ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "退出成功!",
                                                        handler);
                                                // Closes the exit confirmation popup, which is still
                                                // the current dialog.
                                                dialog.dismiss();

                                                // Returns to MainActivity on tab 1 when the new home
                                                // page is enabled, otherwise tab 0.
                                                Intent intent = new Intent(ChatSettingActivity.this, MainActivity.class);
                                                intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1 : 0);
                                                startActivity(intent);
                                            } else {
                                                ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "退出失败",
                                                        handler);
                                            }
                                        }
                                    } catch (TimeoutException e) {
                                        ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试",
                                                handler);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    // Confirmation popup whose text warns that the group's messages will no longer
                    // arrive after exit.
                    dialog = PopupWindowUtils.show(ChatSettingActivity.this, items, onPopupItemClickList,
                            "删除并退出后，将不再接收此群聊消息!", null, true);

                    dialog.show();
                }
            }
        });

        // ================新版=============

        // 群设置点击
        nvChatGroupSettingRArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens CircleSettingActivity in chat-group mode with the current group object.
                // The row is visible only to the admin of a version-1 group.
                Intent intentTo = new Intent(ChatSettingActivity.this, CircleSettingActivity.class);
                intentTo.putExtra("is_chat_group_setting", true);
                intentTo.putExtra("msg_group", msgGroup);
                intentTo.putExtra("circleId", toId);
                startActivity(intentTo);
            }
        });

        // 群简介点击
        nvChatGroupBriefReArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Non-admins get a notice dialog while no brief exists. Everyone else opens the
                // brief editor.
                if (!isAdmin && TextUtils.isEmpty(msgGroup.getSummary())) {
                    int colorBlack = getResources().getColor(R.color.color_black);
                    CommonDialogUtils.show(ChatSettingActivity.this, false, "群主还没有填写群简介", colorBlack, null, "", null,
                            "", null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {

                                @Override
                                public void onClick(View arg0, DialogInterface dialog2, int arg2) {
                                    dialog2.dismiss();
                                }
                            }, null);
                } else {
                    // Passes the brief, or an empty string, and the admin flag; the edited brief
                    // comes back under BRIEF_REQUEST.
                    Intent intent = new Intent(ChatSettingActivity.this, ChatGroupBriefActivity.class);
                    intent.putExtra("group_id", toId);
                    intent.putExtra("old_brief",
                            !TextUtils.isEmpty(msgGroup.getSummary()) ? msgGroup.getSummary() : "");
                    intent.putExtra("msg_group", msgGroup);
                    intent.putExtra("is_admin", isAdmin);
                    startActivityForResult(intent, BRIEF_REQUEST);
                }
            }
        });

        qrImageRLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Disabled until the main-thread part runs, so taps during the network time lookup
                // are ignored.
                qrImageRLayout.setEnabled(false);
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Network time is fetched off the main thread; 0 means it could not be
                        // read.
                        final long nowTime = getNetTime();
                        LogUtils.debug(TAG, "网络时间：" + DateUtils.date2String(new Date(nowTime), "yyyy-MM-dd HH:mm:ss.SSS"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 解决点击两下的问题
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        qrImageRLayout.setEnabled(true);
                                    }
                                }, 10);

                                Intent intent = new Intent(ChatSettingActivity.this, QRInfoActivity.class);

                                QRInfo qrInfo = new QRInfo();
                                qrInfo.setIconUrl(msgGroup.getAvatarUrl());
                                qrInfo.setName(groupNameText);
                                qrInfo.setQrCodeEnum(QRCodeEnum.GROUP_CHAT);
                                qrInfo.setTitle("群二维码");
                                // Without a network time the QR page is told the time lookup
                                // failed and gets no URL or tip.
                                if (nowTime == 0l) {
                                    LogUtils.debug(TAG, "网络时间获取失败，不生成二维码");
                                    intent.putExtra("param.time.success", false);
                                } else {
                                    // Expiry is midnight at the start of the network day plus
                                    // seven days in the device's time zone. For example, 15:30 on
                                    // day D gives day D+7 at 00:00.
                                    Calendar tomorrow = Calendar.getInstance();
                                    tomorrow.setTimeInMillis(nowTime);
                                    tomorrow.set(Calendar.HOUR_OF_DAY, 0);
                                    tomorrow.set(Calendar.MINUTE, 0);
                                    tomorrow.set(Calendar.SECOND, 0);
                                    tomorrow.set(Calendar.MILLISECOND, 0);
                                    tomorrow.add(Calendar.DATE, 7);
                                    // The URL is built from the site base with /qrCode.htm, the
                                    // group id, the GROUP_CHAT code as text, the user's map type
                                    // and the expiry in milliseconds.
                                    qrInfo.setUrl(BaseActivityUtils.getQRUrl(getLoginedUser().getWebsiteConfig()
                                            .getEtohUrl()
                                            + "/qrCode.htm", msgGroup.getId(), QRCodeEnum.GROUP_CHAT.getValue()
                                            + "", getLoginedUser().getMapType(), tomorrow.getTimeInMillis()));
                                    LogUtils.debug(TAG, "二维码地址：" + qrInfo.getUrl());
                                    // The tip shows the same expiry formatted as month and day.
                                    qrInfo.setTip("扫一扫二维码("
                                            + DateUtils.date2String(tomorrow.getTime(), "MM月dd日") + "前有效)，加入群聊");
                                    intent.putExtra("param.time.success", true);
                                }
                                intent.putExtra("param_qr_info", qrInfo);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });

        // 解散群
        dissolutionBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // On OK it checks for a network before sending the dissolve request. Cancel only
                // closes the dialog.
                CommonDialogUtils.show(ChatSettingActivity.this, false, "解散群后你将失去和群友的联系，确认要解散吗？",
                        getResources().getColor(R.color.color_9b9b9b), null, "确定", new CommonDialogUtils.OkOnclickListner() {

                            @Override
                            public void onClick(View arg0, DialogInterface dialog1, int arg2) {
                                dialog1.dismiss();
                                if (!ContextUtils.hasNetwork(ChatSettingActivity.this)) {
                                    ToastUtils.displayTextShort(ChatSettingActivity.this, "网络不可用，请检查网络设置");
                                    return;
                                }
                                requestGroupDissolution();
                            }
                        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

                            @Override
                            public void onClick(View arg0, DialogInterface dialog1, int arg2) {
                                dialog1.dismiss();
                            }
                        }, "", null, null);
            }
        });

        // initGroupArea sets the starting state before this listener exists, so loading sends no
        // request. A revert after a failed update is skipped by isRevertingSaveToTel.
        checkBoxIsSaveToTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                if (isRevertingSaveToTel) {
                    return;
                }
                // Each user change reports the new choice with a toast and a local update on
                // success.
                addGroupToTel(isChecked, true);
            }
        });
    }

    /**
     * 向服务器发送请求，解散群
     */
    private void requestGroupDissolution() {
        // Shows a non-cancelable wait dialog, then sends the dissolve request off the main thread.
        ProgressDialogUtils.instance(this).show("请稍候...", false);
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonAttr = new JSONObject();
                jsonAttr.put("groupId", toId);
                jsonAttr.put("userId", getLoginedUser().getUserId());
                // The request body is JSON holding groupId and the logged-in userId.
                final GroupReleasedMessage request = new GroupReleasedMessage(jsonAttr.toJSONString());
                try {
                    AbstractMessage response = sendForResp(null, null, request, 6000L);
                    if (response instanceof GroupReleasedRespMessage) {
                        GroupReleasedRespMessage createResp = (GroupReleasedRespMessage) response;
                        String returnJson = createResp.getReturnJson();
                        // An empty reply, or one that fails to parse, is only logged; the wait
                        // dialog is still closed by the finally block.
                        if (Validators.isEmpty(returnJson)) {
                            LogUtils.debug(TAG, "解散操作，服务器返回数据为空");
                            return;
                        }
                        JSONObject json = null;
                        try {
                            json = JSON.parseObject(returnJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null == json) {
                            LogUtils.debug(TAG, "解散操作，服务器返回数据转换JSON出错");
                            return;
                        }
                        // Success is a success field of 1 or true; any other value shows the
                        // server's message when there is one.
                        String success = json.getString("success");
                        if ("1".equals(success) || "true".equals(success)) {
                            LogUtils.debug(TAG, "解散操作成功");
                            // Called on this background thread, so the database cleanup in
                            // afterDissolutionSuccess stays off the UI thread.
                            afterDissolutionSuccess();
                        } else {
                            String message = json.getString("message");
                            if (!Validators.isEmpty(message)) {
                                ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, message, handler);
                            }
                        }
                    }
                } catch (TimeoutException e) {
                    // Timeout shows the retry toast; the finally block still closes the wait
                    // dialog on the main thread.
                    ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试", handler);
                    e.printStackTrace();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.instance(ChatSettingActivity.this).dismiss(ChatSettingActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the group row and every member row, which differs from exit, where only the user's
     * own membership goes. It then removes messages, message subparts, @ records, the home list
     * entry, the contact entry, the drafts and the forbidden-timestamp key, and returns to
     * MainActivity.
     */
    private void afterDissolutionSuccess() {
        // 设置已退出本地群
        groupDaoAdapter.deleteGroup(toId);
        groupMemberDaoAdapter.deleteMember(toId);

        // 删除聊天相关信息
        // 删除聊天消息
        MsgDetailModel.instance(ChatSettingActivity.this).removeMsgsByToIdAndUserId(getLoginedUser().getUserId(),
                toType, toId);
        // 删除分段消息
        DBManager.getMsgDetailSubDaoAdapter().removeMsgDetailSub(getLoginedUser().getUserId(), toType, toId, "");
        // 删除@信息
        DBManager.getMsgGroupAtDao().deleteAt(getLoginedUser().getUserId(), toId);

        // 删除消息列表
        homePageMsgListDaoAdapter.removeMsgListIfExists(toId, toType, getLoginedUser().getUserId());

        // 将群从通讯录中删除
        if (DBManager.getMsgGroupAddedDaoAdapter().isInTel(getLoginedUser().getUserId(), toId)) {
            // The local entry is deleted here, and the server update is sent without a toast.
            DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(getLoginedUser().getUserId(), toId);
            addGroupToTel(false, false);
        }
        getNoticeDB().setLongValue("group.added.version", 0L);

        // 清除此群草稿
        getNoticeDB().removeKey("chat_draft" + toType + toId);
        getNoticeDB().removeKey("chat_draft_atIds" + toType + toId);
        getNoticeDB().removeKey("chat_draft_atSpans" + toType + toId);
        // Dissolving also clears the group's forbidden-timestamp key, which exit leaves in place.
        getNoticeDB().removeKey(PreferenceConstants.getChatForbiddenTimestamp(toId));

        Intent intent = new Intent(ChatSettingActivity.this, MainActivity.class);
        intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1 : 0);
        startActivity(intent);
    }

    /**
     * Sets how many members fit before folding. With a resource value of 10, an admin teacher gets
     * 8, a non-admin non-teacher gets 10, and the other two combinations get 9. With 12 members
     * and 8 slots, showUser holds the first 8 and the link appears.
     */
    private void initAdapterData() {
        UserType userType = getLoginedUser().getUserType();
        int numValue = GRIDVIEW_SHOW_NUM;
        showDelete = isAdmin;
        if (showDelete && userType == UserType.TEACHER) {
            numValue -= 2;
        } else if (!showDelete && userType != UserType.TEACHER) {
            numValue -= 0;
        } else {
            numValue--;
        }

        // showUser is emptied before either branch fills or replaces it.
        showUser.clear();

        // -1 is reached only when the resource value is 0 and one slot is subtracted. In that
        // case, and whenever the members fit, showUser becomes the same list object as etohUsers.
        if (numValue == -1 || etohUsers.size() <= numValue) {// 不需要折叠
            hasOpen = false;
            openArea.setVisibility(View.GONE);
            showUser = etohUsers;
        } else {
            // Copies members in order until showUser reaches numValue entries.
            hasOpen = true;
            for (EtohUser temp : etohUsers) {
                if (showUser.size() == numValue) {
                    break;
                }
                showUser.add(temp);
            }
            openArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For groups the grid is always shown, and the same removal handler is installed for every
     * user type. One-to-one chats show it, with that handler, only to teachers.
     */
    private void setAdapter() {
        if (toType != ToType.GROUP.getValue()) {
            if (getLoginedUser().getUserType() != UserType.TEACHER) {
                gridOutView.setVisibility(View.GONE);
            } else {
                gridOutView.setVisibility(View.VISIBLE);
                memberAdapter = new GroupMemberAdapter(this, adminId, showDelete, hasOpen, showUser, toId, toType,
                        getLoginedUser().getUserId(), getLoginedUser().getUserType(), chatGroupVersionTag);
                memberGridView.setAdapter(memberAdapter);
                // Delete-button callback; param[0] is the member to remove.
                memberAdapter.setdeleteBtnLister(new Callback2() {

                    @Override
                    public void callback(Object... param) {
                        // Blocks a second removal while one runs. The direct path clears the flag
                        // in its finally block; the avatar path relies on groupPortraitUpload to
                        // clear it.
                        if (isdeleting) {
                            return;
                        }
                        isdeleting = true;
                        final EtohUser etohUser = (EtohUser) param[0];
                        progressDialog.show();
                        ThreadUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // The member leaves etohUsers before any server reply, so the
                                // threshold counts the remaining members.
                                etohUsers.remove(etohUser);
                                // A nine-member group drops to eight and takes the avatar path. A
                                // twenty-member group drops to nineteen and asks the server
                                // directly.
                                if (etohUsers.size() < 9) {// 少于九人时重新生成群头像
                                    String adminId = DBManager.getMsgGroupDaoAdapter().getMasterId(toId,
                                            getLoginedUser().getUserId());// 群主id
                                    List<String> userIdList = new ArrayList<String>();
                                    for (EtohUser user : etohUsers) {
                                        userIdList.add(user.getUserId());
                                    }
                                    // Fresh user data for the remaining members is fetched over
                                    // HTTP and saved, so the icon lookup below reads current
                                    // values.
                                    List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), userIdList
                                            .toArray(new String[userIdList.size()]));
                                    // 保存到数据库user表中
                                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
                                    Collections.sort(userIdList, new Comparator<String>() {
                                        @Override
                                        public int compare(String lhs, String rhs) {
                                            return lhs.compareTo(rhs);
                                        }
                                    });

                                    // Example: members c,a,b with admin b sort to a,b,c and become
                                    // b,a,c. If the admin is not among them, say z, the list
                                    // becomes z,a,b,c and the last id is dropped, giving z,a,b.
                                    List<String> userIdSortList = new ArrayList<String>();
                                    if (userIdList.contains(adminId)) {
                                        for (String s : userIdList) {
                                            if (adminId.equals(s)) {
                                                userIdSortList.add(0, s);
                                            } else {
                                                userIdSortList.add(s);
                                            }
                                        }
                                    } else {
                                        // Prepending the admin and dropping the last id keeps the
                                        // list length equal to the member count.
                                        userIdSortList.add(0, adminId);
                                        userIdSortList.addAll(userIdList);
                                        userIdSortList.remove(userIdSortList.size() - 1);// 移除最后一个
                                    }

                                    // 从本地取头像url
                                    Map<String, String> userIdHeadIconMap = DBManager.getEtohUserDaoAdapter()
                                            .getHeadIconMap(userIdSortList);
                                    // Ids with no local icon add null here, which the service loop
                                    // below treats as no url.
                                    List<String> headIconList = new ArrayList<String>();
                                    for (String id : userIdSortList) {
                                        headIconList.add(userIdHeadIconMap.get(id));
                                    }
                                    LogUtils.debug("zhouf", "删除成员---总头像地址长度：" + headIconList.size());
                                    // The ordered icon list is cached under portrait plus the
                                    // group id.
                                    CacheUtils.setObjectToCache("portrait" + toId, headIconList);
                                    // 用服务组合群头像，最后一个负责上传并删除成员
                                    for (int i = 0; i < userIdSortList.size(); i++) {
                                        LogUtils.debug("zhouf", "第" + (i + 1) + "个url：" + headIconList.get(i));
                                        Intent intent = new Intent(ChatSettingActivity.this,
                                                GroupRemovePortraitService.class);

                                        // Only the last intent carries the end and upload flags,
                                        // the group id, the removed user and the logged-in user.
                                        // groupPortraitUpload reads an etohUser extra of the same
                                        // name.
                                        if (i == userIdSortList.size() - 1) {// 最后一个
                                            LogUtils.debug("zhouf", "群头像最后一个人头像；i：" + i);
                                            intent.putExtra("isEnd", true);
                                            intent.putExtra("needUpload", true);
                                            intent.putExtra("groupId", toId);// 群id
                                            intent.putExtra("etohUser", etohUser);// 被删除的用户
                                            intent.putExtra("toId", toId);
                                            intent.putExtra("loginedUser", getLoginedUser());
                                        }
                                        if (!Validators.isEmpty(headIconList.get(i))) {
                                            intent.putExtra("url", headIconList.get(i));
                                        }
                                        // 有结束标记或头像地址时才启动服务
                                        if (intent.hasExtra("isEnd") || intent.hasExtra("url")) {
                                            startService(intent);
                                        }
                                    }
                                } else {

                                    // Large groups skip the avatar rebuild and ask the server
                                    // directly to remove this member.
                                    GroupExitMessage request = new GroupExitMessage(toId, etohUser.getUserId());
                                    try {
                                        AbstractMessage resp = sendForResp(null, null, request, 6000L);
                                        if (resp instanceof GroupExitRespMessage) {
                                            GroupExitRespMessage groupExitResp = (GroupExitRespMessage) resp;
                                            // Success removes the member locally, stores the new
                                            // hash, writes the notice message and broadcasts its
                                            // id.
                                            if (groupExitResp.isSuccess()) {
                                                // 设置已退出本地群
                                                groupMemberDaoAdapter.removeMember(toId, etohUser.getUserId());
                                                groupDaoAdapter.updateMemberHash(toId, groupExitResp.getGroupHash());

                                                String showName = RemarkNameUtil.getShowName(getLoginedUser()
                                                        .getUserId(), etohUser.getUserId(), toId, etohUser.getName());
                                                // 更新提示
                                                String content = "2#" + "你将"
                                                        + showName + "移出了群聊";
                                                String msgId = UUIDUtils.createId();
                                                MsgDetail msgDetail = new MsgDetail(msgId, getLoginedUser().getUserId(),
                                                        getLoginedUser().getUserId(), ToType.GROUP.getValue(), toId,
                                                        false, MsgType.NOTICE.getValue(), content, new Date(),
                                                        VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0,
                                                        new Date());
                                                DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail);

                                                LogUtils.debug("zhouf", "deleteBtnLister 删除人提示；msgId：" + msgId);

                                                ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "删除成功",
                                                        handler);

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 更新标题
                                                        title.setText("群信息（" + etohUsers.size() + "人）");
                                                        memberAdapter.notifyDataSetChanged(etohUsers, false);
                                                    }
                                                });
                                                // 发添加通知
                                                Intent sendIntent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
                                                sendIntent.putExtra("id", msgId);
                                                sendIntent.putExtra("toId", toId);
                                                sendIntent.putExtra("isRollToBottom", true);
                                                sendBroadcast(sendIntent);

                                            } else {
                                                ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败",
                                                        handler);
                                            }
                                        }
                                    } catch (TimeoutException e) {
                                        ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试",
                                                handler);
                                        e.printStackTrace();
                                    } finally {
                                        // Closes the dialog and clears isdeleting whether the
                                        // request succeeded, failed or timed out.
                                        progressDialog.dismiss();
                                        isdeleting = false;
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Group chats use the same removal flow as the teacher-only branch above.
            gridOutView.setVisibility(View.VISIBLE);
            memberAdapter = new GroupMemberAdapter(this, adminId, showDelete, hasOpen, showUser, toId, toType,
                    getLoginedUser().getUserId(), getLoginedUser().getUserType(), chatGroupVersionTag);
            memberGridView.setAdapter(memberAdapter);
            memberAdapter.setdeleteBtnLister(new Callback2() {

                @Override
                public void callback(Object... param) {
                    if (isdeleting) {
                        return;
                    }
                    isdeleting = true;
                    // param[0] is the member whose delete button was tapped.
                    final EtohUser etohUser = (EtohUser) param[0];
                    progressDialog.show();
                    ThreadUtils.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // The removal happens before the threshold check, so the check sees
                            // the remaining count.
                            etohUsers.remove(etohUser);
                            if (etohUsers.size() < 9) {// 少于九人时重新生成群头像
                                String adminId = DBManager.getMsgGroupDaoAdapter().getMasterId(toId,
                                        getLoginedUser().getUserId());// 群主id
                                List<String> userIdList = new ArrayList<String>();
                                for (EtohUser user : etohUsers) {
                                    userIdList.add(user.getUserId());
                                }
                                List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), userIdList
                                        .toArray(new String[userIdList.size()]));
                                // 保存到数据库user表中
                                DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
                                Collections.sort(userIdList, new Comparator<String>() {
                                    @Override
                                    public int compare(String lhs, String rhs) {
                                        return lhs.compareTo(rhs);
                                    }
                                });

                                List<String> userIdSortList = new ArrayList<String>();
                                // Same admin-first ordering as above; an admin absent from the
                                // members replaces the last id.
                                if (userIdList.contains(adminId)) {
                                    for (String s : userIdList) {
                                        if (adminId.equals(s)) {
                                            userIdSortList.add(0, s);
                                        } else {
                                            userIdSortList.add(s);
                                        }
                                    }
                                } else {
                                    userIdSortList.add(0, adminId);
                                    userIdSortList.addAll(userIdList);
                                    userIdSortList.remove(userIdSortList.size() - 1);// 移除最后一个
                                }

                                // 从本地取头像url
                                Map<String, String> userIdHeadIconMap = DBManager.getEtohUserDaoAdapter()
                                        .getHeadIconMap(userIdSortList);
                                List<String> headIconList = new ArrayList<String>();
                                for (String id : userIdSortList) {
                                    headIconList.add(userIdHeadIconMap.get(id));
                                }
                                LogUtils.debug("zhouf", "删除成员---总头像地址长度：" + headIconList.size());
                                CacheUtils.setObjectToCache("portrait" + toId, headIconList);
                                // 用服务组合群头像，最后一个负责上传并删除成员
                                for (int i = 0; i < userIdSortList.size(); i++) {
                                    LogUtils.debug("zhouf", "第" + (i + 1) + "个url：" + headIconList.get(i));
                                    Intent intent = new Intent(ChatSettingActivity.this,
                                            GroupRemovePortraitService.class);

                                    // The last position carries the data the completion receiver
                                    // needs, including the removed user.
                                    if (i == userIdSortList.size() - 1) {// 最后一个
                                        LogUtils.debug("zhouf", "群头像最后一个人头像；i：" + i);
                                        intent.putExtra("isEnd", true);
                                        intent.putExtra("needUpload", true);
                                        intent.putExtra("groupId", toId);// 群id
                                        intent.putExtra("etohUser", etohUser);// 被删除的用户
                                        intent.putExtra("toId", toId);
                                        intent.putExtra("loginedUser", getLoginedUser());
                                    }
                                    if (!Validators.isEmpty(headIconList.get(i))) {
                                        intent.putExtra("url", headIconList.get(i));
                                    }
                                    // 有结束标记或头像地址时才启动服务
                                    if (intent.hasExtra("isEnd") || intent.hasExtra("url")) {
                                        startService(intent);
                                    }
                                }
                            } else {

                                GroupExitMessage request = new GroupExitMessage(toId, etohUser.getUserId());
                                try {
                                    AbstractMessage resp = sendForResp(null, null, request, 6000L);
                                    // Replies of other types end without a toast, and the finally
                                    // block still clears the removal state.
                                    if (resp instanceof GroupExitRespMessage) {
                                        GroupExitRespMessage groupExitResp = (GroupExitRespMessage) resp;
                                        if (groupExitResp.isSuccess()) {
                                            // 设置已退出本地群
                                            groupMemberDaoAdapter.removeMember(toId, etohUser.getUserId());
                                            groupDaoAdapter.updateMemberHash(toId, groupExitResp.getGroupHash());

                                            String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                                    etohUser.getUserId(), toId, etohUser.getName());
                                            // 更新提示
                                            String content = "2#" + "你将" + showName
                                                    + "移出了群聊";
                                            String msgId = UUIDUtils.createId();
                                            MsgDetail msgDetail = new MsgDetail(msgId, getLoginedUser().getUserId(),
                                                    getLoginedUser().getUserId(), ToType.GROUP.getValue(), toId, false,
                                                    MsgType.NOTICE.getValue(), content, new Date(),
                                                    VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date());
                                            DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail);

                                            LogUtils.debug("zhouf", "deleteBtnLister 删除人提示；msgId：" + msgId);

                                            ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "删除成功",
                                                    handler);

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 更新标题
                                                    title.setText("群信息（" + etohUsers.size() + "人）");
                                                    memberAdapter.notifyDataSetChanged(etohUsers, false);
                                                }
                                            });
                                            // 发添加通知
                                            Intent sendIntent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
                                            sendIntent.putExtra("id", msgId);
                                            sendIntent.putExtra("toId", toId);
                                            sendIntent.putExtra("isRollToBottom", true);
                                            sendBroadcast(sendIntent);

                                        } else {
                                            ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败",
                                                    handler);
                                        }
                                    }
                                } catch (TimeoutException e) {
                                    ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试",
                                            handler);
                                    e.printStackTrace();
                                } finally {
                                    // Runs for success, failure and timeout alike, so the dialog
                                    // never outlives the request.
                                    progressDialog.dismiss();
                                    isdeleting = false;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the cached notification state at once, then asks the server. The success callback
     * overwrites both the cache and the switch. The cache key is notice: followed directly by toId
     * and toType.
     */
    private void getNoticeReceiveEnable() {
        boolean value = getNoticeDB().getNoticeState("notice:" + toId + toType);
        checkBox.setChecked(value);

        // Created with true here and with false in modifyNoticeReceiveEnable and addGroupToTel.
        BaseHttpTask asyncTask = new BaseHttpTask(this, true);

        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                String notifyEnable = (String) results.getObject();
                // Any value other than 1 or 0, including the empty string from the data callback,
                // counts as enabled.
                boolean value = true;
                if (notifyEnable.equals("1")) {
                    value = true;
                } else if (notifyEnable.equals("0")) {
                    value = false;
                }
                getNoticeDB().setBooleanValue("notice:" + toId + toType, value);
                checkBox.setChecked(value);
            }
        });

        // Failure keeps the cached state already shown on the switch.
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
            }
        });

        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                // Picks the user or group parser by chat type; other types return an empty string.
                if (toType == ToType.USER.getValue()) {
                    return JsonEntityUtils.getUserEnable(data);
                } else if (toType == ToType.GROUP.getValue()) {
                    return JsonEntityUtils.getGroupEnable(data);
                }
                return "";
            }
        });

        // The task receives three Params: the login ticket, the endpoint URL and the form
        // parameters.
        Params baseParams = new Params(getLoginedUser().getTicket());

        String userSyncUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/user/get_notice_setting.json";
        String groupSyncUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/get_notice_setting.json";
        // Group chats call the group endpoint and every other type the user endpoint. The id
        // parameter is added only for the user and group types.
        String callUrl = toType == ToType.GROUP.getValue() ? groupSyncUrl : userSyncUrl;
        Params urlParams = new Params(callUrl);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        if (toType == ToType.USER.getValue()) {
            paramMap.put("targetId", toId);
        } else if (toType == ToType.GROUP.getValue()) {
            paramMap.put("groupId", toId);
        }
        Params params = new Params(paramMap);
        asyncTask.execute(baseParams, urlParams, params);
    }

    /**
     * Sends the new setting. Success stores isSelect under the key getNoticeReceiveEnable reads,
     * and failure flips the switch back.
     */
    private void modifyNoticeReceiveEnable(String notifyEnable, final boolean isSelect) {
        BaseHttpTask asyncTask = new BaseHttpTask(this, false);

        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                getNoticeDB().setBooleanValue("notice:" + toId + toType, isSelect);
            }
        });

        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // Needs the Boolean tag set by the click handler. A failed attempt to turn notices
                // on, with tag true, sets the switch back off.
                boolean tag = !(Boolean) checkBox.getTag();
                checkBox.setChecked(tag);
            }
        });

        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return data;
            }
        });

        Params baseParams = new Params(getLoginedUser().getTicket());

        // The same base URL as the read request, with the write endpoints instead.
        String userSyncUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/user/notice_setting.json";
        String groupSyncUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/notice_setting.json";
        String callUrl = toType == ToType.GROUP.getValue() ? groupSyncUrl : userSyncUrl;
        Params urlParams = new Params(callUrl);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        if (toType == ToType.USER.getValue()) {
            paramMap.put("targetId", toId);
        } else if (toType == ToType.GROUP.getValue()) {
            paramMap.put("groupId", toId);
        }
        // 1 turns notices on and 0 turns them off, as chosen by the click handler.
        paramMap.put("noticeEnable", notifyEnable);
        Params params = new Params(paramMap);

        asyncTask.execute(baseParams, urlParams, params);
    }

    /**
     * Declared here but created and registered in initReceiver with the other receivers.
     */
    private BroadcastReceiver groupOtherReceiver;

    /**
     * Derives page state from the stored group: admin flags, layout version, name, nickname,
     * sorted members, title count and the contact switch. It runs from initView and again from
     * groupOtherReceiver.
     */
    private void initGroupArea() {
        msgGroup = groupDaoAdapter.getGroup(toId, getLoginedUser().getUserId());
        // A rename of any group member refreshes the whole grid through the adapter.
        setGroupNickNameChangeCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            @Override
            public void callBack(String id, String remarkName) {
                LogUtils.debug(TAG, "群成员名字变更刷新");
                memberAdapter.notifyDataSetChanged();
            }
        });
        groupOptin.setVisibility(View.VISIBLE);
        // The capacity text is fixed here and does not depend on the group row.
        groupNumMax.setText("500人");
        if (msgGroup == null) {
            // When no row exists the page still works from a default group built from toId, the
            // user id and the passed name.
            msgGroup = new MsgGroup(toId, getLoginedUser().getUserId(), groupNameText, "", "0", "", 0, "", 1);
        }
        adminId = msgGroup.getCreatorId();
        // A null creator id leaves the user as non-admin.
        if (adminId != null && getLoginedUser().getUserId().equals(adminId)) {// 群主
            this.showDelete = true;
            isAdmin = true;
        } else {
            this.showDelete = false;
            isAdmin = false;
        }
        // Runs after isAdmin is known, because it shows or hides admin rows, and before
        // grougNickNameTv is used below.
        showVersionPage(msgGroup);

        // The stored group name replaces any name passed by the caller.
        groupNameText = msgGroup.getName();
        groupName.setText(groupNameText);
        // The user's nickname in this group comes from the member table.
        nickName = groupMemberDaoAdapter.getUserNickName(toId, getLoginedUser().getUserId());
        // 群昵称显示本人名
        if (Validators.isEmpty(nickName)) {
            nickName = getLoginedUser().getNickName();
        }
        grougNickNameTv.setText(nickName);
        // adminFirstSort needs adminId from above to move the admin to the front.
        etohUsers = adminFirstSort();

        title.setText("群信息（" + etohUsers.size() + "人）");
        // The switch is only turned on here. When no contact entry exists it keeps its current
        // state.
        if (DBManager.getMsgGroupAddedDaoAdapter().getSingle(getLoginedUser().getUserId(), toId) != null) {
            checkBoxIsSaveToTel.setChecked(true);
        }

        // 显示退出按钮
        exitBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the display list from the member ids stored for the group, in stored order, with the
     * admin moved to the front. Ids without a local user row are skipped. Example: u1,u2,u3 with
     * admin u2 give u2,u1,u3. It clears etohUsers and allUserMap first and returns a new list for
     * the caller to assign.
     */
    private ArrayList<EtohUser> adminFirstSort() {
        etohUsers.clear();
        allUserMap.clear();

        ArrayList<EtohUser> users = new ArrayList<EtohUser>();

        ArrayList<String> groupMemberUserIds = groupMemberDaoAdapter.getMemberUserIds(toId);
        // Looks up all member rows in one call, keyed by user id.
        allUserMap = userDaoAdapter.getEtohUsers(groupMemberUserIds.toArray(new String[groupMemberUserIds.size()]));
        EtohUser adminUser = null;
        if (!TextUtils.isEmpty(adminId) && allUserMap.containsKey(adminId)) {
            adminUser = allUserMap.get(adminId);
            // Removing the admin from the map keeps the loop from adding it a second time.
            allUserMap.remove(adminId);
        }
        for (String memberUserId : groupMemberUserIds) {
            if (allUserMap.get(memberUserId) != null) {
                users.add(allUserMap.get(memberUserId));
            }
        }
        // 群主置顶
        if (adminUser != null) {
            // Added last but inserted at index 0, so the admin heads the list.
            users.add(0, adminUser);
        }

        return users;
    }

    // 显示群主在转让提示，进去页面
    private void showTipChangAdminDialog() {
        // The transfer button opens ChooseCircleMemberActivity in admin-transfer mode, flagged as
        // a chat group transfer followed by exit. Cancel only closes the dialog.
        CommonDialogUtils.show(this, "请先转让群主后再退出", null, "转让群主", new CommonDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View arg0, DialogInterface dialog, int arg2) {
                Intent intent = new Intent(ChatSettingActivity.this, ChooseCircleMemberActivity.class);
                intent.putExtra("circleId", toId);
                intent.putExtra("adminId", getLoginedUser().getUserId());
                // 转让群主
                intent.putExtra("isChangeAdmin", true);
                // 群聊转让群主标记
                intent.putExtra("isChatGroupChangeAdmin", true);
                // 转让群主后再退出
                intent.putExtra("isChatExitToChangeAdmin", true);
                startActivity(intent);
                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View arg0, DialogInterface dialog, int arg2) {
                dialog.dismiss();
            }
        }, "", null);
    }

    // 显示新版页面
    private void showVersionPage(MsgGroup msgGroup) {
        // 0 旧版本， 1 新版
        chatGroupVersionTag = msgGroup.getIsHigher();
        // === 新版===
        if (chatGroupVersionTag == 1) {
            // 旧版群聊区域隐藏
            oldVersionLinArea.setVisibility(View.GONE);

            oldVersionLinAreaBottom.setVisibility(View.GONE);
            // 新版群聊区域显示
            newVersionLinArea.setVisibility(View.VISIBLE);

            // Version 1 binds checkBox, clearBtn and grougNickNameTv to the new-layout controls
            // and version 0 to the old ones. Any other tag leaves them unassigned.
            grougNickNameTv = nvGroupNickNameTv;
            checkBox = nvSwitchBtnMsg;
            clearBtn = nvClearMsgBtn;
            // 群设置区域
            if (isAdmin) {
                // Admin-only rows are visible only in the new layout.
                nvChatGroupSettingRArea.setVisibility(View.VISIBLE);
            } else {
                nvChatGroupSettingRArea.setVisibility(View.GONE);
            }
            // 设置群简介
            briefTextShow(msgGroup);

            // 解散群
            if (isAdmin) {
                dissolutionBtn.setVisibility(View.VISIBLE);
            } else {// 不是群主，不显示按钮
                dissolutionBtn.setVisibility(View.GONE);
            }

        } else if (chatGroupVersionTag == 0) {// === 旧版本===
            // The old layout shows both old areas and hides the new one.
            oldVersionLinArea.setVisibility(View.VISIBLE);
            oldVersionLinAreaBottom.setVisibility(View.VISIBLE);
            newVersionLinArea.setVisibility(View.GONE);
            grougNickNameTv = ovGroupNickNameTv;
            checkBox = ovCheckBox;
            clearBtn = ovClearBtn;

        }
    }

    /**
     * Reads the Date header of an HTTP response and returns it in milliseconds. It returns 0 with
     * no network or on any exception, and URLConnection.getDate also gives 0 when the header is
     * absent.
     */
    private long getNetTime() {
        if (!ContextUtils.hasNetwork(this)) {
            return 0l;
        }
        long date = 0l;
        URLConnection conn = null;
        try {
            URL url = new URL("http://time.example");
            conn = url.openConnection();
            conn.connect();
            date = conn.getDate();// 读取网站日期时间
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs in finally so the connection is released even when connect or
            // getDate throws.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        return date;
    }

    /**
     * Only RESULT_OK results from the nickname editor or the brief editor change anything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 群备注名
        if (requestCode == USER_NAME_RESULT_CODE && resultCode == RESULT_OK) {
            // The new nickname replaces the field used when the editor is opened again.
            nickName = data.getStringExtra(USER_NAME_RESULT_VALUE);
            grougNickNameTv.setText(nickName);

            // 更新gridview中自己昵称显示
            View selfView = memberGridView.findViewWithTag(getLoginedUser().getUserId());
            if (selfView != null) {
                if (selfView instanceof TextView) {
                    ((TextView) selfView).setText(nickName);
                }
            }

        } else if (BRIEF_REQUEST == requestCode && resultCode == RESULT_OK) {
            // 群简介
            String briedResult = data.getStringExtra(BRIEF_RESULT_VALUE);
            // The brief is stored on the in-memory group only; the label then follows the same
            // empty-or-not rule as briefTextShow for an admin.
            if (msgGroup != null) {
                msgGroup.setSummary(briedResult);
            }
            if (TextUtils.isEmpty(briedResult)) {
                nvBriefContentTv.setText("未填写");
            } else {
                nvBriefContentTv.setText("");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPress() {
        // A back press first leaves delete mode when delete buttons are showing; the next one uses
        // the base behaviour.
        if (memberAdapter != null && memberAdapter.isShowDelete()) {
            memberAdapter.notifyDataSetChanged(false);
        } else {
            super.onBackPress();
        }
    }

    /**
     * Only an admin with no brief sees the not-filled placeholder; every other case shows an empty
     * label.
     */
    private void briefTextShow(MsgGroup msgGroup) {
        if (isAdmin) {
            if (TextUtils.isEmpty(msgGroup.getSummary())) {
                nvBriefContentTv.setText("未填写");
            } else {
                nvBriefContentTv.setText("");
            }
        } else {
            nvBriefContentTv.setText("");
        }
    }

    /**
     * 发送群信息请求
     *
     * @param msgGroup
     */
    private void reqeuestGroupDetail(MsgGroup msgGroup) {
        // 发送更新群信息请求
        Intent updateGroupIntent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
        // Broadcasts on MSG_CLIENT_SERVICE_BROADCAST with type 1, asking for fresh details of this
        // group. Without a group object it sends a stub that carries only the id.
        if (msgGroup == null) {
            MsgGroup msgGroup2 = new MsgGroup();
            msgGroup2.setId(toId);
            updateGroupIntent.putExtra("msgGroup", msgGroup2);
        } else {
            updateGroupIntent.putExtra("msgGroup", msgGroup);
        }
        updateGroupIntent.putExtra("broadcast.type", 1);
        sendBroadcast(updateGroupIntent);
    }

    /**
     * Reports the contact-list choice to the server. With isShowTip, success also writes or
     * deletes the local entry and shows a toast, and failure flips the switch back. Without it, as
     * in exit and dissolve, results are ignored.
     */
    private void addGroupToTel(final boolean isAdd, final boolean isShowTip) {
        BaseHttpTask asyncTask = new BaseHttpTask(this, false);

        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                if (isShowTip) {
                    if (isAdd) {
                        // Prefers the stored group for the avatar and falls back to the in-memory
                        // group.
                        MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(toId,
                                getLoginedUser().getUserId());
                        if (msgGroup == null) {
                            msgGroup = ChatSettingActivity.this.msgGroup;
                        }
                        MsgGroupAdded msgGroupAdded = new MsgGroupAdded(getLoginedUser().getUserId(), toId,
                                groupNameText, msgGroup.getAvatarUrl(), System.currentTimeMillis());
                        DBManager.getMsgGroupAddedDaoAdapter().addOrModify(msgGroupAdded);
                        ToastUtils.displayTextShort(ChatSettingActivity.this, "已保存至通讯录");
                    } else {
                        DBManager.getMsgGroupAddedDaoAdapter()
                                .deleteSingle(getLoginedUser().getUserId(), toId);
                        ToastUtils.displayTextShort(ChatSettingActivity.this, "已从通讯录移出");
                    }
                }
            }
        });

        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (isShowTip) {
                    // With the flag set, the change listener returns before sending a request for
                    // this revert.
                    isRevertingSaveToTel = true;
                    checkBoxIsSaveToTel.setChecked(!isAdd);
                    isRevertingSaveToTel = false;
                    ToastUtils.displayTextShort(ChatSettingActivity.this, "修改失败");
                }
            }
        });

        Params baseParams = new Params(getLoginedUser().getTicket());

        String userSyncUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params urlParams = new Params(userSyncUrl);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        paramMap.put("groupId", toId);
        // The server receives 1 to add the group to contacts and 0 to remove it.
        paramMap.put("isAdd", isAdd ? "1" : "0");
        Params params = new Params(paramMap);

        asyncTask.execute(baseParams, urlParams, params);
    }

    /**
     * Unregisters the four receivers from initReceiver and drops their references before the base
     * class tears down.
     */
    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, changeAdminReceiver);
        ReceiverUtils.unregisterReceiver(this, groupPortraitUpload);
        ReceiverUtils.unregisterReceiver(this, groupNameChangeCast);
        ReceiverUtils.unregisterReceiver(this, groupOtherReceiver);
        LogUtils.debug("zhouf", "删人广播销毁");

        groupPortraitUpload = null;
        changeAdminReceiver = null;
        groupNameChangeCast = null;
        groupOtherReceiver = null;
        super.onDestroy();
    }

}
