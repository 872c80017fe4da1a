/*
 * Shows incoming official documents as a paged, searchable list split into two tabs: pending
 * (index 0) and handled (index 1). Each tab loads from its own remote endpoint. onCreateView
 * injects the views and wires the tabs, search bar and pull-to-refresh, then asks the host
 * activity which tab to open and makes a first PAGE_STATIC load. Both loaders share officeDocList,
 * pageIndex, isSearch and one adapter. A static or pull-down load starts again at page 1, a
 * pull-up increments pageIndex and appends, and a failed pull-up rolls pageIndex back. index
 * routes every refresh, search and row click to the matching endpoint and officedocType.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeDoc;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.tabfragment.BaseFragment;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.Mode;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收文阅办
 */
public class WorkFragment2 extends BaseFragment {

    private static final String TAG = "WorkFragment2";
    /**
     * Sent as pageSize with every list request on both tabs.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Stays null until the first successful load creates it, so handlers that may run earlier
     * check for null before notifying it.
     */
    private MyAdaper myAdaper = null;
    /**
     * The one list behind whichever tab is shown. The adapter holds this same list object, so
     * loaders change it in place with clear and addAll and then notify the adapter.
     */
    private List<OfficeDoc> officeDocList = new ArrayList<OfficeDoc>();
    /**
     * Parallel to viewLines and filled by getTab in tab order. Position i holds tab i's label,
     * which lets setSelector match a tab index to its label and underline.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<View> viewLines = new ArrayList<View>();

    @InjectView(R.id.text1)
    private TextView text1;
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.text2)
    private TextView text2;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;

    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;

    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;// 标题

    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;// 标题-返回按钮

    @InjectView(R.id.title)
    private TextView title; // 标题

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn; // 标题-搜索按钮

    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.doSearch)
    private TextView doSearch;// 搜索按钮

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;// 输入框

    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;

    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;// 缺省

    /**
     * Selected tab, 0 for pending and 1 for handled. Only setSelector assigns it, and refreshes,
     * searches and row clicks branch on it.
     */
    private int index;

    /**
     * Last keyword submitted from the search bar. Pull-up reuses it while isSearch is true.
     */
    private String nameKey;
    /**
     * True while the shown list is a keyword result. The loaders set it on non-pull-up loads, and
     * the search watcher clears it when the field is emptied.
     */
    private boolean isSearch = false;
    /**
     * One-based page number, read when a loader builds its request, so callers set it before
     * calling. Pull-up increments it, and every other load resets it to 1.
     */
    private int pageIndex = 1;

    /**
     * Taken from the host activity in onCreateView and handed unchanged to the detail screen in a
     * Bundle.
     */
    private String[] subApps;

    /**
     * Kept so initSearch can remove the previous watcher before adding a new one. Otherwise each
     * opening of the search bar would stack another watcher on the field.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.work_fragment_supervise, container, false);
        // Injection must come before initView, which reads the injected views.
        ViewUtils.inject(this, view);
        initView();
        // Passes the pending-tab label text1 and the value 2 to OfficeDocDoHvaeNumber.getDocNum.
        // The same call repeats on pull-down, on clicks of the second tab and in callByActivity.
        OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
        // The cast requires the host to be a WorkMainActivity. A true result opens the handled tab
        // first.
        boolean isDeal = ((WorkMainActivity) getActivity()).getIsDeal(1);
        subApps = ((WorkMainActivity) getActivity()).getSubApps();
        // setSelector runs before the load so that index already names the shown tab when the
        // refresh handlers read it.
        if (isDeal) {
            setSelector(1);
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }

        return view;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        title.setText("收文阅办");
        returnBtn.setVisibility(View.VISIBLE);
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.work_search);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the object returned by getContext.
                getContext().finish();

            }
        });
        // Clears the shared state so a re-created view starts with an empty list, page 1, and no
        // duplicate tab entries from an earlier getTab call.
        textViews.clear();
        viewLines.clear();
        officeDocList.clear();
        pageIndex = 1;
        // getTab must fill textViews and viewLines before any setSelector call, because
        // setSelector iterates over them.
        getTab();
        initData();
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearch();
            }
        });
    }

    /**
     * Closes search fully: hides the keyboard if the input method is active, clears the text and
     * focus, resets the action button to grey cancel styling, and hides the shade and bar.
     * Clearing the text fires the search watcher, which is what resets isSearch.
     */
    private void hideSearch() {
        InputMethodManager inputMethodManager = (InputMethodManager) doSearch.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化搜索
     */
    private void initSearch() {
        // Works as a toggle: a visible bar is hidden and emptied; otherwise the bar is shown and
        // all its listeners are attached again.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            keySearch.setText("");
            keySearch.clearFocus();
        } else {
            keySearch.setText("");
            keySearch.clearFocus();
            searchLayout.setVisibility(View.VISIBLE);
            keySearch.setHint(null);
            // The action button stays hidden until the field gains focus, which the focus listener
            // below handles.
            doSearch.setVisibility(View.GONE);
            doSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's text chooses its role. When it reads 取消, tapping closes the
                    // bar. When it reads 搜索, tapping hides the shade and keyboard, then reads the
                    // keyword.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                        return;
                    } else if (doSearch.getText().equals("搜索")) {
                        shadeLayer.setVisibility(View.GONE);
                        setSoftInputStatus(keySearch, false);
                    }
                    nameKey = keySearch.getEditableText().toString();
                    // An empty keyword returns without a request and keeps the current list.
                    if (Validators.isEmpty(nameKey)) {
                        return;
                    } else {
                        // A new search restarts at page 1 on the current tab and empties the list
                        // before the PAGE_STATIC load appends the results.
                        isSearch = true;
                        pageIndex = 1;
                        if (index == 0) {
                            officeDocList.clear();
                            getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                        } else if (index == 1) {
                            officeDocList.clear();
                            getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                        }
                    }
                }
            });

            // Gaining focus shows the shade and the action button. Losing focus hides the button
            // only when the field is empty, so a typed keyword keeps its search button.
            keySearch.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        shadeLayer.setVisibility(View.VISIBLE);
                        doSearch.setVisibility(View.VISIBLE);
                    } else {
                        if (Validators.isEmpty(keySearch.getText().toString())) {
                            doSearch.setVisibility(View.GONE);
                        }
                    }
                }
            });

            keySearch.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Handles the keyboard's search action after checking the network, and shows a
                    // toast when offline. Returns false when offline or the keyword is empty, and
                    // true in every other case, including other action ids.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!ContextUtils.hasNetwork(getContext())) {
                            ToastUtils.displayTextShort(getContext(), "网络异常，请先连接Wifi或蜂窝网络");
                            return false;
                        }
                        nameKey = keySearch.getEditableText().toString();
                        if (Validators.isEmpty(nameKey)) {
                            return false;
                        } else {
                            shadeLayer.setVisibility(View.GONE);
                            setSoftInputStatus(keySearch, false);
                            isSearch = true;
                            pageIndex = 1;
                            if (index == 0) {
                                officeDocList.clear();
                                getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                            } else if (index == 1) {
                                officeDocList.clear();
                                getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                            }
                        }
                    }
                    return true;
                }
            });
            // Tapping the shade dismisses the keyboard and the bar. Clearing the text of a
            // focusable field then fires the watcher, which ends search mode.
            shadeLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSoftInputStatus(keySearch, false);
                    shadeLayer.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    if (keySearch.isFocusable()) {

                        keySearch.setText("");
                        keySearch.clearFocus();
                    }

                }
            });
            // Removing the old watcher before adding the new one keeps exactly one watcher on the
            // field across repeated openings.
            if (searchWatcher != null) {
                keySearch.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field ends search mode, so a later pull-up pages without a keyword.
                    // It also redraws the current list without a reload and shows grey cancel
                    // styling. Any text switches the button to search styling in blue.
                    if (editable.length() <= 0) {
                        isSearch = false;
                        // 列表尚未加载成功时还没有适配器
                        if (myAdaper != null) {
                            if (index == 0) {

                                myAdaper.notifyDataSetChanged();
                            } else if (index == 1) {

                                myAdaper.notifyDataSetChanged();
                            }
                        }

                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    } else {
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    }
                }
            };
            keySearch.addTextChangedListener(searchWatcher);
        }
    }

    /**
     * 设置输入法的显示或隐藏
     */
    protected void setSoftInputStatus(EditText editText, boolean hasFocus) {
        // Passing true shows the keyboard for editText. Passing false hides it with
        // HIDE_NOT_ALWAYS.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) { // 显示软键盘
            inputManager.showSoftInput(editText, 0);
        } else { // 隐藏软键盘
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // BOTH enables pull-down refresh and pull-up paging. A loader narrows this to
        // PULL_FROM_START after an empty further page.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down refreshes the count label and reloads page 1 of the current tab. It
                // passes a null keyword, so the loader also drops any active search.
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
                pageIndex = 1;
                if (index == 0) {
                    getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN);
                } else if (index == 1) {
                    getOfficialDisposedList(null, EventTypeEnum.PAGE_DOWN);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is incremented before the call because the loader reads it when
                // building the request. Example: after the first page, pageIndex goes from 1 to 2
                // and page 2 is requested. If that fails, the fail callback returns it to 1.
                if (officeDocList.size() > 0) {// 初次显示数据以后，才可以加载更多数据
                    pageIndex++;
                    if (index == 0) {
                        getOfficialUndisposedList(isSearch ? nameKey : null, EventTypeEnum.PAGE_UP);
                    } else if (index == 1) {
                        getOfficialDisposedList(isSearch ? nameKey : null, EventTypeEnum.PAGE_UP);
                    }
                }
            }

        });
    }

    /**
     * 待处理
     * 
     * @param eventTypeEnum 标记刷新 or 加载更多
     */
    public void getOfficialUndisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // A fresh load decides whether later pull-ups page with the keyword.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            // A null or empty keyword clears isSearch, and any other keyword sets it.
            isSearch = !Validators.isEmpty(searchName);
        }
        BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), true, true);
        // results.getObject() holds the list returned by the data callback below. The empty-page
        // handling just below hides the list and shows noSearchIcon when a keyword was sent, or
        // noDataIcon when none was sent.
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                List<OfficeDoc> paginationEntity = (ArrayList<OfficeDoc>) results.getObject();
                if (Validators.isEmpty(paginationEntity)) {
                    if (Validators.isEmpty(searchName)) {
                        noSearchIcon.setVisibility(View.GONE);
                        noDataIcon.setVisibility(View.VISIBLE);
                    } else {
                        noSearchIcon.setVisibility(View.VISIBLE);
                        noDataIcon.setVisibility(View.GONE);
                    }

                    listView.setVisibility(View.GONE);
                    listNoMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    listNoMessageLayout.setVisibility(View.GONE);
                }

                // Ends the refresh indicator for every event type before the list is updated.
                listView.onRefreshComplete();
                // A pull-down replaces the rows only when the page is non-empty. It creates the
                // adapter if the first load never succeeded, and re-enables pull-up in case an
                // earlier empty page had disabled it.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {

                    if (paginationEntity.size() != 0) {
                        officeDocList.clear();

                        officeDocList.addAll(0, paginationEntity);
                        // 首次加载失败时还没有适配器
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(getContext(), officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // Undoes the empty-page placeholder shown above, so reaching the end keeps the
                    // rows already loaded visible.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (paginationEntity.size() != 0) {
                        officeDocList.addAll(paginationEntity);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty further page means the end was reached. Only pull-down stays
                        // enabled until a later pull-down or fresh load sets the mode back to BOTH.
                        listView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    // PAGE_STATIC appends to a list the callers have already cleared, then
                    // attaches a new adapter over that same list.
                    officeDocList.addAll(paginationEntity);
                    myAdaper = new MyAdaper(getContext(), officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(Mode.BOTH);
                }
            }
        });
        // A failed pull-up undoes its increment so the next pull-up asks for the same page again.
        // Example: a failed request for page 3 leaves pageIndex at 2, and the next pull-up
        // requests 3. The guard keeps the value at 1 or more.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (eventTypeEnum == EventTypeEnum.PAGE_UP && pageIndex > 1) {
                    pageIndex--;
                }
                listView.onRefreshComplete();
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseObject) throws JSONException {
                // Turns the response JSON into the list that successCallback casts and reads.
                return JsonEntityUtils.getOfficedocList(responseObject);
            }
        });
        // Passed to execute in this order: ticket, request URL, then the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain()+"/remote/openapi/office/remoteOfficedocList";
        Params params1 = new Params(url);
        Map<String, String> params2 = new HashMap<String, String>();
        // Matches the officedocType that row clicks put into the detail Intent for tab 0.
        params2.put("officedocType", "2");
        params2.put("pageIndex", pageIndex + "");
        params2.put("pageSize", PAGE_SIZE + "");
        // Carries the keyword, or null when not searching.
        params2.put("title", searchName);
        params2.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(params, params1, new Params(params2));

    }

    /**
     * 已处理
     */
    public void getOfficialDisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // A fresh load decides whether later pull-ups page with the keyword.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            // Same rule as the pending loader: only a non-pull-up load sets or clears isSearch.
            isSearch = !Validators.isEmpty(searchName);
        }
        BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), true, true);
        // Same flow as the pending loader's success handler. Empty pages show the placeholder,
        // pull-down replaces rows, pull-up appends, and static loads attach a new adapter.
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                List<OfficeDoc> paginationEntity = (ArrayList<OfficeDoc>) results.getObject();

                if (Validators.isEmpty(paginationEntity)) {
                    if (Validators.isEmpty(searchName)) {
                        noSearchIcon.setVisibility(View.GONE);
                        noDataIcon.setVisibility(View.VISIBLE);
                    } else {
                        noSearchIcon.setVisibility(View.VISIBLE);
                        noDataIcon.setVisibility(View.GONE);
                    }

                    listView.setVisibility(View.GONE);
                    listNoMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    listNoMessageLayout.setVisibility(View.GONE);
                }

                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {

                    // Leaves the current rows in place when a pull-down returns nothing.
                    if (paginationEntity.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, paginationEntity);
                        // 首次加载失败时还没有适配器
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(getContext(), officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (paginationEntity.size() != 0) {
                        officeDocList.addAll(paginationEntity);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty further page allows only pull-down until a later pull-down or
                        // static load sets BOTH again.
                        listView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    officeDocList.addAll(paginationEntity);
                    myAdaper = new MyAdaper(getContext(), officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(Mode.BOTH);
                }
            }
        });
        // Rolls back a failed pull-up's page increment, as in the pending loader.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (eventTypeEnum == EventTypeEnum.PAGE_UP && pageIndex > 1) {
                    pageIndex--;
                }
                listView.onRefreshComplete();
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseObject) throws JSONException {
                // This tab's parser, which differs from the pending tab's getOfficedocList.
                return JsonEntityUtils.getOfficedocUndisposeList(responseObject);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        // Handled documents come from their own endpoint, with officedocType 5 below, matching the
        // value row clicks send for tab 1.
        String url = getLoginedUser().getOaApiDomain()+"/remote/openapi/office/remoteHaveDoOfficedocList";
        Params params1 = new Params(url);
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("officedocType", "5");
        params2.put("pageIndex", pageIndex + "");
        params2.put("pageSize", PAGE_SIZE + "");
        params2.put("title", searchName);
        params2.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(params, params1, new Params(params2));

    }

    /**
     * 获取切换标签
     */
    private void getTab() {
        // Labels are set and the views added in tab order, so list position 0 is pending and 1 is
        // handled, as setSelector and index expect.
        text1.setText("待处理");
        text2.setText("已处理");
        textViews.add(text1);
        textViews.add(text2);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);
        // Resets the page, empties the list and notifies the adapter at once so old rows disappear
        // while loading. It then loads with a null keyword, which leaves any active search.
        layoutTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                officeDocList.clear();
                if (myAdaper != null) {
                    myAdaper.notifyDataSetChanged();
                }
                getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
                setSelector(0);

            }
        });
        layoutTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                officeDocList.clear();
                if (myAdaper != null) {
                    myAdaper.notifyDataSetChanged();
                }
                getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
                setSelector(1);

                // Only the handled tab's click also refreshes the count label; the pending tab's
                // click does not.
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
            }
        });
    }

    /**
     * 切换标签设置
     * 
     * @param index 选中的标签
     */
    public void setSelector(int index) {

        // The selected tab gets the blue text colour and a visible underline; the others get black
        // text and INVISIBLE underlines, which keep their layout space. index changes only on a
        // match, so an out-of-range value leaves it unchanged and highlights no tab.
        for (int i = 0; i < textViews.size(); i++) {

            if (index == i) {// 判断是否选中
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_199dff));

                viewLines.get(i).setVisibility(View.VISIBLE);
                this.index = index;
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                viewLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 收文适配器
     */
    private class MyAdaper extends BaseAdapter {
        /**
         * Shares the fragment's officeDocList reference, so notifyDataSetChanged after an outer
         * change is enough to redraw.
         */
        private final Context context;
        private List<OfficeDoc> officeDocList;

        public MyAdaper(Context context, List<OfficeDoc> officeDocList) {
            this.context = context;
            this.officeDocList = officeDocList;
        }

        @Override
        public int getCount() {
            return officeDocList.size();
        }

        @Override
        public Object getItem(int position) {
            return officeDocList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores contentView. For that reason, the
            // branches below that only set VISIBLE never need to reset views reused from another
            // row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item, null);
            RelativeLayout contentItem = (RelativeLayout) view.findViewById(R.id.contentItem);
            TextView notice_title = (TextView) view.findViewById(R.id.notice_title);
            RelativeLayout right_blue_icon = (RelativeLayout) view.findViewById(R.id.right_blue_icon);
            TextView work_status = (TextView) view.findViewById(R.id.work_status);
            TextView threeText = (TextView) view.findViewById(R.id.threeTx);
            LinearLayout label_layout = (LinearLayout) view.findViewById(R.id.label_layout);
            RelativeLayout attachment_layout = (RelativeLayout) view.findViewById(R.id.attachment_layout);
            RelativeLayout file_layout = (RelativeLayout) view.findViewById(R.id.file_layout);
            TextView attachment_tx = (TextView) view.findViewById(R.id.attachment_tx);
            TextView file_tx = (TextView) view.findViewById(R.id.file_tx);
            TextView time_tx = (TextView) view.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) view.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);

            // States 2 and 3 get a yellow or red background, white text, and alternate file and
            // attachment icons. Any other state keeps the layout's default styling.
            int remindState = officeDoc.getRemindState();
            if (remindState == 2 || remindState == 3) {// 黄灯、红灯
                if (remindState == 2) {
                    contentItem.setBackgroundResource(R.drawable.work_bg_yellow);
                } else {
                    contentItem.setBackgroundResource(R.drawable.work_bg_red);
                }

                file_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable drawable_file_tx = getResources().getDrawable(R.drawable.icon_file_xd);
                file_tx.setCompoundDrawablesWithIntrinsicBounds(drawable_file_tx, null, null, null);
                file_tx.setTextColor(Color.parseColor("#ffffff"));

                attachment_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable drawable_attachment_tx = getResources().getDrawable(R.drawable.icon_attachment_xd);
                attachment_tx.setCompoundDrawablesWithIntrinsicBounds(drawable_attachment_tx, null, null, null);
                attachment_tx.setTextColor(Color.parseColor("#ffffff"));
                time_tx.setTextColor(Color.parseColor("#ffffff"));
                schoolName.setTextColor(Color.parseColor("#ffffff"));
                notice_title.setTextColor(Color.parseColor("#ffffff"));

                String title = "";
                // The title is prefixed with the bracketed urgency name, for example name N and
                // title T give [N]T. Urgency level 3 shows the bare title.
                title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                if (officeDoc.getUrgencyLevel() == 3) {
                    title = officeDoc.getContentTitle();
                }

                notice_title.setText(title);

            } else {
                // Without a warning state, levels 0 and 1 use setTextFirst1, level 2 uses
                // setTextFirst2, and level 3 shows the bare title. Any other level leaves the
                // title text unset.
                if (officeDoc.getUrgencyLevel() == 0) {
                    TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(),
                            false);
                } else if (officeDoc.getUrgencyLevel() == 1) {
                    TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(),
                            false);
                } else if (officeDoc.getUrgencyLevel() == 2) {
                    TextViewHtmlUtil.setTextFirst2(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(),
                            false);
                } else if (officeDoc.getUrgencyLevel() == 3) {
                    notice_title.setText(officeDoc.getContentTitle());
                }

            }

            // The task-name badge is shown only when a task name is present.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {// 任务名不为空时，显示
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());
            }

            // threeTx is shown when StringUtil.getRealLength reports more than 4 for the task
            // name.
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeText.setVisibility(View.VISIBLE);
            } else {
                threeText.setVisibility(View.GONE);
            }

            label_layout.setVisibility(View.VISIBLE);

            // Counts appear only when positive, for example 3 gives the text 3个正文.
            if (officeDoc.getConAttNumber() > 0) {
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText(officeDoc.getConAttNumber() + "个正文");
            }

            if (officeDoc.getAttsNumber() > 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText(officeDoc.getAttsNumber() + "个附件");
            }

            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));
            schoolName.setText(officeDoc.getSendUnitName());
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Reads index at click time, so the officedocType sent is 2 or 5 for the tab
                    // shown when the row is tapped. archId, taskId and the host's subApps also go
                    // to the detail screen.
                    Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "2");
                    // 待处理/已处理
                    if (index == 0) {
                        intent.putExtra("officedocType", "2");
                    } else if (index == 1) {
                        intent.putExtra("officedocType", "5");
                    }
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    Bundle bundle = new Bundle();// 创建Bundle对象
                    bundle.putStringArray("subApps", subApps);// 装入数据
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
            return view;
        }

    }

    @Override
    public boolean callByActivity(int command, Object... args) {
        LogUtils.debug(TAG, "callByActivity()---command：" + command);
        // A null frameHead means onCreateView has not injected the views yet, so the call goes
        // straight to the base class.
        if (frameHead == null) {
            return super.callByActivity(command, args);
        }
        boolean isDeal = false;
        // A missing, empty or null first argument selects the pending tab. Otherwise the first
        // argument is cast to Boolean.
        if ((null != args) && (args.length > 0) && null != args[0]) {
            isDeal = (Boolean) args[0];
        }
        LogUtils.debug(TAG, "isDeal：" + isDeal);
        // Switches to the requested tab, then reloads it from page 1 with no keyword.
        if (isDeal) {
            setSelector(1);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
        OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
        // The base class still handles every command, and its result is returned.
        return super.callByActivity(command, args);
    }
}
