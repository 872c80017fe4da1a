/*
 * Shows one department of a school's contact directory, either as a department view
 * (sub-departments plus members) or as an alphabetical member list with a side letter bar, and
 * optionally lets the user pick members. initData chooses between local rows read through the DAO
 * and an HTTP fetch by loadSchoolData, based on a per-department day string kept in preferences.
 * loadSchoolData then repeats itself for every sub-department it receives. In add mode selectedIds
 * and selectedUserList are handed to AddressSchoolAdapter together with callback, and the
 * selection strip (photoLinearLayout plus photoMap) and the confirm button count are kept in step
 * with those two lists. onCreate must read every intent extra before initWidgits, initData and
 * initSearch run, because all three branch on those flags.
 */
package com.selmelia.weike.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.adapter.AddressSchoolAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.HomeWatcher;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.ContactSchoolMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.ContactSchoolMember;
import com.selmelia.weike.android.entity.Department;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NoticeAuthEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.model.FriendModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PingYinUtil;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.RotateAnimationUtil;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.SyncHttpRequestUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.AutoListView;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.LetterSearchBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class AddressBookSchoolActivity extends AddressChooseActivity {

    /**
     * 跳转页面所需要的key
     */
    public static final String SCHOOLID = "schoolId";
    /**
     * Intent extra keys, read in onCreate. Callers that open a sub-department pass DEPTID and
     * DEPTNAME; a caller that opens the top page passes ISFIRST instead of DEPTID.
     */
    public static final String DEPTID = "deptId";
    public static final String DEPTNAME = "deptName";
    public static final String ISADD = "isAdd";
    public static final String ISFIRST = "isFirst";
    public static final String IS_CIRCLE_ADD = "is_circle_add";
    public static final String CIRCLE_ID = "circleId";
    private boolean isbadNetwork = false;

    /**
     * 通过校园名称搜索有数据 所需的参数
     */
    private String schoolId;
    private String deptId;
    private String deptName;
    /**
     * True for the top page of the directory. Only that page gets pull-to-refresh and the
     * list-mode switch, and only there is deptId replaced by the fixed id that loadSchoolData
     * compares against when a refresh finishes.
     */
    private boolean isFirst;
    /**
     * Selection mode. It builds the selection strip, the confirm button, the select-all button and
     * callback, and makes the return button hand the selection back through resultBack.
     */
    private boolean isAdd;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.addressListView)
    private AutoListView addressListView;

    @InjectView(R.id.tab3)
    private RelativeLayout tab3;

    @InjectView(R.id.searchBtn)
    private ImageView searchIv;

    @InjectView(R.id.searchBtnArea)
    private LinearLayout searchBtnArea;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Rebuilt every time the list is loaded, so listeners and other methods must read this field
     * at click time rather than keep an old reference.
     */
    private AddressSchoolAdapter ascAdapter;

    /**
     * All member rows of the school, reloaded from the DAO when the search box gains focus and
     * after a sync. The text watcher filters this list in memory, so it must be loaded before any
     * typing can find matches.
     */
    private List<ContactSchoolMember> allSchoolMember;
    @InjectView(R.id.addressLinearLayout)
    private RelativeLayout addressLinearLayout;

    /**
     * 选人界面
     */

    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    @InjectView(R.id.no_msg_result)
    private RelativeLayout noMsgResult;

    @InjectView(R.id.noResult)
    private TextView noResult;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent1;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage1;

    /**
     * 加载图标
     */

    private RotateAnimationUtil util;
    private RotateAnimation animation;

    @InjectView(R.id.loadingAnimIV)
    private ImageView loadingAnimIV;

    @InjectView(R.id.loadingLayout)
    private RelativeLayout loadingLayout;

    /**
     * 联网失败 刷新按钮
     */

    @InjectView(R.id.loadAginBtn)
    private Button loadAginBtn;

    @InjectView(R.id.badNetworkLayout)
    private RelativeLayout badNetworkLayout;

    @InjectView(R.id.nullLayout)
    private RelativeLayout nullLayout;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.photoArea)
    private RelativeLayout photoArea;
    /**
     * These three views point at one of two view sets in the layout, chosen in onCreate by
     * isDeptGo. All later strip code uses them without knowing which set is shown.
     */
    private LinearLayout photoLinearLayout;
    private HorizontalScrollView hscrollView;
    private Button addGroupBtn;
    /**
     * Pixel sizes for the name labels built by addLabel, converted from 79, 6 and 5 dp once in
     * onCreate.
     */
    private int width;
    private int marginLeft;
    private int paddingLeft;
    private int paddingTop;

    /**
     * Checked with contains and counted in several places. The count shown on the confirm button
     * is selectedIds.size() minus initUser.size().
     */
    private ArrayList<String> selectedIds;

    /**
     * Maps a user id to the avatar or name label in the strip, so removing a user takes out
     * exactly that view. A present key also stops addPhotoArea from adding the same user twice.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();

    private final Handler handler = new Handler();

    /**
     * 10 dp in pixels, the base unit for strip sizes. On a screen where dp10 is 30, an avatar is
     * 30 * 36 / 10 = 108 px wide and one avatar step in the scroll offset is 30 * 46 / 10 = 138
     * px, which is 36 dp of image plus the 10 dp left margin.
     */
    private int dp10;

    private BroadcastReceiver userOkReceiver;

    /**
     * selectedIds为所有选择的用户列表(包含不可更改的用户列表) selectedUserList为可更改用户列表(不包含不可更改的用户列表)
     * initIds为不可更改的用户列表
     */
    private Callback2 callback;

    @InjectView(R.id.line)
    private View line;
    @InjectView(R.id.nameLayout)
    private RelativeLayout nameLayout;
    /**
     * Department-picking variant: the strip shows name labels instead of avatars, the search bar
     * is hidden, and confirm is sent out by broadcast instead of going through the shared confirm
     * listener.
     */
    private boolean isDeptGo = false;

    private HomeWatcher mHomeWatcher;

    @InjectView(R.id.mainLayout)
    private RelativeLayout mainLayout;
    @InjectView(R.id.noticTx)
    private TextView noticTx;

    @InjectView(R.id.letterShow)
    private TextView letterShow;

    /**
     * 跳转其他控件所需要的数据条件
     */

    private HashMap<String, Integer> indexMap = null;
    private LetterSearchBar letterSearchBar;

    private ContactSchoolMemberDao contactSchoolMemberAdapter = DBManager.getContactSchoolMemberDaoAdapter();
    /**
     * Rows of the letter list. After sorting it holds SplitMenuDto header rows between the member
     * rows, and both getLetterList and initLetterIndex depend on that.
     */
    private List<BaseMenuDto> memberMenuDtoList = new ArrayList<BaseMenuDto>();
    /**
     * Department-mode data, kept in a field so that clearing the search can hand the unfiltered
     * list back to the adapter. The text watcher builds its own local element for matches, so
     * search results never overwrite this one.
     */
    private SchoolContactElement sce = new SchoolContactElement();

    /**
     * Preference key for the saved list mode, built from the school id and the logged-in user id,
     * so each school remembers its own choice.
     */
    private String LISTTYPE;

    private boolean isLetterIndexList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_school);
        // Strip label width, margin and padding in pixels. They are used later by addLabel.
        width = (int) DisplayUtils.getPxByDp(this, 79);
        marginLeft = (int) DisplayUtils.getPxByDp(this, 6);
        paddingLeft = (int) DisplayUtils.getPxByDp(this, 6);
        paddingTop = (int) DisplayUtils.getPxByDp(this, 5);
        noticeImage.setBackgroundResource(R.drawable.not_found_linkman);
        noticeContent.setText("没有找到联系人");
        noticeImage1.setBackgroundResource(R.drawable.not_found_linkman);
        noticeContent1.setText("没有找到联系人");

        util = new RotateAnimationUtil();
        animation = util.getRotateAnimation(0, 360);
        loadingAnimIV.setAnimation(animation);

        Intent intent = getIntent();
        schoolId = intent.getStringExtra(AddressBookSchoolActivity.SCHOOLID);
        searchWord = intent.getStringExtra("search.key");

        // Needs schoolId, so it must follow the read of that extra. initData reads the mode stored
        // under this key.
        LISTTYPE = PreferenceConstants.getLastSchoolListType(schoolId, getLoginedUser().getUserId());

        // 是否是第一次加载
        isFirst = intent.getBooleanExtra(AddressBookSchoolActivity.ISFIRST, false);
        isDeptGo = intent.getBooleanExtra("isDeptGo", false);
        // The dept variant uses the receiver strip and the name bar and hides the photo strip with
        // its button, while the normal variant does the opposite. From here on photoLinearLayout,
        // hscrollView and addGroupBtn refer to whichever set stays visible.
        if (isDeptGo) {
            tab3.setBackgroundColor(Color.parseColor("#efefef"));
            noticTx.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            photoLinearLayout = (LinearLayout) this.findViewById(R.id.receiverLayout);
            hscrollView = (HorizontalScrollView) this.findViewById(R.id.receiverHscrollView);
            addGroupBtn = (Button) this.findViewById(R.id.entryBtn);
            nameLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.photoLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.hscrollView).setVisibility(View.GONE);
            findViewById(R.id.addGroupBtn).setVisibility(View.GONE);
        } else {
            noticTx.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            photoLinearLayout = (LinearLayout) this.findViewById(R.id.photoLinearLayout);
            hscrollView = (HorizontalScrollView) this.findViewById(R.id.hscrollView);
            addGroupBtn = (Button) this.findViewById(R.id.addGroupBtn);
            nameLayout.setVisibility(View.GONE);
        }

        // The top page always uses the fixed department id and shows the list-mode switch. Pages
        // below it take the id passed in by the caller.
        if (isFirst) {
            deptId = "00000000000000000000000000000000";
            searchBtnArea.setVisibility(View.VISIBLE);
        } else {
            deptId = intent.getStringExtra(AddressBookSchoolActivity.DEPTID);
            searchBtnArea.setVisibility(View.GONE);
        }
        deptName = intent.getStringExtra(AddressBookSchoolActivity.DEPTNAME);
        isAdd = intent.getBooleanExtra(AddressBookSchoolActivity.ISADD, false);
        isCircleAdd = intent.getBooleanExtra(IS_CIRCLE_ADD, false);
        circleId = intent.getStringExtra(CIRCLE_ID);

        msgGroupId = intent.getStringExtra("msgGroupId");
        msgId = intent.getStringExtra("msgId");
        isForwordSingle = intent.getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        // The three selection lists get empty defaults when the extra is missing, so later code
        // can call size and contains on them without null checks.
        selectedIds = intent.getStringArrayListExtra("selectedIds");
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        initUser = intent.getStringArrayListExtra("initIds");
        if (initUser == null) {
            initUser = new ArrayList<String>();
        }

        selectedUserList = (ArrayList<EtohUser>) intent.getSerializableExtra("selectedUserList");
        if (selectedUserList == null) {
            selectedUserList = new ArrayList<EtohUser>();
        }

        if (!isAdd) {// 不是选人模式时才执行该动画效果
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        // Must be set before initWidgits, because addPhotoArea there sizes avatars from it.
        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
        // initWidgits must run before initData. In add mode it creates callback, and
        // setDeptIndexList and initLetterIndexList hand that callback to the adapter they build.
        initWidgits();
        initData(true);
        initSearch();

        // 注册接收返回到通讯录，关闭所有页面返回通讯录页面的广播
        userOkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(userOkReceiver, new IntentFilter(Constants.UNIT_SELECT_USER));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化各个控件
     */
    private void initWidgits() {
        // 是否是从添加页面跳转过来的
        if (isFirst && !isAdd) {
            // Refresh calls loadSchoolData with its isFirst argument set to false, so the list is
            // not rebuilt. The existing adapter is only notified, or in letter mode the refresh
            // indicator is ended.
            addressListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadSchoolData(schoolId, deptId, false, isLetterIndexList);
                }

            });
        } else {
            addressListView.setRefreshEnable(false);
        }

        // All rows come in one load, so load-more is turned off and the list is marked full.
        addressListView.setLoadEnable(false);
        addressListView.setLoadFull(true);

        title.setText(deptName == null ? "" : deptName);
        // 返回按钮的点击事件
        returnBtn.setVisibility(View.VISIBLE);
        // In add mode resultBack puts the selection into the result before finish, so the opening
        // page gets the updated lists. Outside add mode only the slide-out animation is played.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdd) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } else {
                    resultBack();
                    finish();
                }
                // The keyboard is closed in both cases so it does not stay open after the page
                // goes away.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0);
            }
        });

        searchIv.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.change_selector));

        // Flips between department and letter view and rebuilds from local data only, then saves
        // the new mode under LISTTYPE so initData opens in the same mode next time. The area is
        // disabled while the rebuild runs.
        searchBtnArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchBtnArea.setEnabled(false);
                isLetterIndexList = !isLetterIndexList;
                loadLocalDataList(isLetterIndexList);
                getPreferenceModel().saveSystemProperties(LISTTYPE, isLetterIndexList, Types.BOOLEAN);
                searchBtnArea.setEnabled(true);
            }
        });

        // Watches the home key only to close the soft keyboard. onPause and onDestroy stop it.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0);
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch(); // 开启监听器

        if (isAdd) {
            // 底部栏显示调整,加载监听时间的添加
            searchBtnArea.setVisibility(View.GONE);
            hscrollView.setSmoothScrollingEnabled(true);
            // The strip is emptied first, then addPhotoArea fills it from the users selected
            // before this page opened.
            photoLinearLayout.removeAllViews();// 清理上一次的数据

            addPhotoArea();// 根据选的人写入图片
            if (isDeptGo) {
                // The dept confirm sends the chosen users out by broadcast, tagged with the dept
                // notice type and owner type "2", then broadcasts UNIT_SELECT_USER so every
                // stacked directory page closes. With nothing selected it only shows a toast.
                addGroupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedUserList.size() > 0) {
                            Intent andIntent = new Intent(Constants.SCHOOL_SELECT_USER);
                            andIntent.putExtra("selectUserList", selectedUserList);
                            andIntent.putExtra("noticeObjectType", NoticeAuthEnum.DEPT.getValue());
                            andIntent.putExtra("ownerTypes", "2");
                            sendBroadcast(andIntent);

                            Intent intent = new Intent(Constants.UNIT_SELECT_USER);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            ToastUtils.displayTextShort(AddressBookSchoolActivity.this, "请选择接收人！");
                        }
                    }
                });
            } else {
                // Confirm in the normal variant uses a listener field that this class does not
                // declare.
                addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);
            }

            photoArea.setVisibility(View.VISIBLE);

            // Receives selection changes: args[0] is the user, args[1] is "1" for added or "0" for
            // removed, and args[2] is the total selected count. nowNum leaves out the users who
            // were selected from the start, so with 5 selected and 2 initial users the button
            // reads 3.
            callback = new Callback2() {

                @Override
                public void callback(Object... args) {

                    final EtohUser e = (EtohUser) args[0];
                    final String flag = (String) args[1];// "1" 添加； "0" 移除
                    final int nowNum = ((Integer) args[2]).intValue() - initUser.size();

                    // The view changes are posted to handler, which was created with the activity,
                    // so they run on the UI thread whichever thread calls callback.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (flag.equals("1")) {// 添加事件
                                if (!isDeptGo) {
                                    ImageView iv = new ImageView(AddressBookSchoolActivity.this);
                                    // Avatar size is 36 dp with a 10 dp left margin, the same
                                    // sizes used in addPhotoArea and resultRefush.
                                    int size = dp10 * 36 / 10;
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                                    params.leftMargin = dp10;
                                    iv.setLayoutParams(params);

                                    final String headIconUrl = e.getHeadIconUrl();
                                    if (Validators.isEmpty(headIconUrl)) {
                                        iv.setImageResource(R.drawable.avatar_default_80);
                                    } else {
                                        BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, iv, headIconUrl,
                                                ImageEnums.AVATAR_SMALL);
                                    }

                                    addClickEvent(iv, e);

                                    photoMap.put(e.getUserId(), iv);
                                    photoLinearLayout.addView(iv);
                                } else {
                                    TextView member = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop,
                                            e.getName());
                                    addClickNameEvent(member, e);

                                    photoMap.put(e.getUserId(), member);
                                    photoLinearLayout.addView(member);
                                }
                            } else if (flag.equals("0")) {
                                // photoMap holds either avatars or name labels, depending on the
                                // variant, so the cast follows isDeptGo.
                                if (isDeptGo) {
                                    TextView iv = (TextView) photoMap.get(e.getUserId());
                                    photoLinearLayout.removeView(iv);
                                    photoMap.remove(e.getUserId());
                                } else {
                                    ImageView iv = (ImageView) photoMap.get(e.getUserId());
                                    photoLinearLayout.removeView(iv);
                                    photoMap.remove(e.getUserId());
                                }
                            }
                            // The dept variant counts every selected user and drops the count when
                            // it is zero. The normal variant always shows nowNum, which excludes
                            // initial users.
                            if (isDeptGo) {
                                if (selectedUserList.size() > 0) {
                                    addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
                                } else {
                                    addGroupBtn.setText("确定");
                                }
                                setBtnEnable(selectedUserList.size(), addGroupBtn);
                            } else {
                                addGroupBtn.setText("确定(" + nowNum + ")");
                                setBtnEnable(nowNum, addGroupBtn);
                            }
                        }
                    });

                    // The delay lets the layout pass for the new view run before scrolling.
                    // HorizontalScrollView clamps scrollTo to its content, so an offset past the
                    // end lands at the right edge and the newest entry stays in view.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isDeptGo) {
                                hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                            } else {
                                hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                            }
                        }
                    }, 200);
                }

            };

        }
    }

    /**
     * 初始化查询
     */
    private void initSearch() {
        // Clearing the text fires the text watcher with an empty query, which shows the shade
        // layer. The shade is hidden only after setText for that reason, and then the adapter gets
        // the unfiltered department or letter data back.
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                noMsgResult.setVisibility(View.GONE);
                keySearch.setText("");
                keySearch.clearFocus();
                shadeLayer.setVisibility(View.GONE);
                addressListView.setVisibility(View.VISIBLE);

                if (ascAdapter != null) {
                    ascAdapter.notifyDataSetChanged(sce, memberMenuDtoList, isLetterIndexList);
                }
            }
        });

        // On focus the member list is reloaded from the DAO, so the search sees rows stored since
        // the page opened. The shade covers the list until the user types something.
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchBtnArea.setVisibility(View.GONE);
                    allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser().getUserId(),
                            schoolId, "0");
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(keySearch, InputMethodManager.SHOW_FORCED);
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                } else {

                    // Losing focus brings back the list-mode switch only where setDataViewShow
                    // would show it, then runs the clear button to reset the list and the search
                    // text.
                    if (isFirst && !isAdd) {
                        searchBtnArea.setVisibility(View.VISIBLE);
                    }
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch.performClick();
                }
            }
        });

        // 遮盖层的点击事件
        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the shade counts as cancelling the search.
                if (keySearch.isFocusable()) {
                    clearSearch.performClick();
                }

            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the unfiltered list in the current mode, as the clear
                // button does.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.VISIBLE);

                    if (Validators.isEmpty(allSchoolMember)) {
                        setLetterBarHidden();
                    } else if (isLetterIndexList && letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }

                    if (ascAdapter != null) {
                        ascAdapter.notifyDataSetChanged(sce, memberMenuDtoList, isLetterIndexList);
                    }

                } else {

                    shadeLayer.setVisibility(View.GONE);

                    // A local element shadows the sce field, so matches never replace the
                    // department data that the clear button restores.
                    SchoolContactElement sce = new SchoolContactElement();
                    List<Department> deptList = new ArrayList<Department>();
                    List<EtohUser> userList = new ArrayList<EtohUser>();

                    // Matching is a case-insensitive substring test on each row's show name
                    // against the trimmed query. A query of "li" matches a show name "Lily". The
                    // user built from a match uses the row's item name, not its show name.
                    if (!Validators.isEmpty(allSchoolMember)
                            && !Validators.isEmpty(keySearch.getText().toString().trim())) {
                        for (ContactSchoolMember contactSchoolMember : allSchoolMember) {
                            String showName = contactSchoolMember.getShowName();
                            if (!Validators.isEmpty(showName)
                                    && showName.toLowerCase().contains(s.toString().toLowerCase().trim())) {
                                EtohUser user = new EtohUser();
                                user.setUserId(contactSchoolMember.getItemId());
                                user.setName(contactSchoolMember.getItemName());
                                user.setHeadIconUrl(contactSchoolMember.getHeadUrl());
                                userList.add(user);
                            }
                        }
                    } else {
                        // Only reached when nothing has been loaded into allSchoolMember. userList
                        // then stays empty, and the block below shows the no-result page.
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                    }

                    // The letter bar is hidden while matches are shown, so search results are
                    // not overlaid by an index that points at the unfiltered list.
                    if (userList.size() > 0) {
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.GONE);
                        }
                        // Stored rows can repeat a user id. The dedupe keeps one user per id, and
                        // the list shown is ordered by user id.
                        userList = removeDuplicteUsers(userList);
                        addressListView.setVisibility(View.VISIBLE);
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        sce.setSchoolId(schoolId);
                        sce.setDeptList(deptList);
                        sce.setUserList(userList);

                        if (ascAdapter != null) {
                            ascAdapter.notifyDataSetChanged(sce, false);
                        }
                    } else {
                        // No matches for a non-empty query: the list is replaced by the no-result
                        // page and the letter bar is hidden.
                        if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                            noMsgResult.setVisibility(View.VISIBLE);
                            setLetterBarHidden();
                            addressListView.setVisibility(View.GONE);
                            shadeLayer.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Hides the letter bar without removing it, so it can be shown again when the query is
     * cleared. Does nothing when no bar exists.
     */
    private void setLetterBarHidden() {
        if (letterSearchBar != null) {
            if (letterSearchBar.getVisibility() == View.VISIBLE) {
                letterSearchBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 去除重复的值
     * 
     * @param users
     */
    public ArrayList<EtohUser> removeDuplicteUsers(List<EtohUser> users) {
        // The TreeSet compares only user ids, so the first user added for each id is kept and
        // later ones are dropped, and the result comes out in ascending id order. For ids b, a, b
        // the result is a, b. Every user must have a non-null id, or compareTo throws.
        Set<EtohUser> set = new TreeSet<EtohUser>(new Comparator<EtohUser>() {
            @Override
            public int compare(EtohUser o1, EtohUser o2) {
                return o1.getUserId().compareTo(o2.getUserId());
            }
        });
        set.addAll(users);
        return new ArrayList<EtohUser>(set);
    }

    private void initData(boolean loadData) {

        // A letter bar from an earlier build is taken out of the layout first, so a reload never
        // stacks a second bar on top of it.
        if (letterSearchBar != null) {// 每次加载数据的时候先清理布局
            letterSearchBar.setVisibility(View.GONE);
            addressLinearLayout.removeView(letterSearchBar);
            letterSearchBar = null;
        }

        isLetterIndexList = (Boolean) getPreferenceModel().getSystemProperties(LISTTYPE, false, Types.BOOLEAN);
        LogUtils.debug("jdoe", "是否字母模式" + isLetterIndexList);

        // A search word passed in by the caller: local data is shown at once, a blocking sync runs
        // inside ThreadUtils.schedule, and then the word is typed into the search box so the text
        // watcher filters the freshly loaded members.
        if (loadData && !TextUtils.isEmpty(searchWord)) {
            loadLocalDataList(isLetterIndexList);

            ProgressDialogUtils.instance(this).show("请稍候");

            ThreadUtils.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        SyncHttpRequestUtils.loadSchoolData(AddressBookSchoolActivity.this, getLoginedUser(), schoolId,
                                deptId);

                        ProgressDialogUtils.instance(AddressBookSchoolActivity.this)
                                .dismiss(handler, AddressBookSchoolActivity.this);
                        // Marks the school as loaded and refreshes allSchoolMember after the sync,
                        // so the filter sees the new rows.
                        schoolDataTag();
                        allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser()
                                .getUserId(), schoolId, "0");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ProgressDialogUtils.instance(AddressBookSchoolActivity.this)
                                .dismiss(handler, AddressBookSchoolActivity.this);
                    }

                    // keySearch.post runs this on the view's UI thread. setText fires the filter,
                    // and setSelection moves the cursor to the end of the word, which is non-empty
                    // because of the check above.
                    keySearch.post(new Runnable() {

                        @Override
                        public void run() {
                            keySearch.setFocusable(true);
                            keySearch.requestFocus();
                            keySearch.setText(searchWord);
                            keySearch.setSelection(searchWord.length());
                        }
                    });
                }
            });

        } else {
            // 上次加载数据的时间
            String deptMemberVersion = PreferenceConstants.getLastLoadSchoolMemberTime(schoolId, deptId,
                    getLoginedUser().getUserId());
            String msgReaderVersion = (String) getPreferenceModel().getSystemProperties(deptMemberVersion, "000",
                    Types.STRING);
            // Loads from the network when the key was never written or the stored day is not
            // today. For example a day stored yesterday triggers a fetch, while today's day shows
            // local rows only.
            if (msgReaderVersion.equals("000") || !getSchoolDataIfToday(msgReaderVersion)) {
                // 说明需要加载数据,并将时间记录下来
                if (isLetterIndexList) {
                    // In letter mode the list is first built from local rows, so something is on
                    // screen while the network load runs.
                    setLetterIndexList();
                }
                loadSchoolData(schoolId, deptId, true, isLetterIndexList);
            } else {
                loadLocalDataList(isLetterIndexList);
                schoolDataTag();
            }
        }
    }

    /**
     * 改变新的标记表示
     */
    private void schoolDataTag() {
        // Sets a per-school loaded flag in the notice store. The read first avoids a write when
        // the flag is already true.
        String notice_tag = PreferenceConstants.getSchoolLocalDataLoaded(schoolId);
        boolean flag = getNoticeDB().getBooleanValue(notice_tag);
        if (!flag) {
            getNoticeDB().setBooleanValue(notice_tag, true);
        }
    }

    /**
     * 加载本地数据
     * 
     * @param isLetterIndexList
     *            true:字母模式 false:不是字母模式
     */
    private void loadLocalDataList(boolean isLetterIndexList) {
        // Builds the list from local rows only; no network call is made here.
        if (isLetterIndexList) {
            setLetterIndexList();
        } else {
            setDeptIndexList();
        }
    }

    /**
     * 按单位组合的形式
     */
    private void setDeptIndexList() {
        if (!isLetterIndexList) {// 界面容错,如果不是字母模式就清理调字母模式的覆盖布局
            if (letterSearchBar != null) {
                letterSearchBar.setVisibility(View.GONE);
                addressLinearLayout.removeView(letterSearchBar);
                letterSearchBar = null;
            }
        }

        //查询部门
        List<ContactSchoolMember> deptList = contactSchoolMemberAdapter.getOneSchoolTypeList(getLoginedUser()
                .getUserId(), schoolId, deptId, "1");
        //查询人员
        List<ContactSchoolMember> userList = contactSchoolMemberAdapter.getOneSchoolTypeList(getLoginedUser()
                .getUserId(), schoolId, deptId, "0");

        // DAO rows are turned into Department and EtohUser objects, which is the form
        // SchoolContactElement and the adapter take.
        List<Department> deptListSel = new ArrayList<Department>();
        for (int i = 0; i < deptList.size(); i++) {
            ContactSchoolMember csm = deptList.get(i);
            Department dept = new Department();
            dept.setDeptId(csm.getItemId());
            dept.setDeptName(csm.getItemName());
            deptListSel.add(dept);
        }

        List<EtohUser> userListSel = new ArrayList<EtohUser>();
        for (int i = 0; i < userList.size(); i++) {
            ContactSchoolMember csm = userList.get(i);
            EtohUser user = new EtohUser();
            user.setUserId(csm.getItemId());
            user.setName(csm.getItemName());
            user.setHeadIconUrl(csm.getHeadUrl());
            userListSel.add(user);
        }

        // Written into the field sce so that clearing a search restores this department view.
        sce.setSchoolId(schoolId);
        sce.setDeptList(deptListSel);
        sce.setUserList(userListSel);

        // Add mode shows the select-all button for this department's users and gives the adapter
        // the shared selection lists and callback. The plain adapter only shows the rows.
        if (isAdd) {
            chooseDeptUserAll(sce);
            ascAdapter = new AddressSchoolAdapter(this, isDeptGo, sce, selectedUserList, selectedIds, msgGroupId, msgId,
                    getLoginedUser().getUserId(), isCircleAdd, circleId, isForwordSingle);
            ascAdapter.setInitUser(initUser);
            ascAdapter.setPhotoAreaLister(callback);
        } else {
            ascAdapter = new AddressSchoolAdapter(this, sce, getLoginedUser().getUserId(), isForwordSingle);
        }
        // When both queries are empty the no-result page replaces the list, and the new adapter is
        // not attached.
        if (deptList.isEmpty() && userList.isEmpty()) {
            noResultShow();
        } else {
            addressListView.setAdapter(ascAdapter);
        }

    }

    /**
     * 按首字母模式设置界面
     */
    private void setLetterIndexList() {
        // Unlike the department view this takes every member of the school, not just one
        // department.
        allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser().getUserId(), schoolId, "0");//查询人员
        initLetterIndexList(allSchoolMember);
    }

    /**
     * 字母模式初始化
     * 
     * @param contactSchoolMemberList
     */
    private void initLetterIndexList(List<ContactSchoolMember> contactSchoolMemberList) {
        // Cleared first because each rebuild appends to this list.
        memberMenuDtoList.clear();
        if (!Validators.isEmpty(contactSchoolMemberList)) {
            List<EtohUser> userList = schoolMemberListToEtohUserList(contactSchoolMemberList);
            userList = removeDuplicteUsers(userList);
            for (EtohUser user : userList) {
                Bundle bundle = new Bundle();

                // The shown name becomes the user's remark name when RemarkNameUtil has one, and
                // the pinyin used for sorting is taken from that shown name.
                user.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), user.getUserId(), user.getName()));
                user.setPinyin(PingYinUtil.getFullPingYin(user.getName()));
                user.setFirstLetter(user.getPinyin());
                bundle.putSerializable("userinfo", user);
                // Each member row carries its user in a Bundle under "userinfo", paired with
                // UserInfoActivity as the page the row opens.
                memberMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
            }

            FriendModel friendModel = new FriendModel();
            // The sorted list replaces the field, and it now includes the SplitMenuDto letter
            // headers the bar and index are built from.
            memberMenuDtoList = friendModel.sortByFirstLetterList(memberMenuDtoList);
            String[] letters = getLetterList(memberMenuDtoList);
            letterSearchBar = new LetterSearchBar(this, letters);
            // The bar is 25 dp wide, full height up to its content, and pinned to the right edge
            // of the list area.
            int width = 25 * dp10 / 10;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 设置为靠右边
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            letterSearchBar.setLayoutParams(layoutParams);

            addressLinearLayout.addView(letterSearchBar);
            setLetterBar(letterSearchBar);
            letterSearchBar.setVisibility(View.VISIBLE);

            // The index is built from the same sorted list the adapter gets, so header positions
            // match list rows.
            initLetterIndex(memberMenuDtoList);

            // The two lines reduce to isAdd || isCircleAdd. With isAdd false and isCircleAdd true,
            // the first line gives false and the second gives true.
            boolean isDeptCheck = (!isAdd || isCircleAdd) ? false : true;
            isDeptCheck = isDeptCheck ? true : (isCircleAdd ? true : false);

            // Only selection pages get the select-all button.
            if (isDeptCheck) {
                chooseEtohUserAll(userList);
            }
            ascAdapter = new AddressSchoolAdapter(this, memberMenuDtoList, schoolId, getLoginedUser().getUserId(),
                    selectedIds, selectedUserList, true, isDeptCheck, isForwordSingle);
            ascAdapter.setPhotoAreaLister(callback);
            ascAdapter.setInitUser(initUser);
            addressListView.setAdapter(ascAdapter);
        } else {
            // With no members, any leftover letter bar is removed before the no-result page is
            // shown.
            if (isLetterIndexList) {
                if (letterSearchBar != null) {// 界面容错,清理字母模式的覆盖布局
                    letterSearchBar.setVisibility(View.GONE);
                    addressLinearLayout.removeView(letterSearchBar);
                    letterSearchBar = null;
                }
            }
            noResultShow();
        }
    }

    /**
     * 设置监听字母索引变化的点击事件
     * 
     * @param letterSearchBar
     */
    private void setLetterBar(LetterSearchBar letterSearchBar) {

        // Each letter touch shows the big letter overlay and, when indexMap has a position for it,
        // jumps the list to that header. An unknown letter shows the overlay but leaves the list
        // where it is.
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String letter) {

                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);

                int selection;
                if (null == indexMap) {
                    return;
                }

                Integer order = indexMap.get(letter);

                if (order == null || order < 0) {
                    return;
                } else {
                    selection = order.intValue();
                }

                addressListView.setSelection(selection);

            }

        });

        // The bar calls this when the touch ends, to hide the overlay.
        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {

            @Override
            public void dismiss() {
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获得所有的字母列表
     * 
     * @param menuDtoList
     * @return
     */
    private String[] getLetterList(List<BaseMenuDto> menuDtoList) {
        // Collects header names in list order, so the bar shows its letters in the same order as
        // the sorted list.
        List<String> letterList = new ArrayList<String>();
        int listSize = menuDtoList.size();
        for (int i = 0; i < listSize; i++) {
            BaseMenuDto menuDto = menuDtoList.get(i);
            if (menuDto instanceof SplitMenuDto) {
                letterList.add(((SplitMenuDto) menuDto).getName());
            }
        }
        String[] letters = letterList.toArray(new String[letterList.size()]);
        return letters;
    }

    /**
     * 加载部门数据
     */
    private void loadSchoolData(final String schoolId, final String deptId, final boolean isFirst,
            final boolean isLetterIndexList) {
        // The isFirst argument here is not the field. It is true only for the call that drives the
        // page's own UI, and the recursive calls for sub-departments pass false, so they show no
        // loading page.
        if (isFirst) {
            setResultViewShow(loadingLayout);
        }
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // A null result is ignored: nothing is saved and the page stays as it is.
                if (result != null) {
                    schoolDataTag();
                    SchoolContactElement sce = (SchoolContactElement) result.getObject();
                    // An empty answer replaces the page with the no-result view only for the
                    // driving call. Sub-departments with no data are skipped without saving a day.
                    if (isNoData(sce) && isFirst) {
                        noResultShow();
                    } else {
                        // Saves today's day under this department's key, the value initData later
                        // compares with the current day to decide whether to fetch again.
                        getPreferenceModel().saveSystemProperties(
                                PreferenceConstants.getLastLoadSchoolMemberTime(schoolId, deptId,
                                        getLoginedUser().getUserId()), DateUtils.date2StringByDay(new Date()),
                                Types.STRING);

                        if (isFirst) {
                            setDataViewShow();
                            // The four branches cover every isAdd / isLetterIndexList combination.
                            // In letter mode outside add mode the letter list is rebuilt from the
                            // stored data; in add mode the adapter built from local data is kept,
                            // so only the refresh indicator is ended.
                            if (isAdd && !isLetterIndexList) {
                                chooseDeptUserAll(sce);
                                ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, isDeptGo, sce,
                                        selectedUserList, selectedIds, msgGroupId, msgId, getLoginedUser().getUserId(),
                                        isCircleAdd, circleId, isForwordSingle);
                                ascAdapter.setInitUser(initUser);
                                ascAdapter.setPhotoAreaLister(callback);
                            } else if (!isAdd && isLetterIndexList) {// 按字母模式查看的时候判断当前界面执行的是什么操作
                                if (letterSearchBar != null) {
                                    addressLinearLayout.removeView(letterSearchBar);
                                    letterSearchBar = null;
                                }
                                setLetterIndexList();
                                addressListView.onRefreshComplete();
                            } else if (!isAdd && !isLetterIndexList) {
                                ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, sce,
                                        getLoginedUser().getUserId(), isForwordSingle);
                            } else if (isAdd && isLetterIndexList) {
                                addressListView.onRefreshComplete();
                            }
                            // In letter mode the adapter is either set by setLetterIndexList or
                            // kept from the local build, so it is not attached again here.
                            if (!isLetterIndexList) {
                                addressListView.setAdapter(ascAdapter);
                            }
                        } else if (deptId.equals("00000000000000000000000000000000") && !isLetterIndexList) {
                            ascAdapter.notifyDataSetChanged(sce);
                            addressListView.onRefreshComplete();
                        } else if (!isFirst && isLetterIndexList) {// 如果使用的是字母模式,只结束刷新
                            addressListView.onRefreshComplete();
                        }
                        // Fetches every sub-department in turn, with one request per department in
                        // the tree, and each of them saves its own load day.
                        if (sce.getDeptList() == null || sce.getDeptList().isEmpty()) {
                            // 没有下级部门，不做任何操作
                        } else {
                            List<Department> deptList = sce.getDeptList();
                            for (int i = 0; i < deptList.size(); i++) {
                                Department dept = deptList.get(i);
                                loadSchoolData(schoolId, dept.getDeptId(), false, isLetterIndexList);
                            }
                        }
                    }
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // Only the driving call shows the bad-network page, and its retry button repeats
                // the same call. Failures for sub-departments are not shown.
                if (isFirst) {
                    setResultViewShow(badNetworkLayout);
                    badNetworkLayout.setEnabled(true);
                    badNetworkLayout.setClickable(true);
                    loadAginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSchoolData(schoolId, deptId, isFirst, isLetterIndexList);
                            badNetworkLayout.setEnabled(false);
                            badNetworkLayout.setClickable(false);
                        }

                    });
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Turns the JSON reply into the SchoolContactElement that the success callback
                // receives as result.getObject().
                SchoolContactElement sce = JsonEntityUtils.getSchoolContact(jsonObject, schoolId,
                        getLoginedUser().getUserId(), deptId);
                return sce;
            }
        });

        // The task gets three Params in this order: the login ticket, the department list address
        // built from the user's site config, and the form fields deptId and schoolId.
        Params param = new Params(getLoginedUser().getTicket());
        Params param2 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/deptList.htm");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deptId", deptId);
        map.put("schoolId", schoolId);
        Params param3 = new Params(map);
        task.execute(param, param2, param3);
    }

    /**
     * 设置加载错误的提示界面并且屏蔽底部搜索栏目
     * 
     * @param loading
     */
    private void setResultViewShow(View loading) {
        // Shows one status page (loading, bad network or empty) and hides the main list, the
        // search bar and the list-mode switch. The status views not named in the matching branch
        // keep their current visibility.
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }

        if (loading == badNetworkLayout) {
            loadingLayout.setVisibility(View.GONE);
        } else if (loading == loadingLayout) {
            badNetworkLayout.setVisibility(View.GONE);
        } else if (loading == nullLayout) {
            loadingLayout.setVisibility(View.GONE);
            badNetworkLayout.setVisibility(View.GONE);
        }

        mainLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        // 底部栏显示调整
        searchBtnArea.setVisibility(View.GONE);
    }

    /**
     * Undoes setResultViewShow: every status page is hidden and the main list is shown again.
     */
    private void setDataViewShow() {
        nullLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        badNetworkLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // Department mode never shows the search bar, and add mode and pages other than the first
        // never show the list-mode switch.
        if (isDeptGo) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }

        if (isAdd || !isFirst) {
            searchBtnArea.setVisibility(View.GONE);
        } else {
            // 底部栏显示调整
            searchBtnArea.setVisibility(View.VISIBLE);

        }
    }

    private void noResultShow() {
        setResultViewShow(nullLayout);
    }

    private List<EtohUser> schoolMemberListToEtohUserList(List<ContactSchoolMember> schoolMemberList) {
        List<EtohUser> userList = new ArrayList<EtohUser>();
        // A null input gives an empty list rather than null.
        if (schoolMemberList == null) {
            return userList;
        }
        for (int i = 0; i < schoolMemberList.size(); i++) {
            ContactSchoolMember csm = schoolMemberList.get(i);
            userList.add(csm.toEtohUser());
        }
        return userList;
    }

    /**
     * Counts as no data when the element or its department list is null. Otherwise the department
     * and user counts are summed, which expects a non-null user list whenever the department list
     * is set.
     */
    private Boolean isNoData(SchoolContactElement sce) {
        Boolean noData = false;
        if (sce == null || sce.getDeptList() == null) {
            noData = true;
        } else {
            int size = sce.getDeptList().size() + sce.getUserList().size();
            if (size <= 0) {
                noData = true;
            }

        }
        return noData;
    }

    /**
     * 添加图片
     */
    private void addPhotoArea() {
        // Adds strip views for the users already selected. Users already in photoMap are skipped,
        // so calling this again after select-all only adds the newcomers. In the avatar variant
        // initial users get no avatar; in the dept variant they get a label.
        final int nowNum = selectedIds.size() - initUser.size();
        for (final EtohUser e : selectedUserList) {
            if (isDeptGo && photoMap.get(e.getUserId()) == null) {
                TextView member = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop,
                        e.getName());
                addClickNameEvent(member, e);
                photoMap.put(e.getUserId(), member);
                photoLinearLayout.addView(member);
            } else if (!initUser.contains(e.getUserId()) && photoMap.get(e.getUserId()) == null) {
                ImageView iv = new ImageView(this);

                int size = dp10 * 36 / 10;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = dp10;
                iv.setLayoutParams(params);

                final String headIconUrl = e.getHeadIconUrl();
                if (Validators.isEmpty(headIconUrl)) {
                    iv.setImageResource(R.drawable.avatar_default_80);
                } else {
                    BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, iv, headIconUrl, ImageEnums.AVATAR_SMALL);
                }

                addClickEvent(iv, e);

                photoMap.put(e.getUserId(), iv);
                photoLinearLayout.addView(iv);

            }
        }
        // The button text and enabled state follow the same counting rules as callback.
        if (isDeptGo) {
            if (selectedUserList.size() > 0) {
                addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
            } else {
                addGroupBtn.setText("确定");
            }
            setBtnEnable(selectedUserList.size(), addGroupBtn);
        } else {
            addGroupBtn.setText("确定(" + nowNum + ")");

            setBtnEnable(nowNum, addGroupBtn);
        }

        // A short delay before scrolling to the end, with the same offsets as in callback.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isDeptGo) {
                    hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                } else {
                    hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                }
            }
        }, 5);
    }

    /**
     * 加入全选按钮
     * 
     * @param sce
     */
    private void chooseDeptUserAll(SchoolContactElement sce) {

        // Without a user list no select-all button is shown.
        if (sce.getUserList() == null) {
            return;
        }

        chooseEtohUserAll(sce.getUserList());
    }

    /**
     * 全选按钮
     * 
     * @param ecDeptUserList
     */
    private void chooseEtohUserAll(List<EtohUser> ecDeptUserList) {
        // The select-all button appears only when there is at least one user to select.
        if (ecDeptUserList == null || ecDeptUserList.size() == 0) {
            return;
        }
        rightBtn.setText("全选");
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtils.getPxBySp(AddressBookSchoolActivity.this, 16));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. If any shown user other than the logged-in user is not yet
                // selected, all of them are added; otherwise all of them are removed except
                // initial users. With 3 users shown and 2 selected, the third is added.
                rightBtn.setEnabled(false);
                // With no adapter the loops see an empty list and only the counters refresh.
                List<EtohUser> userList = Collections.<EtohUser> emptyList();
                boolean isAllAdd = false;
                if (ascAdapter != null) {
                    userList = ascAdapter.getShowUsers();
                }

                for (EtohUser user : userList) {
                    String userId = user.getUserId();
                    // The logged-in user is never added or removed by select-all.
                    if (!userId.equals(getLoginedUser().getUserId())) {
                        if (!selectedIds.contains(userId)) {
                            isAllAdd = true;
                        }
                    }
                }

                for (EtohUser user : userList) {
                    String userId = user.getUserId();
                    if (!userId.equals(getLoginedUser().getUserId())) {
                        if (isAllAdd) {
                            if (!selectedIds.contains(userId)) {
                                selectedIds.add(userId);
                                selectedUserList.add(user);
                            }
                        } else {
                            // Initial users stay selected, and their strip views stay too.
                            if (selectedIds.contains(userId) && !initUser.contains(userId)) {//初始化用户不可用事件
                                selectedIds.remove(userId);
                                selectedUserList.remove(user);
                                View iv;
                                if (isDeptGo) {
                                    iv = (TextView) photoMap.get(userId);
                                    photoLinearLayout.removeView(iv);
                                } else {
                                    iv = (ImageView) photoMap.get(userId);
                                    photoLinearLayout.removeView(iv);
                                }
                                photoMap.remove(userId);
                            }
                        }
                    }
                }
                // The adapter is told about the new selection before the strip is rebuilt or the
                // count updated.
                ascAdapter.notifyDataSetChanged(selectedUserList, selectedIds);
                if (isAllAdd) {
                    addPhotoArea();
                } else {
                    int nowNum = selectedIds.size() - initUser.size();
                    if (isDeptGo) {
                        if (selectedUserList.size() > 0) {
                            addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
                        } else {
                            addGroupBtn.setText("确定");
                        }

                        setBtnEnable(selectedUserList.size(), addGroupBtn);
                    } else {
                        addGroupBtn.setText("确定(" + nowNum + ")");
                        setBtnEnable(nowNum, addGroupBtn);
                    }
                }
                rightBtn.setEnabled(true);
            }
        });

    }

    /**
     * Puts both selection lists into the result so the opening page can take over this page's
     * changes.
     */
    public void resultBack() {
        Intent intent = new Intent();
        intent.putExtra("selectedUserList", selectedUserList);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A forward result with FORWORD_BACK set is passed unchanged to this page's own caller and
        // this page closes, so the result travels back through every directory level.
        if (data != null && data.getBooleanExtra(ForwordActivity.FORWORD_BACK, false)) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            // A child directory page returned its selection, which replaces this page's lists; the
            // adapter and the strip are then rebuilt from it.
            if (requestCode == AddressBookActivity.SCHOOL_MEMBER_CODE && resultCode == RESULT_OK) {
                ArrayList<String> localSelectedIds = data.getStringArrayListExtra("selectedIds");
                ArrayList<EtohUser> localSelectedUserList = (ArrayList<EtohUser>) data
                        .getSerializableExtra("selectedUserList");
                selectedIds = localSelectedIds;
                selectedUserList = localSelectedUserList;
                ascAdapter.notifyDataSetChanged(selectedUserList, selectedIds);
                resultRefush();
            }
        }
    }

    /**
     * Unlike addPhotoArea, this clears the strip and photoMap and rebuilds every view, because the
     * lists were replaced as a whole.
     */
    private void resultRefush() {
        final int nowNum = selectedIds.size() - initUser.size();

        // 图片重现更新
        photoLinearLayout.removeAllViews();
        photoMap.clear();
        for (final EtohUser e : selectedUserList) {
            if (isDeptGo) {
                TextView member = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop,
                        e.getName());
                addClickNameEvent(member, e);
                photoMap.put(e.getUserId(), member);
                photoLinearLayout.addView(member);
            } else if (!initUser.contains(e.getUserId())) {
                ImageView iv = new ImageView(this);

                int size = dp10 * 36 / 10;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = dp10;
                iv.setLayoutParams(params);

                final String headIconUrl = e.getHeadIconUrl();
                if (Validators.isEmpty(headIconUrl)) {
                    iv.setImageResource(R.drawable.avatar_default_80);
                } else {
                    BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, iv, headIconUrl, ImageEnums.AVATAR_SMALL);
                }

                addClickEvent(iv, e);

                photoMap.put(e.getUserId(), iv);
                photoLinearLayout.addView(iv);
            }
        }
        if (isDeptGo) {
            if (selectedUserList.size() > 0) {
                addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
            } else {
                addGroupBtn.setText("确定");
            }
            setBtnEnable(selectedUserList.size(), addGroupBtn);
        } else {
            addGroupBtn.setText("确定(" + nowNum + ")");
            setBtnEnable(nowNum, addGroupBtn);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeptGo) {
                    hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                } else {
                    hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                }
            }
        }, 5);

    }

    /**
     * Builds one name label for the dept strip. Names whose StringUtil.getRealLength is over 8 are
     * first cut with cutOut(name, 12, "..."), and the view also ellipsizes at the end on a single
     * line.
     */
    private TextView addLabel(int width, int marginLeft, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom, String name) {
        TextView member = new TextView(AddressBookSchoolActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, 0, 0, 0);
        member.setLayoutParams(params);
        member.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (StringUtil.getRealLength(name) > 8) {
            name = StringUtil.cutOut(name, 12, "...");
        }
        member.setText(name);
        member.setGravity(Gravity.CENTER);
        member.setSingleLine(true);
        member.setEllipsize(TextUtils.TruncateAt.END);
        member.setTextColor(Color.WHITE);
        member.setBackgroundResource(R.drawable.receiver_yellow);
        return member;
    }

    /**
     * Tapping an avatar removes that user from both lists and the strip, then refreshes the count
     * and the list. Initial users never get an avatar, so they cannot be removed here.
     */
    private void addClickEvent(ImageView iv, final EtohUser e) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改原始数据，重新初始化图片显示，刷选列表显示
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(view);
                photoMap.remove(e.getUserId());
                int nowNum = selectedIds.size() - initUser.size();
                addGroupBtn.setText("确定(" + nowNum + ")");
                setBtnEnable(nowNum, addGroupBtn);
                ascAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * In the dept variant a tapped label also removes the user from initUser, so users selected
     * from the start can be dropped here. The count is the full size of selectedUserList.
     */
    private void addClickNameEvent(TextView member, final EtohUser e) {
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改原始数据，重新初始化图片显示，刷选列表显示
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(view);
                photoMap.remove(e.getUserId());
                int nowNum = selectedUserList.size();
                if (nowNum > 0) {
                    addGroupBtn.setText("确定(" + nowNum + ")");
                } else {
                    addGroupBtn.setText("确定");
                }

                if (initUser.contains(e.getUserId())) {
                    initUser.remove(e.getUserId());
                }

                setBtnEnable(nowNum, addGroupBtn);
                ascAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化索引
     * 
     * @param menuDtoList
     */
    private void initLetterIndex(List<BaseMenuDto> menuDtoList) {
        // Stores each header's row position. For rows [A header, user, user, B header] the map is
        // A to 0 and B to 3.
        indexMap = new HashMap<String, Integer>();
        int listSize = menuDtoList.size();
        for (int i = 0; i < listSize; i++) {
            BaseMenuDto menuDto = menuDtoList.get(i);
            if (menuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenu = (SplitMenuDto) menuDto;
                indexMap.put(splitMenu.getName(), i);
            }
        }
    }

    /**
     * True when the stored day string and the current time fall on the same day, as judged by
     * DateUtils.
     */
    private boolean getSchoolDataIfToday(String msgReaderVersion) {
        boolean flag = false;
        Date lastTime = DateUtils.string2Date(msgReaderVersion);
        Date now = new Date();
        flag = DateUtils.isInOneDay(lastTime, now);
        return flag;
    }

    /**
     * The back key goes through the return button, so add mode still returns its selection and the
     * keyboard is closed.
     */
    @Override
    public void onBackPress() {
        returnBtn.performClick();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate and stops the home watcher. onPause also
        // stops the watcher, and stopWatcher handles a watcher that was never created.
        super.onDestroy();
        if (userOkReceiver != null) {
            unregisterReceiver(userOkReceiver);
        }

        stopWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWatcher();
    }

    private void stopWatcher() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

}
