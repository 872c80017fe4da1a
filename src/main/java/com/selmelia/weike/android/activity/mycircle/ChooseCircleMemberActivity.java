/*
 * Shows the members of a circle or chat group. The user can pick one member to take over as admin,
 * or, as the circle admin, add and remove members. onCreate reads intent extras into the mode
 * flags. initList then fills memberList in one of two ways: from local chat-group members filtered
 * to teachers for a group handover, or from the local circle table followed by a server refresh.
 * Loaded members pass through initLocalList, which sets show names, sorts the list and moves the
 * admin to index 0. The shared memberList, changeAdminList, removeMemberList and selectMap feed
 * MemberAdapter and onItemClick and rely on that admin-first order. Circle handover, member
 * loading and removal use BaseHttpTask requests, while group handover and the later group exit go
 * over the socket on a background thread.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.CircleInfoDao;
import com.selmelia.weike.android.db.CircleListDao;
import com.selmelia.weike.android.db.CircleMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.CircleMember;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.UserOwnerTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.PingYinUtil;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.GroupMasterChange;
import net.quatenex.weixinserver.message.httptype.resp.GroupMasterChangeResp;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Serves as the row click listener for both modes: the handover list and the circle member list
 * with its delete mode.
 */
public class ChooseCircleMemberActivity extends SocketServiceActivity implements AdapterView.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * 是否为转让管理员（圈主或群主）界面
     */
    public static final String IS_CHANGE_ADMIN = "isChangeAdmin";

    /**
     * 是否为群组转让群主，否则为圈子转让圈主
     */
    public static final String CHAT_GROUP_CHANGE_ADMIN = "isChatGroupChangeAdmin";

    /**
     * 是否为退出群聊前转让群主
     */
    public final static String IS_CHAT_EXIT_TO_CHANGE_ADMIN = "isChatExitToChangeAdmin";

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtnIv;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.memberListView)
    private ListView memberListView;

    @InjectView(R.id.removeArea)
    private RelativeLayout removeArea;

    @InjectView(R.id.removeBtn)
    private Button removeBtn;

    @InjectView(R.id.removeLine)
    private View removeLine;

    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @InjectView(R.id.shadeLayer)
    private RelativeLayout shadeLayer;

    @InjectView(R.id.shadeLayerOkIv)
    private ImageView shadeLayerOkIv;

    private BroadcastReceiver realNameChangeReceiver;
    private BroadcastReceiver addMemberReceiver;

    /**
     * The three circle DAOs are fetched from DBManager once when the activity is constructed, and
     * every load, save and removal in this screen goes through them.
     */
    private CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();
    private CircleInfoDao circleInfoDao = DBManager.getCircleInfoDao();
    private CircleListDao circleListDao = DBManager.getCircleListDao();
    private MemberAdapter memberAdapter;

    /**
     * Full member list, admin first after initLocalList. initList replaces the reference, while
     * getMemberList and removeMemberSuccess clear and refill the same object, so the adapter must
     * be pointed at it again after a replacement.
     */
    private List<CircleMember> memberList = new ArrayList<CircleMember>();
    /**
     * Copy of memberList without its first entry, built when delete mode starts. In delete mode,
     * row positions index into this list in both getView and onItemClick, so both must see the
     * same list.
     */
    private List<CircleMember> removeMemberList;
    /**
     * memberList without its first entry, shown while choosing a new admin. onItemClick reads it
     * by row position, so it must match the list the adapter was built with.
     */
    private List<CircleMember> changeAdminList = new ArrayList<CircleMember>();

    private String circleId;// 圈子ID或者群ID
    private String adminId;// 圈主或者群主的ID
    /**
     * The entry at index 0 when the circle view is built. removeMemberSuccess puts it back at the
     * front because removeMemberList never contains it.
     */
    private CircleMember adminMember;
    private boolean isChangeAdmin = false;
    private boolean isChatGroupChangeAdmin = false;
    private boolean isChatExitChangeAdmin = false;
    /**
     * True from the moment the remove menu item is chosen until cancel or a successful removal.
     * While true, the adapter draws checkbox rows from removeMemberList and onItemClick toggles
     * selections.
     */
    private boolean isDeleting = false;
    /**
     * Members ticked for removal, mapped to their user IDs. The values form the comma-separated
     * memberId request field, and the map size appears on the remove button.
     */
    private Map<CircleMember, String> selectMap = new HashMap<CircleMember, String>();

    /**
     * Menu dialog built once in initMorePopWindow. Only the admin's right-hand title button opens
     * it.
     */
    private Dialog popWindow;

    /**
     * Preference key for the first-visit guide overlay. It is built during construction from the
     * logged-in user's ID, so each user has a separate flag.
     */
    private final String IS_FIRST = PreferenceConstants.getIsFirstToCircleMemberList(getLoginedUser().getUserId());

    private MsgGroupMemberDaoAdapter groupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    private MsgGroupDaoAdapter groupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    private EtohUserDaoAdapter userDaoAdapter = DBManager.getEtohUserDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_member_list);
        // Image shown inside the empty view when the list has no rows.
        noticeImage.setBackgroundResource(R.drawable.not_available_member);
        // When a remark name changes elsewhere, the first member with that user ID gets the new
        // show name and the list redraws. The list is not re-sorted, so the row keeps its old
        // position.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String rosterId, String chatRemarkName) {
                for (CircleMember member : memberList) {
                    if (rosterId.equals(member.getUserId())) {
                        member.setShowName(chatRemarkName);
                        memberAdapter.notifyDataSetChanged(memberList);
                        break;
                    }
                }
            }
        });
        // Order matters. initData must set circleId, adminId and the mode flags that everything
        // after it reads. initMorePopWindow runs before initList so the menu exists by the time
        // popButtonSet makes the title button open it.
        initData();
        initView();
        initMorePopWindow();
        initReceiver();
        initList();
    }

    private void initData() {
        // Missing extras leave circleId and adminId null and all three mode flags false. That
        // combination selects the plain circle-member view.
        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra("circleId");
            adminId = intent.getStringExtra("adminId");
            isChangeAdmin = intent.getBooleanExtra(IS_CHANGE_ADMIN, false);
            isChatGroupChangeAdmin = intent.getBooleanExtra(CHAT_GROUP_CHANGE_ADMIN, false);
            isChatExitChangeAdmin = intent.getBooleanExtra(IS_CHAT_EXIT_TO_CHANGE_ADMIN, false);
        }
    }

    private void initView() {
        initTitle();
        initEvent();
    }

    private void initTitle() {
        // The menu icon is taken from the current skin so it follows theme changes.
        rightBtnIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {
        // The empty listener makes the guide overlay consume taps, so rows and buttons underneath
        // cannot be pressed while it is visible.
        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The remove button is only enabled by setRemoveButtonSelected, which requires at least
        // one ticked member.
        removeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMember();
            }
        });
        // Dismissing the guide stores false under IS_FIRST, so setShadeLayer keeps the overlay
        // hidden on later visits by the same user.
        shadeLayerOkIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPreferenceModel().saveSystemProperties(IS_FIRST, false, Types.BOOLEAN);
                shadeLayer.setVisibility(View.GONE);
            }
        });
    }

    private void setShadeLayer() {
        // The default of true makes the overlay appear on every visit until the user has dismissed
        // it once.
        if ((Boolean) getPreferenceModel().getSystemProperties(IS_FIRST, true, Types.BOOLEAN)) {
            shadeLayer.setVisibility(View.VISIBLE);
        } else {
            shadeLayer.setVisibility(View.GONE);
        }
    }

    private void initReceiver() {
        realNameChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras become empty strings, and the empty check below then drops the
                // broadcast without touching the list.
                String targetId = intent.hasExtra("targetId") ? intent.getStringExtra("targetId") : "";
                String realName = intent.hasExtra("realName") ? intent.getStringExtra("realName") : "";

                if (Validators.isEmpty(targetId) || Validators.isEmpty(realName)) {
                    return;
                }

                // Only the first member with a matching user ID and a different real name is
                // updated. The new name is written to the circle member table for this circle, and
                // the show name is recomputed through RemarkNameUtil from the new real name before
                // the list redraws.
                for (CircleMember circle : memberList) {
                    if (targetId.equals(circle.getUserId()) && !realName.equals(circle.getRealName())) {
                        circle.setRealName(realName);
                        circleMemberDao.modifyRealName(circleId, targetId, realName);
                        circle.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circle.getUserId(), circle.getRealName()));
                        memberAdapter.notifyDataSetChanged(memberList);
                        return;
                    }
                }
            }

        };
        registerReceiver(realNameChangeReceiver, new IntentFilter(Constants.CIRCLE_REALNAME_CHANGE));

        addMemberReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast extras are not read. The reload from the server is posted on the
                // main handler one second after the broadcast arrives.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getMemberList();
                    }
                }, 1000);

            }
        };
        registerReceiver(addMemberReceiver, new IntentFilter(Constants.CIRCLE_ADDMEMBER_CHANGE));

    }

    private void initList() {
        // 群组转让群主时，从本地群成员中挑选教师
        if (isChangeAdmin && isChatGroupChangeAdmin) {
            // Runs off the main thread because it reads several tables and may query the server
            // for users that are not stored locally.
            ThreadUtils.schedule(new Runnable() {

                @Override
                public void run() {
                    final List<CircleMember> teachers = new ArrayList<CircleMember>();
                    List<MsgGroupMember> groupMembers = groupMemberDaoAdapter.getGroupMembers(circleId);
                    List<String> userIds = groupMemberDaoAdapter.getMemberUserIds(circleId);
                    // Starts from all member IDs and subtracts those already stored, leaving only
                    // IDs that need a server lookup. For example, members u1, u2 and u3 with only
                    // u2 stored leave u1 and u3 to query. An empty remainder skips the request.
                    List<String> unExistsUserIds = new ArrayList<String>(userIds);

                    unExistsUserIds.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(unExistsUserIds));
                    if (!Validators.isEmpty(unExistsUserIds)) {
                        List<EtohUser> etohUser = SzxyHttpUtils.queryUsers(getLoginedUser(), unExistsUserIds.toArray(new String[unExistsUserIds.size()]));
                        userDaoAdapter.addOrModifyEtohUsers(etohUser);
                    }
                    // The lookup map covers every member. Members with no stored user, or whose
                    // owner type is not the teacher value, are left out, so only teachers can be
                    // chosen as the new group owner.
                    Map<String, EtohUser> etohUsers = userDaoAdapter.getEtohUsers(userIds.toArray(new String[userIds.size()]));
                    for (MsgGroupMember groupMember : groupMembers) {
                        EtohUser user = etohUsers.get(groupMember.getUserId());
                        if (user != null && (user.getOwnerType() == UserOwnerTypeEnum.TEACHER.getValue())) {
                            CircleMember circleMember = new CircleMember();
                            circleMember.setCircleId(circleId);
                            circleMember.setUserId(groupMember.getUserId());
                            circleMember.setAvatarUrl(user.getHeadIconUrl());
                            circleMember.setRealName(user.getName());
                            teachers.add(circleMember);
                        }
                    }

                    // The list swap and view set-up run on the main thread. With no teachers,
                    // initLocalList is skipped, so no title, adapter or empty view is set.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            memberList = teachers;
                            if (!Validators.isEmpty(memberList)) {
                                initLocalList();
                            }
                        }
                    });
                }
            });
        } else {
            // Shows the locally stored members at once, then getMemberList asks the server for
            // updates. getMemberList also runs when the local list is empty.
            memberList = circleMemberDao.findMemberListById(circleId);
            if (!Validators.isEmpty(memberList)) {
                initLocalList();
            }
            getMemberList();
        }

    }

    private void initLocalList() {

        // The order of these steps is needed. Show names and pinyin must exist before sorting, and
        // the admin is moved after sorting so that index 0 holds the admin. Example: sorted [A, B,
        // C, D] with C as admin becomes [C, B, A, D].
        memberList = setShowName(memberList);
        memberList = orderByShowName(memberList);
        memberList = changeList(memberList, adminId);

        // Handover mode shares this path for both circles and groups; only the title and
        // empty-view text differ.
        if (isChangeAdmin) {// 转让圈主界面方法
            if (!isChatGroupChangeAdmin) {
                title.setText("选择成员");
                noticeContent.setText("暂无成员");
            } else {
                title.setText("选择新群主");
                noticeContent.setText("暂无教师成员");
            }
            // The handover list leaves out the first entry, the current admin, so nobody can hand
            // the role to themselves when the admin was found. The menu button is hidden.
            changeAdminList = removeAdminList(memberList);
            rightBtnArea.setVisibility(View.GONE);
            memberAdapter = new MemberAdapter(this, changeAdminList);
            memberListView.setAdapter(memberAdapter);
            memberListView.setEmptyView(emptyView);
            memberListView.setOnItemClickListener(this);
        } else {// 初始化圈子成员界面方法
            // The member count, admin included, is returned to the caller each time the list is
            // built or rebuilt here.
            Intent data = new Intent();
            data.putExtra("memberNum", memberList.size());
            setResult(RESULT_OK, data);
            initCircleMember();
        }
    }

    private void initCircleMember() {
        title.setText("圈子成员");
        // Takes index 0, where changeList placed the admin when adminId matched a member.
        // initLocalList only reaches here when memberList has entries.
        adminMember = memberList.get(0);
        memberAdapter = new MemberAdapter(this, memberList);
        memberListView.setAdapter(memberAdapter);
        memberListView.setEmptyView(emptyView);
        memberListView.setOnItemClickListener(this);

        // Sets up the menu button and guide overlay for the admin after the adapter exists, since
        // delete mode later relies on memberAdapter.
        this.popButtonSet();
    }

    private void popButtonSet() {
        // Only the circle admin gets the guide overlay and the menu button. For other users the
        // title button area is left as it is.
        if (getLoginedUser().getUserId().equals(adminId)) {
            setShadeLayer();
            setRightButton(rightBtnArea, "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popWindow.show();
                }
            });
        }
    }

    private void initMorePopWindow() {
        List<PopupWindowUtils.OnPopupItemClick> popItems = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        PopupWindowUtils.OnPopupItemClick addMember = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Passes the current members both as user IDs and as small user objects holding
                // ID, real name and avatar. The address book therefore receives the full set
                // already in the circle.
                List<String> memberIds = new ArrayList<String>();
                List<EtohUser> selected = new ArrayList<EtohUser>();
                if (!Validators.isEmpty(memberList)) {
                    for (CircleMember member : memberList) {
                        memberIds.add(member.getUserId());

                        EtohUser etohUser = new EtohUser();
                        etohUser.setUserId(member.getUserId());
                        etohUser.setName(member.getRealName());
                        etohUser.setHeadIconUrl(member.getAvatarUrl());
                        selected.add(etohUser);
                    }
                }

                Intent intent = new Intent(ChooseCircleMemberActivity.this, AddressBookActivity.class);
                intent.putExtra("is_circle_add", true);
                intent.putExtra("circleId", circleId);
                // Both casts hold because the lists were created as ArrayList.
                // putStringArrayListExtra only accepts an ArrayList.
                intent.putExtra("selected", ((ArrayList<EtohUser>) selected));
                intent.putStringArrayListExtra("in_circle_member_ids", ((ArrayList<String>) memberIds));
                startActivity(intent);
            }
        };
        PopupWindowUtils.OnPopupItemClick deleteMember = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // A list of one holds only the admin, so there is no one else to remove and a
                // short notice is shown instead.
                if (memberList.size() <= 1) {
                    ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, "还没有其他成员，暂无法管理");
                } else {
                    // Enters delete mode. The button starts disabled, the adapter switches to
                    // removeMemberList, which omits the admin at index 0, the remove bar appears
                    // and the title button becomes a cancel text button.
                    setRemoveButtonUnselected();
                    isDeleting = true;
                    removeMemberList = removeAdminList(memberList);
                    memberAdapter.notifyDataSetChanged(removeMemberList);
                    removeArea.setVisibility(View.VISIBLE);
                    setRightButton(rightBtn, "取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel drops every tick, hides the remove bar, restores the full
                            // list and puts the menu icon back.
                            selectMap.clear();
                            removeArea.setVisibility(View.GONE);
                            isDeleting = false;
                            memberAdapter.notifyDataSetChanged(memberList);
                            setRightButton(rightBtnArea, "", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    popWindow.show();
                                }
                            });
                        }
                    });

                }
            }

        };
        popItems.add(addMember);
        popItems.add(deleteMember);
        // The two labels match popItems by position: adding members comes first and removing
        // members second.
        popWindow = PopupWindowUtils.show(this, new String[] { "添加成员", "移除成员" }, new String[] { "#000000", "#000000" }, popItems, "", null, true);
    }

    private void setRightButton(View view, String text, View.OnClickListener clickListener) {
        // Switches by view ID between the icon area and the text button, so only one of them shows
        // at a time. The text is used only for the text button, and any other view is ignored.
        switch (view.getId()) {
            case R.id.rightBtnArea:
                rightBtn.setVisibility(View.GONE);
                rightBtnArea.setVisibility(View.VISIBLE);
                rightBtnArea.setOnClickListener(clickListener);
                break;
            case R.id.rightBtn2:
                rightBtnArea.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(text);
                rightBtn.setOnClickListener(clickListener);
                break;
            default:
                break;
        }
    }

    private void getMemberList() {
        BaseHttpTask httpTask = new BaseHttpTask(ChooseCircleMemberActivity.this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // A null parsed list leaves everything as it was. Otherwise the contents of the
                // current memberList object are replaced in place and the whole list is rebuilt.
                List<CircleMember> memberList = (List<CircleMember>) results.getObject();
                if (memberList != null) {
                    if (ChooseCircleMemberActivity.this.memberList == null) {
                        ChooseCircleMemberActivity.this.memberList = new ArrayList<CircleMember>();
                    }
                    ChooseCircleMemberActivity.this.memberList.clear();
                    ChooseCircleMemberActivity.this.memberList.addAll(memberList);
                    initLocalList();
                }
            }

        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // On failure only the title is set for the current mode and the menu area is
                // hidden. The locally loaded list, if any, stays on screen.
                if (isChangeAdmin) {
                    if (!isChatGroupChangeAdmin) {
                        title.setText("选择成员");
                    } else {
                        title.setText("选择新群主");
                    }
                } else {
                    title.setText("圈子成员");
                }
                rightBtnArea.setVisibility(View.GONE);
                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, results.getMessage());
            }

        });
        // The JSON is turned into CircleMember objects inside the data callback. JsonEntityUtils
        // receives the circle ID, the member DAO and the logged-in user ID along with the JSON.
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getCircleMemberList(jsonObject, circleId, circleMemberDao, getLoginedUser().getUserId());
            }
        });

        // The updatestamp sent is read from whichever member is last in memberList at call time,
        // or 0 when nothing is loaded. After initLocalList that position follows sort order and
        // the admin swap.
        long updatestamp = 0;
        if (!Validators.isEmpty(memberList)) {
            updatestamp = memberList.get(memberList.size() - 1).getUpdatestamp();
        }
        // The task takes its arguments in a fixed order: ticket, URL, then the form fields. The
        // other requests in this class use the same order.
        Params params1 = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member.json";
        Params params2 = new Params(url);
        Map<String, String> params3Map = new HashMap<String, String>();
        params3Map.put("updatestamp", String.valueOf(updatestamp));
        params3Map.put("circleId", circleId);
        Params params3 = new Params(params3Map);
        httpTask.execute(params1, params2, params3);
    }

    private void showDialog(final String newAdminId, final String newAdminName, final String showName) {

        // The prompt names the member by show name, while the request that follows uses the user
        // ID and real name.
        String title = "";
        if (!isChatGroupChangeAdmin) {
            title = "确定要将圈子管理权限转让给" + showName + "吗？";

        } else {
            title = "确定要将群主转让给" + showName + "吗？";
        }
        CommonDialogUtils.show(this, title, null, "确定", new CommonDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                // isChatGroupChangeAdmin picks the route: an HTTP request for a circle, or a
                // socket message for a chat group. The dialog closes at once in both cases, before
                // any reply.
                if (!isChatGroupChangeAdmin) {
                    changeCircleAdmin(newAdminId, newAdminName);
                } else {
                    changeGroupAdmin(newAdminId, newAdminName);
                }
                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "", null);
    }

    private void changeCircleAdmin(final String newAdminId, final String newAdminName) {
        BaseHttpTask httpTask = new BaseHttpTask(ChooseCircleMemberActivity.this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, results.getMessage());
                // The local circle record switches to the new admin only after the server
                // confirms. The app then opens the main screen and closes this one.
                circleInfoDao.modifyAdmin(newAdminId, newAdminName, circleId);
                Intent intent = new Intent(ChooseCircleMemberActivity.this, MainActivity.class);
                // Opens tab index 1 when the new home page is shown, otherwise tab 0.
                intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1 : 0);
                startActivity(intent);
                finish();
            }

        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, results.getMessage());
            }

        });
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // No fields are extracted from the reply. Both callbacks use only the Results
                // message.
                return jsonObject;
            }
        });
        Params params1 = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/admin_transfer.json";
        Params params2 = new Params(url);
        Map<String, String> params3Map = new HashMap<String, String>();
        params3Map.put("userId", getLoginedUser().getUserId());
        params3Map.put("newAdminId", newAdminId);
        params3Map.put("circleId", circleId);
        Params params3 = new Params(params3Map);
        httpTask.execute(params1, params2, params3);
    }

    /**
     * 群转让：
     */
    private void changeGroupAdmin(final String newAdminId, final String newAdminName) {
        // The return button stays disabled while the transfer is pending. The timeout path, an
        // unusable reply and changeGroupAdminFailed enable it again, and the success path leaves
        // the screen.
        returnBtn.setEnabled(false);
        Map<String, Object> params = new HashMap<String, Object>();
        // 需要的字段
        params.put("groupId", circleId); // 群id
        params.put("targetId", newAdminId); // 受让人ID
        params.put("targetName", newAdminName); // 受让人姓名
        params.put("userId", getLoginedUser().getUserId()); // 群主ID
        params.put("userName", getLoginedUser().getNickName()); // 群主名称

        // The parameter map is turned into a JSON string carried by the GroupMasterChange socket
        // request.
        String requestJson = NewTypeSocketUtil.getJsonStringParams(params);
        final AbstractMessage req = new GroupMasterChange(requestJson);
        // sendForResp blocks, so it runs on a background thread, and each UI step is posted back
        // through handler.
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits up to 6000 ms for the socket response. A response of any other type
                    // counts as a failure.
                    final AbstractMessage result = sendForResp(null, null, req, 6000L);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Decision chain: a response of another type, empty return text or
                            // JSON that fails to parse counts as no reply. A parsed reply with
                            // success equal to 1 succeeds. Any other value, including a missing
                            // field read as 0, fails.
                            if (result instanceof GroupMasterChangeResp) {
                                String json = ((GroupMasterChangeResp) result).getReturnJson();
                                if (Validators.isEmpty(json)) {
                                    changeGroupAdminNoReply();
                                    return;
                                }
                                LogUtils.debug(TAG, "GroupMasterChangeResp:" + json);
                                JSONObject data = null;
                                try {
                                    // Parse errors are caught and leave data null, which leads to
                                    // the no-reply path below.
                                    data = JSON.parseObject(json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (data == null) {
                                    changeGroupAdminNoReply();
                                    return;
                                }
                                int success = data.getIntValue("success"); // 1成功，其他为失败
                                if (success == 1) {
                                    changeGroupAdminSuccess(data, newAdminId, newAdminName);
                                } else {
                                    changeGroupAdminFailed(data);
                                }
                            } else {
                                changeGroupAdminNoReply();
                            }
                        }
                    });
                } catch (TimeoutException e) {
                    // On timeout the return button is re-enabled and the failure is only logged.
                    // No toast is shown.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            returnBtn.setEnabled(true);
                        }
                    });
                    LogUtils.error(TAG, "转让群主失败");
                }
            }
        });
    }

    /**
     * Runs on the main thread after the server accepts the handover. The local group record is
     * updated first, then a notice is written and announced, then the flow either returns to chat
     * or continues to leave the group.
     */
    private void changeGroupAdminSuccess(JSONObject data, String newAdminId, String newAdminName) {
        data.getString("message");
        // 更新本地数据
        DBManager.getMsgGroupDaoAdapter().updateGroupAdmin(newAdminId, circleId);
        // 更新UI
        String transferContent = "2#你已将群主转让给" + RemarkNameUtil.getShowName(getLoginedUser().getUserId(), newAdminId, circleId, newAdminName);
        // addGroupChatNotice returns the ID of the stored notice. The broadcast below carries that
        // ID together with the group ID and the sender fields.
        String targetId = addGroupChatNotice(transferContent, circleId);
        Intent updateUI = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
        updateUI.putExtra("id", targetId);
        updateUI.putExtra("toId", circleId);
        updateUI.putExtra("fromUserId", getLoginedUser().getUserId());
        updateUI.putExtra("fromUserName", getLoginedUser().getNickName());

        updateUI.putExtra("GroupkickOut", false);
        updateUI.putExtra("isRollToBottom", true);
        // Announces the notice as a new chat message for this group, with GroupkickOut set to
        // false and isRollToBottom set to true.
        sendBroadcast(updateUI);

        // A plain handover goes back to the chat screen. SINGLE_TOP with CLEAR_TOP reuses an
        // existing chat activity in the task and closes the activities above it, this one
        // included.
        if (!isChatExitChangeAdmin) {// 非退出群聊，转让完之后回到聊天界面
            ToastUtils.displayTextShort(this, "转让成功");
            Intent toChat = new Intent(this, ChatActivity.class);
            toChat.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toChat);
        } else {// 退出群聊
            // When the handover was a step before leaving, the exit request is sent now that
            // another member owns the group.
            exitGroup(newAdminId);
        }

    }

    /**
     * 退群请求
     **/
    private void exitGroup(final String newAdminId) {
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                // Runs on a background thread because sendForResp waits up to 6000 ms. A response
                // of any other type falls through with no action.
                GroupExitMessage message = new GroupExitMessage(circleId, getLoginedUser().getUserId());
                try {
                    AbstractMessage result = sendForResp(null, null, message, 6000L);
                    if (result instanceof GroupExitRespMessage) {
                        final GroupExitRespMessage resp = (GroupExitRespMessage) result;
                        if (resp.isSuccess()) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    exitGroupSuccess(resp);
                                }
                            });
                        } else {
                            // A refused exit still broadcasts the new admin to the chat settings
                            // screen and closes this screen, because the handover has already gone
                            // through.
                            toChatSettingAndRefresh(newAdminId);// 退群失败，修改聊天设置界面群主
                        }
                    }
                } catch (TimeoutException e) {
                    // On timeout a retry message is shown through handler, and the chat settings
                    // screen is refreshed the same way as for a refused exit.
                    ToastUtils.displayTextLong2Handler(ChooseCircleMemberActivity.this, "处理超时,请稍后重试", handler);
                    e.printStackTrace();
                    toChatSettingAndRefresh(newAdminId);// 退群超时，也刷新聊天设置界面
                }
            }

        });
    }

    /**
     * 退群成功
     **/
    private void exitGroupSuccess(GroupExitRespMessage resp) {
        // Local clean-up for the user who left: removes their membership row, stores the group
        // hash from the response and drops the group from the home message list for this user.
        int groupType = ToType.GROUP.getValue();
        //修改本地数据
        groupMemberDaoAdapter.removeMember(circleId, getLoginedUser().getUserId());
        groupDaoAdapter.updateMemberHash(circleId, resp.getGroupHash());
        DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(circleId, groupType, getLoginedUser().getUserId());
        // 删除手机通讯录里的相关群
        if (DBManager.getMsgGroupAddedDaoAdapter().isInTel(getLoginedUser().getUserId(), circleId)) {
            // If the group was saved to the user's phone group list, the local entry is deleted
            // and the server is told through addGroupToTel.
            DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(getLoginedUser().getUserId(), circleId);
            this.addGroupToTel();
        }

        // Sets group.added.version to 0 and removes the three draft keys for this chat. Each key
        // is a prefix followed by the group type value and the group ID.
        getNoticeDB().setLongValue("group.added.version", 0L);
        String chatLastDraftContentKey = "chat_draft" + groupType + circleId;
        getNoticeDB().removeKey(chatLastDraftContentKey);
        getNoticeDB().removeKey("chat_draft_atIds" + groupType + circleId);
        getNoticeDB().removeKey("chat_draft_atSpans" + groupType + circleId);

        ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, "退出成功");
        // Goes to the main screen on tab 1 or 0 as in changeCircleAdmin and closes this screen.
        Intent next = new Intent(this, MainActivity.class);
        next.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1 : 0);
        startActivity(next);
        finish();
    }

    private void changeGroupAdminFailed(JSONObject data) {
        // Re-enables the return button so the user can leave or pick another member. The server
        // message is written only to the log.
        returnBtn.setEnabled(true);
        ToastUtils.displayTextShort(this, "转让失败");
        String returnMessage = data.getString("message");
        LogUtils.warn(TAG, "GroupMasterChangeResp" + returnMessage);
    }

    private void changeGroupAdminNoReply() {
        // Shared by every no-reply case in changeGroupAdmin. It restores the return button and
        // shows the generic failure toast.
        returnBtn.setEnabled(true);
        ToastUtils.displayTextShort(this, "转让失败");
    }

    /**
     * 发送聊天设置界面刷新
     */
    private void toChatSettingAndRefresh(String newAdminId) {
        // Broadcasts the new admin ID and the group ID, then closes this screen. exitGroup calls
        // it from its background thread.
        Intent toChatSettingIntent = new Intent(Constants.CHAT_GROUP_CHANGE_ADMIN);
        toChatSettingIntent.putExtra("newAdminId", newAdminId);
        toChatSettingIntent.putExtra("param.group.id", circleId);
        sendBroadcast(toChatSettingIntent);// 聊天设置界面刷新数据
        finish();
    }

    private void addGroupToTel() {
        // Asks the server to set isAdd to 0 for this user and group. Both callbacks are empty, so
        // the outcome is never shown.
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {

            }
        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {

            }
        });
        Params params1 = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params params2 = new Params(url);
        Map<String, String> params3Map = new HashMap<String, String>();
        params3Map.put("userId", getLoginedUser().getUserId());
        params3Map.put("groupId", circleId);
        params3Map.put("isAdd", "0");
        Params params3 = new Params(params3Map);
        httpTask.execute(params1, params2, params3);
    }

    private void removeMember() {
        // Only the confirm button sends the removal request. Cancel just closes the dialog and
        // keeps every tick.
        String title = "确定移除这些成员吗？";
        CommonDialogUtils.show(this, title, null, "确定", new CommonDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {

                requestRemoveMember();
                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "", null);
    }

    private void requestRemoveMember() {
        BaseHttpTask httpTask = new BaseHttpTask(ChooseCircleMemberActivity.this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                removeMemberSuccess(results);
            }

        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, results.getMessage());
            }

        });
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });
        Params params1 = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_remove.json";
        Params params2 = new Params(url);
        Map<String, String> params3Map = new HashMap<String, String>();
        params3Map.put("userId", getLoginedUser().getUserId());
        StringBuilder memberIds = new StringBuilder();
        // Joins the selected user IDs with commas in HashMap iteration order and trims the
        // trailing comma. For example, u1 and u2 build "u1,u2," and the substring keeps "u1,u2".
        // The remove button is enabled only with a non-empty selectMap, which keeps the string
        // long enough to trim.
        for (Iterator<Map.Entry<CircleMember, String>> it = selectMap.entrySet().iterator(); it.hasNext();) {
            String member = it.next().getValue();
            memberIds.append(member + ",");
        }
        params3Map.put("memberId", memberIds.substring(0, memberIds.length() - 1));
        params3Map.put("circleId", circleId);
        Params params3 = new Params(params3Map);
        httpTask.execute(params1, params2, params3);
    }

    private void removeMemberSuccess(Results results) {
        ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, results.getMessage());

        // For each removed member, the circle member row and that member's entry in the circle
        // list table are deleted, and the member leaves removeMemberList. The map key is the same
        // object held in that list, so remove finds it.
        for (Map.Entry<CircleMember, String> entry : selectMap.entrySet()) {
            circleMemberDao.removeMemberByIds(circleId, entry.getValue());
            circleListDao.removeCircleByCircleId(entry.getValue(), circleId);
            removeMemberList.remove(entry.getKey());
        }

        isDeleting = false;
        // removeMemberList never held the admin, so adminMember is put back at index 0 before
        // memberList is refilled in place, which keeps the admin-first rule.
        removeMemberList.add(0, adminMember);
        memberList.clear();
        memberList.addAll(removeMemberList);
        selectMap.clear();
        memberAdapter.notifyDataSetChanged(memberList);
        removeArea.setVisibility(View.GONE);
        // popButtonSet restores the menu icon that delete mode had replaced with the cancel
        // button.
        this.setRemoveButtonUnselected();
        this.popButtonSet();

        // Reports the new member count, admin included, to the caller.
        Intent data = new Intent();
        data.putExtra("memberNum", memberList.size());
        setResult(RESULT_OK, data);
    }

    /**
     * Finds the first member whose ID equals adminId and swaps it with index 0. No match, or a
     * match already at 0, leaves the list untouched. Example: [A, B, C] with C as admin becomes
     * [C, B, A]. The list is changed in place and returned.
     */
    private List<CircleMember> changeList(List<CircleMember> circleMemberList, String adminId) {
        int adminIndex = -1;
        for (CircleMember member : circleMemberList) {
            if (adminId.equals(member.getUserId())) {
                adminIndex = circleMemberList.indexOf(member);
                LogUtils.debug(TAG, "圈主所在位置index：" + adminIndex);
                break;
            }
        }

        if (adminIndex != -1 && adminIndex != 0) {
            Collections.swap(circleMemberList, 0, adminIndex);
        }
        return circleMemberList;
    }

    /**
     * Returns a new list without the first entry and leaves the input untouched. It relies on
     * changeList having put the admin at index 0. An input that Validators reports empty gives an
     * empty list.
     */
    private List<CircleMember> removeAdminList(List<CircleMember> removeList) {
        List<CircleMember> returnList = new ArrayList<CircleMember>();
        if (!Validators.isEmpty(removeList)) {
            returnList.addAll(removeList);
            returnList.remove(0);
        }
        return returnList;
    }

    /**
     * Each member gets a show name, its full pinyin and a first-letter value. setFirstLetter is
     * given the whole pinyin string. For group handover, the four-argument getShowName also
     * receives the group ID, replacing the first result.
     */
    private List<CircleMember> setShowName(List<CircleMember> list) {
        String showName;
        for (CircleMember circleMember : list) {
            // 转让群主时，从群聊列表挑选角色，需要带出群昵称
            showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleMember.getUserId(), circleMember.getRealName());
            if (isChangeAdmin && isChatGroupChangeAdmin) {
                showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleMember.getUserId(), circleId, circleMember.getRealName());
            }
            circleMember.setShowName(showName);
            circleMember.setPinYin(PingYinUtil.getFullPingYin(circleMember.getShowName()));
            circleMember.setFirstLetter(circleMember.getPinYin());
        }

        return list;
    }

    /**
     * Delegates to sortByFullPinYinList, which sorts in place and returns the same list, or an
     * empty list for an empty input.
     */
    private List<CircleMember> orderByShowName(List<CircleMember> list) {
        List<CircleMember> returnList = new ArrayList<CircleMember>();
        returnList = sortByFullPinYinList(list);

        return returnList;
    }

    private List<CircleMember> sortByFullPinYinList(List<CircleMember> list) {
        if (Validators.isEmpty(list)) {
            return Collections.emptyList();
        }

        // Equal first-letter values compare by full pinyin. Otherwise "@" sorts before everything
        // and "#" after everything, and all other pairs compare by full pinyin. Example: first
        // letters "#", "b" and "@" end up ordered "@", "b", "#".
        Collections.sort(list, new Comparator<CircleMember>() {

            @Override
            public int compare(CircleMember o1, CircleMember o2) {
                String pinyin1 = o1.getPinYin();
                String frist1 = o1.getFirstLetter();
                String pinyin2 = o2.getPinYin();
                String frist2 = o2.getFirstLetter();
                if (frist1.equals(frist2)) {
                    return pinyin1.compareTo(pinyin2);
                } else if (frist1.equals("@") || frist2.equals("#")) {
                    return -1;
                } else if (frist1.equals("#") || frist2.equals("@")) {
                    return 1;
                } else {
                    return pinyin1.compareTo(pinyin2);
                }
            }

        });
        return list;
    }

    private void setRemoveButton(Map<CircleMember, String> selectMap) {
        // A disabled grey look when nothing is ticked, otherwise enabled in the skin colour with
        // the count.
        if (selectMap.isEmpty() || selectMap.size() < 1) {
            setRemoveButtonUnselected();
        } else {
            setRemoveButtonSelected();
        }
    }

    /**
     * Called when delete mode starts, after a successful removal and whenever the selection
     * becomes empty, so the button cannot fire with no members chosen.
     */
    private void setRemoveButtonUnselected() {
        removeBtn.setEnabled(false);
        removeLine.setBackgroundColor(Color.parseColor("#c8c8c8"));
        removeBtn.setBackgroundColor(Color.parseColor("#eaeaea"));
        removeBtn.setText("请选择要移除的成员");
        removeBtn.setTextColor(Color.parseColor("#9b9b9b"));
    }

    private void setRemoveButtonSelected() {
        removeBtn.setEnabled(true);
        removeLine.setBackgroundColor(SkinResourcesUtils.getColor(R.color.skin_color));
        removeBtn.setBackgroundColor(SkinResourcesUtils.getColor(R.color.skin_color));
        // The label shows the current selectMap size; for example, two ticked members read as
        // remove 2.
        removeBtn.setText("移除" + selectMap.size() + "人");
        removeBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In handover mode the position indexes changeAdminList, the list this adapter was built
        // with. The dialog receives the member's ID, real name and show name.
        if (isChangeAdmin) {// 转让圈主界面
            CircleMember circleMember = changeAdminList.get(position);
            showDialog(circleMember.getUserId(), circleMember.getRealName(), circleMember.getShowName());
        } else {// 初始化圈子成员界面
            // Outside delete mode, taps on the plain circle member list do nothing; avatars have
            // their own click handler in the adapter.
            if (isDeleting) {
                CircleMember member = removeMemberList.get(position);
                // The row's checkbox is toggled directly and selectMap follows its new state.
                // Members are map keys, so ticking the same member again cannot add a duplicate.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.delete.toggle();
                if (holder.delete.isChecked()) {
                    selectMap.put(member, member.getUserId());
                } else {
                    if (selectMap.containsKey(member)) {
                        selectMap.remove(member);
                    }
                }
                // The button update is posted so it runs after this click handling has finished.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setRemoveButton(selectMap);
                    }
                });
            }
        }
    }

    /**
     * Keeps its own list reference, which notifyDataSetChanged(List) swaps. Depending on mode it
     * shows memberList, changeAdminList or removeMemberList.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<CircleMember> memberList;
        private Context context;

        public MemberAdapter(Context context, List<CircleMember> memberList) {
            this.context = context;
            this.memberList = memberList;
        }

        /**
         * Replaces the reference rather than the contents, then asks the list view to redraw.
         */
        public void notifyDataSetChanged(List<CircleMember> memberList) {
            this.memberList = memberList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return memberList == null ? 0 : memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Reads from the adapter's current list, which in delete mode is removeMemberList, the
            // same list used for the checkbox lookup below.
            final CircleMember circleMember = memberList.get(position);

            // Rows are reused through the ViewHolder stored as the view tag. A recycled row keeps
            // its earlier view state, so the branches below set visibility and checked state
            // explicitly.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.circle_member_list_item, null);
                holder.delete = (CheckBox) view.findViewById(R.id.delete);
                holder.leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.flag = (ImageView) view.findViewById(R.id.flag);
                holder.dividerLine = view.findViewById(R.id.dividerLine);
                holder.endLine = view.findViewById(R.id.endLine);
                holder.teacherTipTv = (TextView) view.findViewById(R.id.teacherTipTv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Members without an avatar URL get the default avatar, which also clears any image
            // left on a recycled row.
            if (!Validators.isEmpty(circleMember.getAvatarUrl())) {
                BitmapUtils.loadImg4Url(ChooseCircleMemberActivity.this, holder.leftIcon, circleMember.getAvatarUrl(), ImageEnums.AVATAR_SMALL);
            } else {
                holder.leftIcon.setImageResource(R.drawable.avatar_default_80);
            }

            holder.name.setText(circleMember.getShowName());
            // Only the last row shows the end line instead of the divider. In group handover it
            // also shows the teacher hint.
            if (position == (memberList.size() - 1)) {
                holder.dividerLine.setVisibility(View.GONE);
                holder.endLine.setVisibility(View.VISIBLE);
                if (isChatGroupChangeAdmin) { // 转让群主要显示该提示
                    holder.teacherTipTv.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.endLine.setVisibility(View.GONE);
                holder.teacherTipTv.setVisibility(View.GONE);
            }
            // In delete mode the checkbox state comes from selectMap, looked up through
            // removeMemberList at the same position. The admin flag is hidden, and the avatar is
            // placed right of the checkbox with a 12 dp left margin.
            if (isDeleting) {
                holder.leftIcon.setEnabled(false);
                holder.delete.setVisibility(View.VISIBLE);
                CircleMember member = removeMemberList.get(position);
                if (selectMap.containsKey(member)) {
                    holder.delete.setChecked(true);
                } else {
                    holder.delete.setChecked(false);
                }
                holder.flag.setVisibility(View.GONE);
                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.leftIcon.getLayoutParams();
                iconParams.addRule(RelativeLayout.RIGHT_OF, R.id.delete);
                iconParams.setMargins((int) DisplayUtils.getPxByDp(ChooseCircleMemberActivity.this, 12), 0, 0, 0);
            } else {
                // Avatar taps are disabled while choosing a new admin, so a tap on the row always
                // opens the confirmation dialog.
                if (isChangeAdmin) {
                    holder.leftIcon.setEnabled(false);
                } else {
                    holder.leftIcon.setEnabled(true);
                }
                holder.delete.setVisibility(View.GONE);
                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.leftIcon.getLayoutParams();
                iconParams.setMargins((int) DisplayUtils.getPxByDp(ChooseCircleMemberActivity.this, 15), 0, 0, 0);
                // The flag marks the member whose ID equals adminId. In group handover it is
                // always hidden. With no adminId the flag keeps whatever state the row had.
                if (!Validators.isEmpty(adminId)) {
                    if (adminId.equals(circleMember.getUserId())) {
                        holder.flag.setVisibility(View.VISIBLE);
                    } else {
                        holder.flag.setVisibility(View.GONE);
                    }
                    // 若为转让群主，去掉群主标志
                    if (isChatGroupChangeAdmin) {
                        holder.flag.setVisibility(View.GONE);
                    }
                }
            }

            // The avatar opens the user's profile with only ID and real name filled in. The
            // listener is set on each bind so that it captures the member now shown in the row.
            holder.leftIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EtohUser etohUser = new EtohUser();
                    etohUser.setUserId(circleMember.getUserId());
                    etohUser.setName(circleMember.getRealName());
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userinfo", etohUser);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }

            });

            return view;
        }
    }

    /**
     * Holds the row views found once at inflation, so getView does not search the layout again for
     * reused rows.
     */
    private static class ViewHolder {
        CheckBox delete;
        ImageView leftIcon;
        TextView name;
        ImageView flag;
        View endLine;
        View dividerLine;
        TextView teacherTipTv;

    }

    /**
     * Unregisters both receivers registered in initReceiver. The null checks cover an activity
     * destroyed before initReceiver ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realNameChangeReceiver != null) {
            unregisterReceiver(realNameChangeReceiver);
        }
        if (addMemberReceiver != null) {
            unregisterReceiver(addMemberReceiver);
        }
    }
}
