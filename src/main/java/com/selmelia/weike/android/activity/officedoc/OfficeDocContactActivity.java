/*
 * Lets the user pick people, departments and duty groups from an organisation tree fetched over
 * HTTP, and either hands the picked set back to the screen that opened it or forwards it to the
 * next step. onCreate runs initList, which reads the intent extras, builds the tag strip, the main
 * list and the search list, then starts one request chosen from the tab or extras; each request
 * callback replaces contactList, refreshes mContactAdapter and re-evaluates the select-all button.
 * Tapping a group row opens a nested copy of this activity for result, passing selectedUser along,
 * and onActivityResult replaces the local selection with what the nested copy returns.
 * selectedUser is the shared state read by the tag strip, the checkboxes, the count on okBtn and
 * every outgoing intent. Search swaps the main list for a paged result list until clearSearch
 * restores it.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.android.lib.flowlayout.FlowLayout;
import com.selmelia.android.lib.flowlayout.TagAdapter;
import com.selmelia.android.lib.flowlayout.TagFlowLayout;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.AutoListView;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公文通讯录
 */
public class OfficeDocContactActivity extends OfficeBaseActivity {

    private static final String TAG = OfficeDocContactActivity.class.getSimpleName();

    /**
     * Request code for nested copies of this screen; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int REQUEST_NEXT = 1111;

    /**
     * Extra key used in three ways: the incoming selection, the selection returned to a parent
     * copy, and the selection forwarded by okBtn.
     */
    public static final String SELECTED_USER = "selectedUser";

    /**
     * The four group constants drive requestDepts and requestUsers, which pick the endpoint and
     * form fields from them; the drill-down click maps group row names onto them.
     */
    public static final int DEPT_GROUP = 0;//部门组

    public static final int DEPT_LEADER_GROUP = 1;//部门领导组

    public static final int DUTY_GROUP = 2;//职务组

    public static final int OTHER_GROUP = 3;//自定义组

    /**
     * Tab indexes double as indexes into tabTexts and tabLines, because initList adds the three
     * text and line pairs in this order.
     */
    private static final int USER_TAB = 0;//人员tab

    private static final int UNIT_TAB = 1;//部门组tab

    private static final int ALL_TAB = 2;//全员tab

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.line)
    private View line;

    @InjectView(R.id.photoArea)
    private LinearLayout photoArea;

    @InjectView(R.id.nameTagScrollView)
    private MaxHeightScrollView nameTagScrollView;

    @InjectView(R.id.nameTagLayout)
    private TagFlowLayout nameTagLayout;

    @InjectView(R.id.okBtn)
    private Button okBtn;

    @InjectView(R.id.contactListView)
    private ListView contactListView;

    @InjectView(R.id.no_msg_result)
    private TextView emptyView;

    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    @InjectView(R.id.searchBtn)
    private TextView searchBtn;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.searchListView)
    private AutoListView searchListView;

    @InjectView(R.id.tabLayout)
    private RelativeLayout tabLayout;

    @InjectView(R.id.userTab)
    private RelativeLayout userTab;

    @InjectView(R.id.userTabTip)
    private TextView userTabTip;

    @InjectView(R.id.userTabLine)
    private View userTabLine;

    @InjectView(R.id.unitTab)
    private RelativeLayout unitTab;

    @InjectView(R.id.unitTabTip)
    private TextView unitTabTip;

    @InjectView(R.id.unitTabLine)
    private View unitTabLine;

    @InjectView(R.id.allTab)
    private RelativeLayout allTab;

    @InjectView(R.id.allTabTip)
    private TextView allTabTip;

    @InjectView(R.id.allTabLine)
    private View allTabLine;

    /**
     * Bound to contactList; its notifyDataSetChanged(list) overload swaps the list it reads and
     * then refreshes.
     */
    private ContactAdapter mContactAdapter;//联系人adapter

    /**
     * Second instance of the same adapter class, bound to searchResultList and shown only while
     * search results are visible.
     */
    private ContactAdapter mSearchAdapter;//搜索联系人adapter

    /**
     * Renders the selection as tags in the order produced by updateSelectDatas, which is rebuilt
     * on each refresh.
     */
    private TagAdapter<OfficeContact> mTagAdapter;//标签adapter

    /**
     * Parallel to tabLines; setSelect colours entry i as active when i equals the tab index.
     */
    private ArrayList<TextView> tabTexts = new ArrayList<>();

    private ArrayList<View> tabLines = new ArrayList<>();

    /**
     * Only the top-level screen shows tabs; every nested copy is started with this extra set to
     * false, and add-next mode forces it off.
     */
    private boolean isShowTab;//是否显示tab

    /**
     * Replaced from the intent in initList and again by each nested result; contains, indexOf and
     * remove on it compare contacts with OfficeContact.equals.
     */
    private ArrayList<OfficeContact> selectedUser = new ArrayList<>();

    /**
     * Source of the main list; the request callbacks, setSelect and add-next mode all write into
     * this same instance, so mContactAdapter keeps pointing at it.
     */
    private List<OfficeContact> contactList = new ArrayList<>();

    /**
     * Grows page by page during a search and is cleared only when page 0 returns.
     */
    private List<OfficeContact> searchResultList = new ArrayList<>();

    /**
     * Starts at -1 so that the first setSelect(USER_TAB) is not ignored by the same-tab check in
     * setSelect.
     */
    private int curTab = -1;

    /**
     * Read from the intent on nested screens; requestUsers and requestDepts branch on it, and
     * USER_TAB drill-downs pass it on unchanged.
     */
    private int groupType;

    /**
     * id is sent as deptId, dutyCode, groupId or unitId depending on the request; ContactAdapter
     * also compares row ids with it on the ALL_TAB view.
     */
    private String id, unitName;

    /**
     * type is sent to listGroupItems; unitClass and officeType select which request a nested
     * ALL_TAB screen makes.
     */
    private int type, unitClass, officeType;

    /**
     * Title passed in by the parent, normally the name of the row that was tapped.
     */
    private String currName;

    private boolean isFromSign;//是否从签名过来的

    private boolean isTransmitAudit;//是否转审

    private boolean isReadUser;//是否是传阅人

    private boolean isMainUser = true;//是否是主送人

    /**
     * In this mode the list comes from the intent, tabs and search are hidden, and okBtn returns a
     * comma-separated id string instead of the contacts.
     */
    private boolean isAddNextUser;//是否是加签选择人

    private List<OfficeContact> nextUserList;//下步人

    /**
     * Next search page to request when the list asks for more; it is only written in the search
     * success callback.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_contact);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_NEXT) {
            if (data == null)
                return;

            if (data.hasExtra(SELECTED_USER)) {
                ArrayList<OfficeContact> contactList = (ArrayList<OfficeContact>) data
                        .getSerializableExtra(SELECTED_USER);
                if (contactList != null) {
                    selectedUser.clear();
                    selectedUser.addAll(contactList);
                    updateSelectCount();
                    mContactAdapter.notifyDataSetChanged(this.contactList);
                }
            }
        }
    }

    @Override
    protected void onBackPress() {
        // The back key hands the current selection back, so a parent copy of this screen
        // stays in sync. In add-next-user mode it sets no result, like the return button.
        if (!isAddNextUser) {
            Intent intent = new Intent();
            intent.putExtra(SELECTED_USER, selectedUser);
            setResult(RESULT_OK, intent);
        }
        super.onBackPress();
    }

    private void init() {
        // initList must run first because it sets currName, which initTitle reads for the title.
        initList();
        initTitle();
    }

    private void initTitle() {
        returnBtnLayout.setVisibility(View.VISIBLE);
        // Same result handling as onBackPress, so leaving by either route hands the selection back
        // to a parent copy.
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAddNextUser) {
                    Intent intent = new Intent();
                    intent.putExtra(SELECTED_USER, selectedUser);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        // Top-level screens get no title extra and fall back to the fixed contacts title.
        if (Validators.isEmpty(currName)) {
            title.setText("通讯录");
        } else {
            title.setText(currName);
        }

        // Toggles a select-all over selectable rows only, so group rows are skipped. The first
        // loop checks whether any selectable row is still unselected. If one is, all selectable
        // rows are added; otherwise all of them are removed. Example: three selectable rows with
        // two selected adds the third; tapping again with all three selected removes all three.
        // Selected contacts that are not on the current list are left untouched.
        rightBtn.setText("全选");
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Validators.isEmpty(contactList)) {
                    return;
                }

                boolean isHasEnable = false;
                for (OfficeContact contact : contactList) {
                    if (contact.isSelectEnable() == false) {
                        continue;
                    }
                    if (!selectedUser.contains(contact)) {
                        isHasEnable = true;
                        break;
                    }
                }
                for (OfficeContact contact : contactList) {
                    if (contact.isSelectEnable() == false) {
                        continue;
                    }
                    if (isHasEnable) {//有可选择的
                        if (!selectedUser.contains(contact)) {
                            selectedUser.add(contact);
                        }
                    } else {
                        if (selectedUser.contains(contact)) {
                            selectedUser.remove(contact);
                        }
                    }
                }
                mContactAdapter.notifyDataSetChanged(contactList);
                updateSelectCount();
            }
        });
    }

    private void initList() {
        // Group and tab extras are read only on nested screens; the top level derives its content
        // from the tabs instead.
        Intent intent = getIntent();
        if (intent != null) {
            isAddNextUser = intent.getBooleanExtra("isAddNextUser", false);

            isShowTab = intent.getBooleanExtra("isShowTab", false);
            if (!isShowTab) {
                curTab = intent.getIntExtra("curTab", 0);
                groupType = intent.getIntExtra("groupType", 0);
                type = intent.getIntExtra("type", 0);
                id = intent.getStringExtra("id");
                unitName = intent.getStringExtra("unitName");
                unitClass = intent.getIntExtra("unitClass", 0);
                officeType = intent.getIntExtra("officeType", 0);
            }

            // A missing selection becomes an empty list so the later contains, add and size calls
            // have a list to work on.
            selectedUser = (ArrayList<OfficeContact>) intent.getSerializableExtra(SELECTED_USER);
            if (selectedUser == null) {
                selectedUser = new ArrayList<>();
            }

            currName = intent.getStringExtra("title");
            isFromSign = intent.getBooleanExtra("isFromSign", false);
            isMainUser = intent.getBooleanExtra("isMainUser", true);
            isTransmitAudit = intent.getBooleanExtra("isTransmitAudit", false);
            isReadUser = intent.getBooleanExtra("isReadUser", false);
            // Add-next mode overrides any tab extras and fills contactList directly from the
            // intent, so no request is made for it.
            if (isAddNextUser) {
                isShowTab = false;
                curTab = 0;
                nextUserList = (List<OfficeContact>) intent.getSerializableExtra("nextRangeUserList");
                if (nextUserList != null) {
                    contactList.addAll(nextUserList);
                }
            }
        }

        // All three text and line pairs are added even when the unit tab is hidden for signing,
        // which keeps ALL_TAB pointing at the third pair.
        if (isShowTab) {
            userTab.setVisibility(View.VISIBLE);
            tabTexts.add(userTabTip);
            tabLines.add(userTabLine);

            tabTexts.add(unitTabTip);
            tabLines.add(unitTabLine);
            if (!isFromSign) {
                unitTab.setVisibility(View.VISIBLE);
            } else {
                unitTab.setVisibility(View.GONE);
            }

            allTab.setVisibility(View.VISIBLE);
            tabTexts.add(allTabTip);
            tabLines.add(allTabLine);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Tag backgrounds follow contact type 1, 2 or 3; the sorted list excludes other types, so
        // no tag needs another colour.
        mTagAdapter = new TagAdapter<OfficeContact>(updateSelectDatas()) {

            @Override
            public View getView(FlowLayout parent, int position, OfficeContact contact) {
                if (contact == null) {
                    return null;
                }
                TextView tv = (TextView) inflater.inflate(R.layout.name_tag_item, parent, false);
                tv.setText(contact.getName());

                int officeType = contact.getType();
                if (officeType == 1) {
                    tv.setBackgroundResource(R.drawable.office_yellow_btn_normal);
                } else if (officeType == 2) {
                    tv.setBackgroundResource(R.drawable.office_green_btn_normal);
                } else if (officeType == 3) {
                    tv.setBackgroundResource(R.drawable.office_light_blue_btn_normal);
                }
                return tv;
            }
        };

        nameTagLayout.setAdapter(mTagAdapter);
        // A tagged contact is removed by tapping its tag. The pressed background is set first and
        // the removal is posted 50 ms later, so the highlight can show before updateSelectCount
        // rebuilds the tags and the list checkboxes are refreshed.
        nameTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(final View view, final int position, FlowLayout parent) {
                if (Validators.isEmpty(selectedUser)) {
                    return false;
                }
                // 标签按类型排序显示，位置对应排序后的列表
                final OfficeContact contact = updateSelectDatas().get(position);
                if (contact != null) {
                    int officeType = contact.getType();
                    if (officeType == 1) {
                        view.setBackgroundResource(R.drawable.office_yellow_btn_sel);
                    } else if (officeType == 2) {
                        view.setBackgroundResource(R.drawable.office_green_btn_sel);
                    } else if (officeType == 3) {
                        view.setBackgroundResource(R.drawable.office_light_blue_btn_sel);
                    }
                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        selectedUser.remove(contact);
                        updateSelectCount();
                        mContactAdapter.notifyDataSetChanged(contactList);
                    }
                }, 50);
                return false;
            }
        });
        // Syncs the tag strip and the count on okBtn with the incoming selection before any list
        // data arrives.
        updateSelectCount();

        // The empty message is shown by the ListView whenever contactList has no rows, including
        // while a request is still pending.
        emptyView.setText("此组内暂无人员");
        contactListView.setEmptyView(emptyView);
        mContactAdapter = new ContactAdapter(contactList);
        contactListView.setAdapter(mContactAdapter);

        mSearchAdapter = new ContactAdapter(searchResultList);
        // Search is hidden in add-next mode because there the choice is limited to the list passed
        // in.
        searchLayout.setVisibility(isAddNextUser ? View.GONE : View.VISIBLE);
        // Search results load 20 per page with pull-to-refresh off; scrolling for more calls
        // searchTeacher with the stored next page.
        searchListView.setPageSize(20);
        searchListView.setRefreshEnable(false);
        searchListView.setOnLoadListener(new AutoListView.OnLoadListener() {//搜索分页加载

            @Override
            public void onLoad() {
                searchTeacher(pageIndex);
            }
        });
        searchListView.setAdapter(mSearchAdapter);

        if (isShowTab) {
            userTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelect(USER_TAB);
                }
            });

            unitTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelect(UNIT_TAB);
                }
            });

            allTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelect(ALL_TAB);
                }
            });
            // Selecting the user tab produces the first content; it works only because curTab
            // starts at -1.
            setSelect(USER_TAB);
        } else {
            // Nested screens choose their request from curTab and the extras. USER_TAB: with
            // isDept, requestDepts(groupType, school id, false); otherwise
            // requestUsers(groupType). UNIT_TAB: requestListGroupItems(id, type, true). ALL_TAB:
            // officeType 2 gives requestUsers(DEPT_GROUP); officeType 3 with unitClass 1 gives
            // requestUnitList, and with unitClass 2 gives requestDepts(DEPT_GROUP, id,
            // !isFromSign). Any other combination makes no request and leaves the list empty.
            if (!isAddNextUser) {
                if (curTab == USER_TAB) {
                    if (getIntent().getBooleanExtra("isDept", false)) {
                        requestDepts(groupType, getLoginedUser().getSchoolId(), false);
                    } else {
                        requestUsers(groupType);
                    }
                } else if (curTab == UNIT_TAB) {
                    requestListGroupItems(id, type, true);
                } else if (curTab == ALL_TAB) {
                    if (officeType == 2) {
                        requestUsers(DEPT_GROUP);
                    } else if (officeType == 3) {
                        if (unitClass == 1) {
                            requestUnitList(id, unitName, false);
                        } else if (unitClass == 2) {
                            requestDepts(DEPT_GROUP, id, !isFromSign);
                        }
                    }
                }
            }
        }

        // In add-next mode the result is only the ids of the selection, joined by commas; null
        // contacts and empty ids are skipped. Example: ids a and b give "a,b"; an empty selection
        // gives "". In other modes the selection and flags are forwarded to a new screen and this
        // one stays open.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isAddNextUser) {
                    StringBuilder sb = new StringBuilder();
                    if (!Validators.isEmpty(selectedUser)) {
                        for (OfficeContact contact : selectedUser) {
                            if (contact == null) {
                                continue;
                            }
                            String id = contact.getId();
                            if (Validators.isEmpty(id)) {
                                continue;
                            }
                            sb.append(id).append(",");
                        }

                        // Drops the trailing comma left by the loop, so "a,b," becomes "a,b".
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                    }
                    intent.putExtra("nextUserIds", sb.length() > 0 ? sb.toString() : "");
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                intent.putExtra(SELECTED_USER, selectedUser);
                // Transmit-audit takes precedence over signing. When signing, read users go to the
                // detail screen and everyone else goes to AddStepActivity, which receives no
                // isMainUser or isReadUser flags.
                if (isTransmitAudit) {
                    intent.putExtra("isMainUser", isMainUser);
                    intent.putExtra("isReadUser", isReadUser);
                    intent.setClass(OfficeDocContactActivity.this, OfficeDocTransmitActivity.class);
                } else if (isFromSign) {
                    if (isReadUser) {
                        intent.putExtra("isMainUser", isMainUser);
                        intent.putExtra("isReadUser", isReadUser);
                        intent.setClass(OfficeDocContactActivity.this, OfficeDocDetailActivity.class);
                    } else {
                        intent.setClass(OfficeDocContactActivity.this, AddStepActivity.class);
                    }
                } else {
                    intent.putExtra("isMainUser", isMainUser);
                    intent.putExtra("isReadUser", isReadUser);
                    intent.setClass(OfficeDocContactActivity.this, OfficeDocDetailActivity.class);
                }
                startActivity(intent);
            }
        });

        initSearch();

        // In add-next mode no request callback runs, so the select-all button has to be evaluated
        // here from the preloaded list.
        if (isAddNextUser) {
            updateRightBtn();
        }
    }

    private void initSearch() {
        // One button serves both actions: while it shows the cancel label it clears the search,
        // otherwise it searches from page 0.
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("取消".contentEquals(searchBtn.getText())) {
                    clearSearch();
                } else {
                    searchTeacher(0);
                }
            }
        });

        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        LogUtils.debug(TAG, "有焦点 文字为空");
                        shadeLayer.setVisibility(View.VISIBLE);
                        searchBtn.setText("取消");
                        searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
                    } else {
                        LogUtils.debug(TAG, "有焦点 文字非空");
                        shadeLayer.setVisibility(View.GONE);
                        searchBtn.setText("搜索");
                        searchBtn.setTextColor(Color.parseColor("#4BB2FE"));
                    }
                    searchBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                    if (isShowTab) {
                        tabLayout.setVisibility(View.GONE);
                    }
                } else {
                    LogUtils.debug(TAG, "无焦点");
                    clearSearch();
                }
            }
        });

        // Tapping the shade cancels the search in the same way as the cancel label.
        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keySearch.isFocusable()) {
                    LogUtils.debug(TAG, "点击阴影层");
                    clearSearch();
                }
            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug(TAG, "onTextChanged");
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                } else {
                    shadeLayer.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG, "afterTextChanged");
                searchBtn.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(s.toString())) {
                    searchBtn.setText("搜索");
                    searchBtn.setTextColor(Color.parseColor("#4BB2FE"));
                } else {
                    searchBtn.setText("取消");
                    searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
                }
            }
        });
    }

    private void clearSearch() {
        // Resets search mode. setText("") triggers afterTextChanged, which makes the button
        // visible with the cancel label, so the GONE below must come after it. When the field had
        // focus, clearFocus fires the focus listener, which calls this method once more; that
        // second pass finds no focus and ends.
        LogUtils.debug(TAG, "clearSearch()");
        keySearch.setText("");
        keySearch.clearFocus();
        setSoftInputStatus(keySearch, false);
        searchBtn.setText("取消");
        searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
        searchBtn.setVisibility(View.GONE);
        shadeLayer.setVisibility(View.GONE);

        // Brings the main list back; notifying with contactList re-reads the selection so
        // checkboxes changed in search results show correctly.
        contactListView.setVisibility(View.VISIBLE);
        mContactAdapter.notifyDataSetChanged(contactList);
        searchListView.setVisibility(View.GONE);

        if (isShowTab) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Select-all was hidden on entering search, so its visibility is recomputed from the
        // restored list.
        updateRightBtn();
    }

    private void setSelect(int tabIndex) {
        // Repeated taps on the active tab do nothing, which avoids clearing the list and
        // requesting it again.
        if (curTab == tabIndex) {
            return;
        }
        curTab = tabIndex;
        for (int i = 0; i < tabTexts.size(); i++) {
            if (i == tabIndex) {
                tabTexts.get(i).setTextColor(Color.parseColor("#199dff"));
                tabLines.get(i).setVisibility(View.VISIBLE);
            } else {
                tabTexts.get(i).setTextColor(Color.parseColor("#333333"));
                tabLines.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // The list is cleared before the new content is built or requested, so the old tab's rows
        // disappear at once. requestListGroup appends rather than replaces and depends on this
        // clear.
        contactList.clear();
        if (tabIndex == USER_TAB) {
            // The user tab is built locally from two synthetic, non-selectable group rows of type
            // 4 with random ids. ContactAdapter recognises them by type 4 on USER_TAB and maps
            // their names to group types when opening a nested screen.
            OfficeContact departmentGroup = new OfficeContact();
            departmentGroup.setId(UUIDUtils.createId());
            departmentGroup.setName("部门组");
            departmentGroup.setSelectEnable(false);
            departmentGroup.setType(4);
            departmentGroup.setHasNext(true);
            contactList.add(departmentGroup);

            OfficeContact customGroup = new OfficeContact();
            customGroup.setId(UUIDUtils.createId());
            customGroup.setName("自定义组");
            customGroup.setSelectEnable(false);
            customGroup.setType(4);
            customGroup.setHasNext(true);
            contactList.add(customGroup);

            mContactAdapter.notifyDataSetChanged(contactList);
        } else if (tabIndex == UNIT_TAB) {
            requestListGroup("2");
        } else if (tabIndex == ALL_TAB) {
            requestUnitList("", "", true);
        }
        // On the user tab this hides select-all, since both rows are non-selectable; on the other
        // tabs the list is still empty here, and the request callback re-evaluates it.
        updateRightBtn();
    }

    private void requestListGroup(String types) {
        // isGroup is false only for the exact string "1,7", the custom-group request from
        // requestDepts; the unit tab's "2" gives true.
        final boolean isGroup = !"1,7".equals(types);
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                // Appends instead of replacing; both callers reach here with contactList already
                // empty, after setSelect or on a freshly opened nested screen.
                contactList.addAll(list);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getListGroup(result, isGroup);
            }
        });

        // Each request here passes three Params in the same order: the login ticket, the full
        // endpoint URL, then the form fields.
        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listGroup");

        Map<String, String> datas = new HashMap<>();
        datas.put("types", types);
        datas.put("unitId", getLoginedUser().getSchoolId());
        datas.put("userId", getLoginedUser().getSyncUserId());
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    /**
     * Replaces the list with the members of one group. isUnit is true from the unit-tab path and
     * false from requestUsers for custom groups, and only changes how the response is parsed.
     */
    private void requestListGroupItems(String groupId, int type, final boolean isUnit) {
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                contactList.clear();
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                contactList.addAll(list);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getListGroupItems(result, isUnit);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listGroupItems");

        Map<String, String> datas = new HashMap<>();
        datas.put("type", String.valueOf(type));
        datas.put("groupId", groupId);
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    private void requestDepts(final int groupType, String deptId, final boolean isAllTab) {
        // Custom groups are listed through listGroup instead of a department endpoint; a group
        // type outside the four constants leaves url empty and makes no request.
        if (groupType == OTHER_GROUP) {// 自定义组
            requestListGroup("1,7");
            return;
        }

        String url = "";
        if (groupType == DEPT_GROUP || groupType == DEPT_LEADER_GROUP) {
            url = getLoginedUser().getOaApiDomain() + "/openapi/listDept";
        } else if (groupType == DUTY_GROUP) {// 职务组
            url = getLoginedUser().getOaApiDomain() + "/openapi/listUnitDuty";
        }
        if (Validators.isEmpty(url)) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                contactList.clear();
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                contactList.addAll(list);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // The parser receives groupType and isAllTab, so the same endpoint gives
                // differently shaped rows for department, department-leader and all-units views.
                return JsonEntityUtils.getDepts(result, groupType, isAllTab);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(url);

        Map<String, String> datas = new HashMap<>();
        // deptId is sent as unitId; callers pass either the login school id or this screen's id.
        datas.put("unitId", deptId);
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    private void requestUsers(int groupType) {
        // Custom groups list their members through listGroupItems with this screen's id and type.
        if (groupType == OTHER_GROUP) {// 自定义组
            requestListGroupItems(id, type, false);
            return;
        }
        String url = "";
        if (groupType == DEPT_GROUP || groupType == DEPT_LEADER_GROUP) {
            url = getLoginedUser().getOaApiDomain() + "/openapi/listDeptUser";
        } else if (groupType == DUTY_GROUP) {// 职务组
            url = getLoginedUser().getOaApiDomain() + "/openapi/listDutyUser";
        }
        if (Validators.isEmpty(url)) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                contactList.clear();
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                contactList.addAll(list);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getUsersList(result);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(url);

        Map<String, String> datas = new HashMap<>();
        // Department and department-leader lists both send id as deptId, and the leader list adds
        // leader=1. Only the duty group reaches the last branch, which sends id as dutyCode
        // together with the school id.
        if (groupType == DEPT_GROUP) {
            datas.put("deptId", id);
        } else if (groupType == DEPT_LEADER_GROUP) {
            datas.put("deptId", id);
            datas.put("leader", "1");
        } else {
            datas.put("dutyCode", id);
            datas.put("unitId", getLoginedUser().getSchoolId());
        }
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    private void searchTeacher(final int pageIndex) {
        // An empty trimmed key stops here with a toast, and this also applies when the result list
        // asks for another page.
        String key = keySearch.getText().toString().trim();
        if (Validators.isEmpty(key)) {
            ToastUtils.displayTextShort(OfficeDocContactActivity.this, "请输入关键字");
            return;
        }
        setSoftInputStatus(keySearch, false);
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                // Page 0 starts a fresh result list and later pages append. The parameter shadows
                // the field, so the next page is stored through the outer instance. Example: the
                // first search stores 1, then load-more requests 1 and stores 2.
                if (pageIndex == 0) {
                    searchResultList.clear();
                }
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                searchResultList.addAll(list);

                // Results replace the main list; the empty view is hidden explicitly because it
                // belongs to the main list and could otherwise stay visible over the results.
                contactListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                searchListView.onLoadComplete();
                if (pageIndex == 0) {
                    searchListView.setIncrementResultSize(list.size(), true);
                } else {
                    searchListView.setIncrementResultSize(list.size(), false);
                }
                mSearchAdapter.notifyDataSetChanged(searchResultList);

                if (pageIndex == 0) {
                    OfficeDocContactActivity.this.pageIndex = 1;
                    searchListView.setSelection(0);
                } else {
                    OfficeDocContactActivity.this.pageIndex++;
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getSearchTeacher(result);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listTeacher");

        Map<String, String> datas = new HashMap<>();
        datas.put("pageIndex", String.valueOf(pageIndex));
        datas.put("realName", key);
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    /**
     * Lists the units below id; with isTop the top level is requested using an empty id and name.
     */
    private void requestUnitList(final String id, final String name, final boolean isTop) {
        BaseHttpTask task = new BaseHttpTask(OfficeDocContactActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                List<OfficeContact> list = (List<OfficeContact>) rs.getObject();
                // Success replaces the list with the parsed units; the parser also receives
                // isFromSign.
                contactList.clear();
                contactList.addAll(list);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                if (!Validators.isEmpty(rs.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, rs.getMessage());
                }
                // A nested unit that fails to load gets one non-selectable, drillable row carrying
                // the same id and the unit name plus a fixed suffix. Because its id equals this
                // screen's id, tapping it on the ALL_TAB view opens a copy with unitClass 2 and
                // officeType 3, which requests the unit's departments.
                if (!isTop) {
                    contactList.clear();
                    OfficeContact contact = new OfficeContact();
                    contact.setId(id);
                    contact.setName(name + "的所有部门");
                    contact.setHasNext(true);
                    contact.setSelectEnable(false);
                    contactList.add(contact);
                    mContactAdapter.notifyDataSetChanged(contactList);
                    updateRightBtn();
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getUnitList(result, id, name, isTop, isFromSign);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        Params params2 = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listUnits");

        Map<String, String> datas = new HashMap<>();
        datas.put("unitId", id);
        Params params3 = new Params(datas);
        task.execute(params1, params2, params3);
    }

    private void updateSelectCount() {
        // With an empty selection the tag strip is hidden rather than refreshed, and the count
        // reads 0. Otherwise the count is the full selection size and the tags are rebuilt from
        // the sorted list.
        if (Validators.isEmpty(selectedUser)) {
            line.setVisibility(View.GONE);
            nameTagScrollView.setVisibility(View.GONE);
            nameTagLayout.setVisibility(View.GONE);
            okBtn.setText("确定(0)");
        } else {
            line.setVisibility(View.VISIBLE);
            nameTagScrollView.setVisibility(View.VISIBLE);
            nameTagLayout.setVisibility(View.VISIBLE);
            okBtn.setText("确定(" + selectedUser.size() + ")");
            mTagAdapter.notifyDataChanged(updateSelectDatas());
        }
    }

    /**
     * Returns a new list grouping the selection by type: type 3 first, then 2, then 1, keeping the
     * original order within each type and leaving out other types. Example: [A(1), D(2), P(3),
     * B(1)] becomes [P, D, A, B]. The tag click maps positions through this same ordering.
     */
    private List<OfficeContact> updateSelectDatas() {
        List<OfficeContact> temporList = new ArrayList<>();
        if (!Validators.isEmpty(selectedUser)) {
            List<OfficeContact> dutyUserList = new ArrayList<>();
            List<OfficeContact> deptList = new ArrayList<>();
            List<OfficeContact> userList = new ArrayList<>();
            for (OfficeContact contact : selectedUser) {
                int officeType = contact.getType();
                if (officeType == 3) {
                    dutyUserList.add(contact);
                } else if (officeType == 2) {
                    deptList.add(contact);
                } else if (officeType == 1) {
                    userList.add(contact);
                }
            }
            if (!Validators.isEmpty(dutyUserList)) {
                temporList.addAll(dutyUserList);
            }
            if (!Validators.isEmpty(deptList)) {
                temporList.addAll(deptList);
            }
            if (!Validators.isEmpty(userList)) {
                temporList.addAll(userList);
            }
        }
        return temporList;
    }

    /**
     * Select-all is shown only if at least one row on the current list is selectable; an empty
     * list hides it.
     */
    private void updateRightBtn() {
        boolean isHasEnable = false;
        if (!Validators.isEmpty(contactList)) {
            for (OfficeContact contact : contactList) {
                if (contact.isSelectEnable()) {
                    isHasEnable = true;
                    break;
                }
            }
            if (isHasEnable) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Serves both the main and the search list and reads the activity's selection, tab and flags
     * directly. Because views are recycled, each visibility or listener that one row changes is
     * set again for the other rows.
     */
    private class ContactAdapter extends BaseAdapter {

        private List<OfficeContact> contactList;

        public ContactAdapter(List<OfficeContact> contactList) {
            this.contactList = contactList;
        }

        public void notifyDataSetChanged(List<OfficeContact> cList) {
            this.contactList = cList;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows.
            return Validators.isEmpty(contactList) ? 0 : contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            final ViewHolder holder;
            // A row is inflated once and its children are cached in a ViewHolder kept as the
            // view's tag; recycled views reuse the cache.
            if (view == null) {
                view = LayoutInflater.from(OfficeDocContactActivity.this).inflate(R.layout.office_contact_item, null);

                holder = new ViewHolder();
                holder.contactItem = (RelativeLayout) view.findViewById(R.id.contactItem);
                holder.selectLayout = (RelativeLayout) view.findViewById(R.id.selectLayout);
                holder.selectBox = (CheckBox) view.findViewById(R.id.select_checkbox);
                holder.userIcon = (ImageView) view.findViewById(R.id.userIcon);
                holder.nameArea = (LinearLayout) view.findViewById(R.id.nameArea);
                holder.nameTitle = (TextView) view.findViewById(R.id.nameTitle);
                holder.unitName = (TextView) view.findViewById(R.id.unitName);
                holder.deptName = (TextView) view.findViewById(R.id.deptName);
                holder.rightArrow = (ImageView) view.findViewById(R.id.rightArrow);
                holder.bottomLine = view.findViewById(R.id.bottomLine);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final OfficeContact officeContact = contactList.get(position);
            if (officeContact != null) {
                view.setVisibility(View.VISIBLE);
                final boolean isEnable = officeContact.isSelectEnable();

                // Toggles using the checkbox's current state rather than a lookup in the
                // selection, then updates the tags and count. The list is not refreshed; the
                // checkbox is changed directly.
                View.OnClickListener selectListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = holder.selectBox;
                        LogUtils.debug(TAG, "isChecked--" + checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            selectedUser.remove(officeContact);
                        } else {
                            checkBox.setChecked(true);
                            selectedUser.add(officeContact);
                        }
                        updateSelectCount();
                    }
                };
                if (isEnable) {
                    holder.selectLayout.setVisibility(View.VISIBLE);

                    // A row is checked only when an equal contact is selected and both have the
                    // same type. Example: equal contacts of type 1 and type 2 leave the box
                    // unchecked.
                    int index = selectedUser.indexOf(officeContact);// 查找
                    if (index != -1) {
                        OfficeContact temp = selectedUser.get(index);
                        if (temp.getType() == officeContact.getType()) {
                            holder.selectBox.setChecked(true);
                        } else {
                            holder.selectBox.setChecked(false);
                        }
                    } else {
                        holder.selectBox.setChecked(false);
                    }
                    holder.selectLayout.setOnClickListener(selectListener);
                } else {
                    holder.selectLayout.setVisibility(View.GONE);
                }

                if (officeContact.isHasNext()) {
                    holder.rightArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.rightArrow.setVisibility(View.GONE);
                }

                final int type = officeContact.getType();
                // Person rows show an avatar, or a default image when there is no icon, except in
                // add-next mode; tapping a selectable person row toggles it.
                if (type == 1) {
                    if (isAddNextUser) {
                        holder.userIcon.setVisibility(View.GONE);
                    } else {
                        holder.userIcon.setVisibility(View.VISIBLE);
                        String icon = officeContact.getIcon();
                        if (Validators.isEmpty(icon)) {
                            holder.userIcon.setImageResource(R.drawable.avatar_default_80);
                        } else {
                            BitmapUtils.loadImg4Url(OfficeDocContactActivity.this, holder.userIcon, icon, ImageEnums.AVATAR_SMALL);
                        }
                    }
                    if (isEnable) {
                        holder.contactItem.setOnClickListener(selectListener);
                    } else {
                        holder.contactItem.setOnClickListener(null);
                    }
                } else {
                    holder.userIcon.setVisibility(View.GONE);

                    if (curTab == USER_TAB) {
                        // A type-4 group row opens a nested user-tab copy with isDept set, which
                        // then calls requestDepts. The group type comes from the row name; an
                        // unmatched name leaves the extra unset, and initList then reads
                        // DEPT_GROUP.
                        if (type == 4) {
                            holder.contactItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OfficeDocContactActivity.this, OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", USER_TAB);
                                    intent.putExtra("title", officeContact.getName());

                                    intent.putExtra("isDept", true);
                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);

                                    intent.putExtra(SELECTED_USER, selectedUser);

                                    if ("部门组".equals(officeContact.getName())) {
                                        intent.putExtra("groupType", DEPT_GROUP);
                                    } else if ("部门领导组".equals(officeContact.getName())) {
                                        intent.putExtra("groupType", DEPT_LEADER_GROUP);
                                    } else if ("职务组".equals(officeContact.getName())) {
                                        intent.putExtra("groupType", DUTY_GROUP);
                                    } else if ("自定义组".equals(officeContact.getName())) {
                                        intent.putExtra("groupType", OTHER_GROUP);
                                    }
                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        } else {
                            // Other non-person rows, such as departments or duties listed in a
                            // nested screen, open a copy without isDept. It gets this row's id,
                            // its group type as type and this screen's groupType, so the copy
                            // calls requestUsers.
                            holder.contactItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OfficeDocContactActivity.this, OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", USER_TAB);
                                    intent.putExtra("title", officeContact.getName());
                                    intent.putExtra("id", officeContact.getId());
                                    intent.putExtra("groupType", groupType);
                                    intent.putExtra("type", officeContact.getGroupType());

                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);

                                    intent.putExtra(SELECTED_USER, selectedUser);

                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        }
                    } else if (curTab == UNIT_TAB) {
                        // On the unit tab a type-4 group opens a copy that calls
                        // requestListGroupItems with the row's id and group type; other rows only
                        // toggle selection.
                        if (type == 4) {
                            holder.contactItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OfficeDocContactActivity.this, OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", UNIT_TAB);
                                    intent.putExtra("title", officeContact.getName());
                                    intent.putExtra("type", officeContact.getGroupType());
                                    intent.putExtra("id", officeContact.getId());

                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);

                                    intent.putExtra(SELECTED_USER, selectedUser);

                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        } else {
                            if (isEnable) {
                                holder.contactItem.setOnClickListener(selectListener);
                            } else {
                                holder.contactItem.setOnClickListener(null);
                            }
                        }
                    } else if (curTab == ALL_TAB) {
                        // On the all-units view, a row with this screen's own id keeps its
                        // checkbox space but hides it. Every non-person row opens a nested copy.
                        // The own-id row passes unitClass 2 and officeType 3, so the copy requests
                        // departments; other rows pass their own unitClass and type, which
                        // initList turns into a request.
                        if (!isFromSign && officeContact.getId().equals(id)) {
                            holder.selectLayout.setVisibility(View.INVISIBLE);
                        }
                        holder.contactItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OfficeDocContactActivity.this, OfficeDocContactActivity.class);
                                intent.putExtra("isShowTab", false);
                                intent.putExtra("curTab", ALL_TAB);
                                intent.putExtra("title", officeContact.getName());
                                intent.putExtra("id", officeContact.getId());
                                if (officeContact.getId().equals(id)) {
                                    intent.putExtra("unitClass", 2);
                                    intent.putExtra("officeType", 3);
                                } else {
                                    intent.putExtra("unitName", officeContact.getName());
                                    intent.putExtra("unitClass", officeContact.getUnitClass());
                                    intent.putExtra("officeType", type);
                                }

                                intent.putExtra("isFromSign", isFromSign);
                                intent.putExtra("isMainUser", isMainUser);
                                intent.putExtra("isTransmitAudit", isTransmitAudit);
                                intent.putExtra("isReadUser", isReadUser);

                                intent.putExtra(SELECTED_USER, selectedUser);

                                startActivityForResult(intent, REQUEST_NEXT);
                            }
                        });
                    }
                }

                // Left padding is zero when the row shows a checkbox and no avatar, or is the
                // own-id row on the all-units view; otherwise it is 10 dp. Example: a selectable
                // department gets 0, a non-selectable group row gets 10 dp.
                if ((isEnable && holder.userIcon.getVisibility() == View.GONE)
                        || (!isFromSign && officeContact.getId().equals(id) && curTab == ALL_TAB)) {
                    holder.nameArea.setPadding(0, 0, 0, 0);
                } else {
                    holder.nameArea.setPadding((int) DisplayUtils.getPxByDp(OfficeDocContactActivity.this, 10), 0, 0, 0);
                }

                // Unit, department and name lines are each hidden when empty, so rows with fewer
                // fields collapse.
                if (Validators.isEmpty(officeContact.getUnit())) {
                    holder.unitName.setVisibility(View.GONE);
                } else {
                    holder.unitName.setVisibility(View.VISIBLE);
                    holder.unitName.setText(officeContact.getUnit());
                }
                if (Validators.isEmpty(officeContact.getDept())) {
                    holder.deptName.setVisibility(View.GONE);
                } else {
                    holder.deptName.setVisibility(View.VISIBLE);
                    holder.deptName.setText(officeContact.getDept());
                }
                if (Validators.isEmpty(officeContact.getName())) {
                    holder.nameTitle.setVisibility(View.GONE);
                } else {
                    holder.nameTitle.setVisibility(View.VISIBLE);
                    holder.nameTitle.setText(officeContact.getName());
                }
            } else {
                // A null entry hides its row instead of binding it.
                view.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated.
     */
    private static class ViewHolder {

        RelativeLayout contactItem;

        RelativeLayout selectLayout;

        CheckBox selectBox;

        ImageView userIcon;

        LinearLayout nameArea;

        TextView nameTitle;

        TextView unitName;

        TextView deptName;

        ImageView rightArrow;

        View bottomLine;
    }
}
