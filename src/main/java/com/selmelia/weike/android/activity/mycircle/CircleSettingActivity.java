/*
 * Shows and edits the settings of either a circle or a chat group in one screen; the boolean
 * IS_CHAT_GROUP_SETTING extra picks the mode. onCreate reads the intent and the local DAOs, then
 * sets the title, registers two receivers, lays out the rows for the chosen mode and wires their
 * click handlers, in that order. Counts and the audit level are kept in fields, so broadcasts from
 * child screens and server replies can refresh the tips. Each server call is a BaseHttpTask with
 * success, fail and data callbacks. Local tables are changed only in the success callback, after
 * the server accepts a change.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.chat.NameChangeActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleInfoDao;
import com.selmelia.weike.android.db.CircleMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.CircleInfo;
import com.selmelia.weike.android.entity.CircleMember;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleSettingActivity extends BaseActivity
{
    /**
     * Intent extra keys and the type values a WRITE_TOPIC_NUMBER_CHANGE broadcast carries under
     * TYPE to say which count changed.
     */
    public static final String IS_CHAT_GROUP_SETTING = "is_chat_group_setting";
    public static final String MSG_GROUP = "msg_group";
    public static final String TYPE = "type";
    public static final int TYPE_WRITE_TOPIC = 0;
    public static final int TYPE_GROUP_TALK = 1;

    public static final String TAG = "CircleSettingActivity";
    /** 栏目标题 */
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    /** 标题左边返回按钮 */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.need_check_area)
    private RelativeLayout checkLayout;
    @InjectView(R.id.checkValue)
    private TextView checkValueTip;
    @InjectView(R.id.new_topic)
    private RelativeLayout newTopicArea;
    @InjectView(R.id.need_check_area_desc_tv)
    private TextView nameDescTipTv;
    @InjectView(R.id.transfer_area)
    private RelativeLayout transferArea;
    @InjectView(R.id.transfer_area_des_tv)
    private TextView changeAdminTv;
    @InjectView(R.id.admin_set)
    private RelativeLayout adminSet;
    @InjectView(R.id.newTopic_checkbox)
    private CheckBox newTopic_checkbox;
    @InjectView(R.id.dissolution_circle)
    private Button dissolutionCircle;
    @InjectView(R.id.writeTopicPermission)
    private RelativeLayout writeTopicPermission;
    @InjectView(R.id.out_circle)
    private Button outCircle;
    @InjectView(R.id.permission_tip)
    private TextView permissionTip;
    @InjectView(R.id.writeTopicTip)
    private TextView writeTopicTip;
    @InjectView(R.id.tip)
    private TextView tip;
    @InjectView(R.id.writeTopicPermissionTipDesc)
    private TextView permissionTipDescTv;
    @InjectView(R.id.chatForbiddenTip)
    private TextView chatForbiddenTip;
    @InjectView(R.id.chatForbiddenArea)
    private RelativeLayout chatForbiddenArea;

    /**
     * Audit-level picker; only built in circle mode when the current user is the admin, otherwise
     * it stays null.
     */
    private Dialog dialog;
    /**
     * Circle admin id from the intent; never set in chat mode, where the transfer screen gets the
     * current user's id instead.
     */
    private String adminId;
    /**
     * Chat group name shown in the name row and passed on to the rename screen; kept in step with
     * rename broadcasts.
     */
    private String chatName;
    private String circleId;
    /**
     * Join audit level: 0 means no review, 1 means the owner reviews, 2 means nobody may join. The
     * default 1 matches the default read in initData.
     */
    private int auditEnable = 1;
    /**
     * Number of members other than the current user who may post; zero or less makes the tip show
     * owner-only.
     */
    private int writeTopicNumber = 0;
    private int chatForbiddenNum = 0;

    /**
     * Both receivers are registered in iniBroadCast and unregistered in onDestroy.
     */
    private BroadcastReceiver writeTopicNumberCast;
    private BroadcastReceiver groupNameChangeCast;

    private CircleInfoDao circleInfoDao = DBManager.getCircleInfoDao();
    private CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();
    private MsgGroupMemberDaoAdapter msgGroupMemberDao = DBManager.getMsgGroupMemberDaoAdapter();

    /**
     * Chosen once in initData; every later branch between group and circle behaviour reads this
     * flag.
     */
    private boolean isChatSetting = false;

    /**
     * Group passed by the caller; read only in chat mode, and the layout, rename, mute and
     * transfer code all use its id.
     */
    private MsgGroup msgGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_setting);
        // initData must run first, because initTitle and initView branch on isChatSetting, and
        // initView also needs adminId and msgGroup.
        initData();
        initTitle();
        iniBroadCast();
        initView();
        initEvent();
    }

    /**
     * Fills the mode, ids and counts from the intent and local tables, shows the cached counts at
     * once, then asks the server for fresh member data.
     */
    private void initData()
    {
        Intent intent = getIntent();
        if (intent.hasExtra(CircleSettingActivity.IS_CHAT_GROUP_SETTING))
        {
            isChatSetting = intent.getBooleanExtra(CircleSettingActivity.IS_CHAT_GROUP_SETTING, false);
        }
        // In chat mode, adminId and auditEnable are not read and keep their defaults.
        if (isChatSetting)
        {
            if (intent.hasExtra(CircleSettingActivity.MSG_GROUP))
            {
                msgGroup = (MsgGroup) intent.getSerializableExtra(CircleSettingActivity.MSG_GROUP);
            }
        }
        else
        {
            adminId = intent.getStringExtra("adminId");
            auditEnable = intent.getIntExtra("auditEnable", 1);
        }
        // circleId is read in both modes; in chat mode it keys the local member and mute-count
        // lookups.
        circleId = intent.getStringExtra("circleId");
        writeTopicNumber = circleMemberDao.findCanWriteTopicNum(circleId);
        // Example: if the local table says 3 members may post, the tip shows 2, since the current
        // user is not counted. A count of 0 gives -1, which the tip shows as owner-only.
        writeTopicNumber--;//去掉userId
        setTopicPermissionTip(writeTopicNumber);
        if (isChatSetting)
        {
            chatForbiddenNum = msgGroupMemberDao.getChatForbiddenNum(circleId);
            setGroupTalkPermissionTip(chatForbiddenNum);
        }
        // Sent before the views are set up; the success callback later updates the same tip again.
        getServerPermission();
    }

    private void initTitle()
    {
        title.setText(isChatSetting ? "群设置" : "圈子设置");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void iniBroadCast()
    {
        // Handles counts sent back by the permission chooser. The value is shown as given, without
        // the minus one used when counting locally.
        writeTopicNumberCast = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    // A broadcast with no TYPE is taken as a topic-count change. A missing
                    // newNumber becomes 0, which shows the owner-only or no-one-muted tip.
                    int type = intent.getIntExtra(CircleSettingActivity.TYPE, TYPE_WRITE_TOPIC);
                    if (type == TYPE_WRITE_TOPIC)
                    {
                        //发话题权限
                        writeTopicNumber = intent.getIntExtra("newNumber", 0);
                        setTopicPermissionTip(writeTopicNumber);
                    }
                    else if (type == TYPE_GROUP_TALK)
                    {
                        //禁言权限
                        chatForbiddenNum = intent.getIntExtra("newNumber", 0);
                        setGroupTalkPermissionTip(chatForbiddenNum);
                    }
                }
            }
        };

        // Keeps chatName current, so reopening the rename screen passes the latest name; a null or
        // empty name is stored as "".
        groupNameChangeCast = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                String name = intent.getStringExtra("name_update");
                LogUtils.debug(TAG, "群设置收到群名称变更通知name：" + name);
                name = Validators.isEmpty(name) ? "" : name;
                chatName = name;
                checkValueTip.setText(chatName);
            }
        };
        // Receivers are registered before the views are built, so updates sent while this screen
        // is up are applied.
        registerReceiver(writeTopicNumberCast, new IntentFilter(Constants.WRITE_TOPIC_NUMBER_CHANGE));
        registerReceiver(groupNameChangeCast, new IntentFilter(Constants.CHAT_GROUP_NAME_UPDATE));
    }

    private void initView()
    {
        if (isChatSetting)
        {
            initChatGroupSettingDetail();
        }
        else
        {
            initCircleDetail();
        }
    }

    /**
     * Chat mode hides the topic notice row, the explanatory tip and both leave and disband
     * buttons, and shows the mute row. msgGroup must have been supplied, since its name is read
     * here.
     */
    private void initChatGroupSettingDetail()
    {
        newTopicArea.setVisibility(View.GONE);
        adminSet.setVisibility(View.VISIBLE);
        tip.setVisibility(View.GONE);
        chatForbiddenArea.setVisibility(View.VISIBLE);
        dissolutionCircle.setVisibility(View.GONE);
        outCircle.setVisibility(View.GONE);

        writeTopicTip.setText("选择哪些成员可以发群动态以及群内禁言");
        nameDescTipTv.setText("群名称");
        // The name is trimmed for display; a null or empty name shows as an empty row.
        chatName = TextUtils.isEmpty(msgGroup.getName()) ? "" : msgGroup.getName().trim();
        checkValueTip.setText(chatName);
        permissionTipDescTv.setText("群动态发布权限");
        changeAdminTv.setText("转让群主");
    }

    /**
     * Circle mode loads the new-topic notice switch and then shows admin-only controls when the
     * current user's id equals adminId. Other members only see the leave button.
     */
    private void initCircleDetail()
    {
        getSettingTopic();
        newTopicArea.setVisibility(View.VISIBLE);
        if (getLoginedUser().getUserId().equals(adminId))
        {
            adminSet.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
            chatForbiddenArea.setVisibility(View.GONE);
            dissolutionCircle.setVisibility(View.VISIBLE);
            outCircle.setVisibility(View.GONE);

            // The picker is built only on this admin path, so for other members the name row's
            // click finds dialog null and does nothing.
            initPopWindow();
            nameDescTipTv.setText("需要审核");
            setAuditTip();
            writeTopicTip.setText("选择哪些成员可以发话题");
            permissionTipDescTv.setText("话题发表权限");
            changeAdminTv.setText("转让圈子管理权");
        }
        else
        {
            adminSet.setVisibility(View.GONE);
            dissolutionCircle.setVisibility(View.GONE);
            outCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches click handlers to every editable row and button. Each uses NoDoubleClickListener,
     * and which ids are sent depends on the mode.
     */
    private void initEvent()
    {
        newTopic_checkbox.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // The new state is saved in the tag before the request, so a failed request can
                // restore the previous state from it.
                boolean ischeck = ((CheckBox) v).isChecked();
                newTopic_checkbox.setTag(ischeck);
                if (ischeck)
                {
                    // The server takes the notice switch as the string "1" for on and "0" for off.
                    setTopicNotice("1", true);
                }
                else
                {
                    setTopicNotice("0", false);
                }
            }
        });
        checkLayout.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // In chat mode the row opens the rename screen; in circle mode it opens the audit
                // picker, if one exists.
                if (isChatSetting)
                {
                    Intent intent = new Intent(CircleSettingActivity.this, NameChangeActivity.class);
                    intent.putExtra("param_toid", msgGroup.getId());
                    intent.putExtra("param_toname", chatName);
                    startActivity(intent);
                }
                else
                {
                    if (dialog != null)
                    {
                        dialog.show();
                    }
                }
            }
        });

        writeTopicPermission.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent(CircleSettingActivity.this, WritePermissionChooseActivity.class);
                // The chooser's param.type selects the list it edits: 0 for circle topic posting,
                // 1 for group post permission, and 2, sent from the mute row, for muting.
                if (isChatSetting)
                {
                    intent.putExtra("circleId", msgGroup.getId());
                    intent.putExtra("param.type", 1);
                }
                else
                {
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("param.type", 0);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            }
        });

        // The mute row is only shown in chat mode, so msgGroup is set whenever this runs.
        chatForbiddenArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent(CircleSettingActivity.this, WritePermissionChooseActivity.class);
                intent.putExtra("circleId", msgGroup.getId());
                intent.putExtra("param.type", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            }
        });

        transferArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // Both modes open the member picker with isChangeAdmin set; chat mode also sets
                // isChatGroupChangeAdmin and uses the current user as admin.
                Intent intent = new Intent(CircleSettingActivity.this, ChooseCircleMemberActivity.class);
                if (isChatSetting)
                {
                    intent.putExtra("circleId", msgGroup.getId());
                    intent.putExtra("adminId", getLoginedUser().getUserId());
                    intent.putExtra("isChatGroupChangeAdmin", true);
                }
                else
                {
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("adminId", adminId);
                }
                intent.putExtra("isChangeAdmin", true);
                startActivity(intent);
            }
        });
        dissolutionCircle.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                CommonDialogUtils.show(CircleSettingActivity.this, "确定要解散圈子吗？", null, "确定",
                        new CommonDialogUtils.OkOnclickListner()
                {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which)
                    {
                        // The request is sent first and the dialog is closed at once; the result
                        // arrives later in disbandCircle's callbacks.
                        disbandCircle();
                        dialog.dismiss();
                    }
                }, "取消", new CommonDialogUtils.CancelOnclickListner()
                {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, "", null);

            }
        });
        outCircle.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                CommonDialogUtils.show(CircleSettingActivity.this, "确定要退出圈子吗？", null, "确定",
                        new CommonDialogUtils.OkOnclickListner()
                {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which)
                    {
                        // The cached circle is passed, so the member count written on success is
                        // its count less this member; with no cached circle there is no row to
                        // update.
                        CircleInfo cached = circleInfoDao.findCircleDetailById(circleId, getLoginedUser().getUserId());
                        memberOut(cached == null ? new CircleInfo() : cached);
                        dialog.dismiss();
                    }
                }, "取消", new CommonDialogUtils.CancelOnclickListner()
                {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, "", null);
            }
        });
    }

    /**
     * Fetches the circle member list from /circle/member.json. The data callback turns the JSON
     * into CircleMember entities with the member DAO, and the success callback reads that list
     * back. A null list leaves the tip unchanged.
     */
    private void getServerPermission()
    {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results)
            {
                List<CircleMember> entities = (List<CircleMember>) results.getObject();
                if (entities != null)
                {
                    // The count is taken again from the local table rather than from the returned
                    // list, and one is taken off for the current user as in initData.
                    writeTopicNumber = circleMemberDao.findCanWriteTopicNum(circleId);
                    writeTopicNumber--;//去掉userId
                    setTopicPermissionTip(writeTopicNumber);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results results)
            {
                // Server error messages are shown only when not empty; nothing else changes on
                // failure.
                if (!Validators.isEmpty(results.getMessage()))
                {
                    ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                List<CircleMember> entities = JsonEntityUtils.getCircleMemberList(object, circleId, circleMemberDao,
                        getLoginedUser().getUserId());
                return entities;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();

        // The updatestamp of the first stored member is sent, or 0 when there are no stored
        // members. Chat mode always sends "0".
        List<CircleMember> members = circleMemberDao.findMemberListById(circleId);
        long updateTimeValue = 0;
        if (!Validators.isEmpty(members))
        {
            updateTimeValue = members.get(0).getUpdatestamp();
        }
        p.put("updatestamp", isChatSetting ? "0" : String.valueOf(updateTimeValue));
        p.put("circleId", circleId);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    /**
     * Shows the stored new-topic notice state at once, then asks /circle/check_notice_enable.json
     * and overwrites both the stored value and the checkbox with the reply.
     */
    private void getSettingTopic()
    {
        boolean ischeck = getNoticeDB().getNoticeState("circle_new_msg" + circleId);
        newTopic_checkbox.setChecked(ischeck);
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                String enableStr = (String) results.getObject();
                // Any reply other than "1" or "0" also counts as enabled.
                boolean isEnable = true;
                if (enableStr.equals("1"))
                {
                    isEnable = true;
                }
                else if (enableStr.equals("0"))
                {
                    isEnable = false;
                }
                getNoticeDB().setBooleanValue("circle_new_msg" + circleId, isEnable);
                newTopic_checkbox.setChecked(isEnable);
            }
        });
        // On failure the locally stored state stays on screen.
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results results)
            {
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                return JsonEntityUtils.getNoticeEnable(object);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // URL
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/check_notice_enable.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", getLoginedUser().getUserId());
        p.put("circleId", circleId);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    /**
     * Sends the notice switch to the server. Only on success is the local flag, keyed
     * "circle_new_msg" plus circleId, set to match.
     */
    private void setTopicNotice(String noticeType, final boolean isSelect)
    {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                getNoticeDB().setBooleanValue("circle_new_msg" + circleId, isSelect);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results results)
            {
                // Reverts the checkbox to the opposite of the tag. Example: the user ticks it, the
                // tag is true, the request fails, and the box is unticked again.
                newTopic_checkbox.setChecked(!((Boolean) newTopic_checkbox.getTag()));
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                return object;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // URL
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/notice_setting.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", getLoginedUser().getUserId());
        p.put("circleId", circleId);
        p.put("noticeSwitch", noticeType);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    /**
     * Maps auditEnable to its tip text; values outside 0 to 2 leave the text as it was.
     */
    public void setAuditTip()
    {
        switch (auditEnable)
        {
        case 0:
            checkValueTip.setText("无需圈主审核");
            break;
        case 1:
            checkValueTip.setText("需要圈主审核");
            break;
        case 2:
            checkValueTip.setText("拒绝任何人加入");
        default:
            break;
        }
    }

    /**
     * The argument is a member count, not a type. Zero or negative shows the owner-only text,
     * otherwise the count, for example 2 gives the two-member text; the wording follows the mode.
     */
    private void setTopicPermissionTip(int type)
    {
        if (isChatSetting)
        {
            //群动态权限
            if (type <= 0)
            {
                permissionTip.setText("仅允许群主发动态");
            }
            else
            {
                permissionTip.setText("允许" + type + "人发动态");
            }
        }
        else
        {
            //圈子话题权限
            if (type <= 0)
            {
                permissionTip.setText("仅允许圈主发话题");
            }
            else
            {
                permissionTip.setText("允许" + type + "人发话题");
            }
        }
    }

    /**
     * Takes the number of muted group members; zero or negative shows the no-one-muted text.
     */
    private void setGroupTalkPermissionTip(int type)
    {
        //群聊禁言
        if (type <= 0)
        {
            chatForbiddenTip.setText("无人员禁言");
        }
        else
        {
            chatForbiddenTip.setText(type + "人被禁言");
        }
    }

    /**
     * Builds the audit picker. Its listeners match the labels by position: entry 0 (owner review)
     * sends 1, entry 1 (no review) sends 0, entry 2 (refuse all) sends 2. These match the codes in
     * setAuditTip.
     */
    public void initPopWindow()
    {
        List<PopupWindowUtils.OnPopupItemClick> clickArray = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clickArray.add(new PopupWindowUtils.OnPopupItemClick()
        {

            @Override
            public void onClick()
            {
                changeFlag(1);
            }
        });
        clickArray.add(new PopupWindowUtils.OnPopupItemClick()
        {

            @Override
            public void onClick()
            {
                changeFlag(0);
            }
        });
        clickArray.add(new PopupWindowUtils.OnPopupItemClick()
        {

            @Override
            public void onClick()
            {
                changeFlag(2);
            }
        });

        dialog = PopupWindowUtils.show(CircleSettingActivity.this,
                new String[] { "需要圈主审核", "无需圈主审核", "拒绝任何人加入" }, clickArray, "", null, true);
    }

    /**
     * Leaves the circle on the server. On success the local state is updated in order: the current
     * user's member row is removed, the cached member count goes down by one, the membership flag
     * is cleared and the "hasQuit" flag is set. It then sends the same broadcast as disbanding,
     * opens the circle list and closes this screen. Example: a cached count of 12 becomes 11.
     */
    private void memberOut(final CircleInfo circle)
    {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
                circleMemberDao.removeMemberByIds(circleId, getLoginedUser().getUserId());
                circleInfoDao.updateMemberNum(circle.getMemberNum() - 1, circleId);
                circleInfoDao.modifyIn(0, circleId, getLoginedUser().getUserId());
                // Saves the quit in the notice store, keyed by circleId, next to the notice switch
                // flags.
                getNoticeDB().setBooleanValue("hasQuit" + circleId, true);
                Intent intent = new Intent(Constants.DISBAND_CIRCLE_BROADCAST);
                intent.putExtra("circleId", circleId);
                CircleSettingActivity.this.sendBroadcast(intent);
                Intent i = new Intent(CircleSettingActivity.this, MyCircleListActivity.class);
                startActivity(i);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                return object;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // URL
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_out.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", getLoginedUser().getUserId());
        p.put("circleId", circleId);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    /**
     * Sends the chosen audit code to the server. Only on success does it update the field, the
     * stored circle and the tip, then send MODIFY_SETTING_BROADCAST. On failure the old level and
     * tip remain.
     */
    private void changeFlag(final int flag)
    {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
                auditEnable = flag;
                circleInfoDao.modifyAuditEnable(flag, circleId);
                setAuditTip();
                Intent intent = new Intent(Constants.MODIFY_SETTING_BROADCAST);
                CircleSettingActivity.this.sendBroadcast(intent);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                return object;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // URL
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/audit_setting.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();
        // The code goes out as its decimal string, for example "2" for refusing all joins.
        p.put("auditEnable", String.valueOf(flag));
        p.put("circleId", circleId);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    /**
     * Disbands the circle on the server. On success it deletes every local member row and the
     * circle's cached detail, tells listeners by sending circleId with DISBAND_CIRCLE_BROADCAST,
     * then opens the circle list and finishes.
     */
    private void disbandCircle()
    {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
                // Members are removed before the circle detail; both use the same circleId.
                circleMemberDao.removeAllMemberById(circleId);
                circleInfoDao.removeDetailById(circleId);
                Intent intent = new Intent(Constants.DISBAND_CIRCLE_BROADCAST);
                intent.putExtra("circleId", circleId);
                CircleSettingActivity.this.sendBroadcast(intent);
                Intent i = new Intent(CircleSettingActivity.this, MyCircleListActivity.class);
                startActivity(i);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {
                return object;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // URL
        String urlStr = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/disband.json";
        Params urlParams = new Params(urlStr);
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", getLoginedUser().getUserId());
        p.put("circleId", circleId);
        Params bodys = new Params(p);
        task.execute(params, urlParams, bodys);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both receivers are unregistered here; the null checks cover a receiver field that was
        // never assigned.
        if (writeTopicNumberCast != null)
        {
            unregisterReceiver(writeTopicNumberCast);
        }
        if (groupNameChangeCast != null)
        {
            unregisterReceiver(groupNameChangeCast);
        }
    }
}
