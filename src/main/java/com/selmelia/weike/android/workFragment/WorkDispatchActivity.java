/*
 * Displays a two-tab, paged list of documents fetched from the logged-in user's OA API domain,
 * with a keyword search bar, pull-down refresh and pull-up paging. Tab clicks, new intents,
 * searches and list pulls all go through the two request methods. Those methods read the shared
 * pageIndex when they build a request, so callers set or bump it first. Both methods fill the
 * single officeDocList that the inner adapter holds by reference, so changes to that list appear
 * after notifyDataSetChanged or after a new adapter is bound. The index field is written only by
 * setSelector and decides which endpoint a pull or search uses and which type a tapped row passes
 * to the detail screen.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeDoc;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the list state; initView must run before the first setSelector call, because
 * getTab fills the tab lists that setSelector walks and an empty list would leave index untouched.
 */
public class WorkDispatchActivity extends OfficeBaseActivity {
    /**
     * Selected tab: 0 for the first (pending) list, 1 for the second (handled) list. It stays 0
     * until setSelector runs, and it is read at request and click time, not when rows are built.
     */
    private int index;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;
    @InjectView(R.id.text1)
    private TextView text1;
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;
    @InjectView(R.id.text2)
    private TextView text2;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;
    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.doSearch)
    private TextView doSearch;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;
    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;
    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;
    /**
     * Created when a PAGE_STATIC response arrives, or by a pull-down response with rows if none
     * has. The text-cleared path skips notifyDataSetChanged while it is still null.
     */
    private MyAdaper myAdaper = null;
    /**
     * Single backing list, shared with MyAdaper by reference. Fresh loads clear it before
     * appending and paging appends to it, so it has to stay the same object for the adapter to see
     * the changes.
     */
    private List<OfficeDoc> officeDocList = new ArrayList<OfficeDoc>();
    /**
     * Parallel to viewLines: getTab adds text1 then text2, so position i in both lists is tab i
     * for setSelector.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<View> viewLines = new ArrayList<View>();
    private String nameKey; //搜索的关键字
    /**
     * True while the last fresh load carried a keyword; pull-up then resends nameKey so later
     * pages stay filtered.
     */
    private boolean isSearch = false;

    /**
     * Sent as the pageSize field on every request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * 1-based page number, read when a request is built. Pull-up increments it before requesting
     * and a failed pull-up steps it back.
     */
    private int pageIndex = 1; //当前页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fragment_supervise);
        // initView fills the tab lists and pull listeners, so it has to run before setSelector and
        // the first request.
        initView();
        // Passes the first tab's label view and the value 4 to the shared helper; the same call
        // repeats on new intents, pull-downs and second-tab clicks.
        OfficeDocDoHvaeNumber.getDocNum(this, getLoginedUser(), text1, 4);
        // The isDeal extra picks the opening tab: true opens the second tab, while false or a
        // missing extra opens the first.
        boolean flag = getIntent().getBooleanExtra("isDeal", false);
        if (flag) {
            setSelector(1);
            // nameKey has not been assigned yet at this point, so this is an unfiltered load.
            getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        boolean flag = intent.getBooleanExtra("isDeal", false);
        OfficeDocDoHvaeNumber.getDocNum(this, getLoginedUser(), text1, 4);
        // Resets paging and empties the shared list before loading, because a PAGE_STATIC response
        // appends to officeDocList instead of replacing it.
        this.pageIndex = 1;
        this.officeDocList.clear();
        if (flag) {
            setSelector(1);
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
    }

    private void initView() {
        title.setText("发文");
        returnBtn.setVisibility(View.VISIBLE);
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.work_search);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts from page 1 with no leftover rows before the tabs and pull listeners are wired.
        officeDocList.clear();
        pageIndex = 1;
        getTab();
        initData();
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearch();
            }
        });
    }

    /**
     * Closes the search bar and resets the button to its grey cancel label. Clearing the text also
     * runs the afterTextChanged watcher added in initSearch, which sets isSearch to false; the
     * rows on screen stay until the next load.
     */
    private void hideSearch() {
        InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the search bar. Opening it shows the bar, hides the action button until the field
     * gains focus, and attaches the click, focus, editor, shade and text listeners. Closing it
     * only hides the bar and shade and clears the field.
     */
    private void initSearch() {
        // 0 is View.VISIBLE, so this branch closes a bar that is already open.
        if (searchLayout.getVisibility() == 0) {
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            //清除屏幕光标
            keySearch.setText("");
            keySearch.clearFocus();
            return;
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            keySearch.setHint(null);
            doSearch.setVisibility(View.GONE);
        }

        doSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button label works as its state: the cancel label closes the bar, and the
                // search label hides the shade and keyboard before searching.
                if (doSearch.getText().equals("取消")) {
                    hideSearch();
                    return;
                } else if (doSearch.getText().equals("搜索")) {
                    shadeLayer.setVisibility(View.GONE);
                    setSoftInputStatus(keySearch, false);
                }
                // Both paths then read the keyword, and an empty field stops here without a
                // request.
                nameKey = keySearch.getEditableText().toString();
                if (Validators.isEmpty(nameKey)) {
                    return;
                }
                isSearch = true;
                // A new search restarts at page 1 with the list cleared, since a PAGE_STATIC
                // response appends to officeDocList.
                pageIndex = 1;
                if (index == 0) {
                    officeDocList.clear();
                    getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                } else if (index == 1) {
                    officeDocList.clear();
                    getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                }
            }
        });
        // Focus shows the shade and the action button. Losing focus hides the button only when the
        // field is empty, so typed text keeps it reachable.
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    doSearch.setVisibility(View.VISIBLE);
                } else {
                    if (Validators.isEmpty(keySearch.getText().toString()))
                        doSearch.setVisibility(View.GONE);
                }
            }
        });
        keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query. Offline or empty input returns
                // false, and every other path, including other actions, returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!ContextUtils.hasNetwork(WorkDispatchActivity.this)) {
                        ToastUtils.displayTextShort(WorkDispatchActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                        return false;
                    }
                    nameKey = keySearch.getEditableText().toString();
                    if (Validators.isEmpty(nameKey)) {
                        return false;
                    }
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
                return true;
            }
        });
        // Tapping the shade closes the keyboard, the shade and the bar, and empties the field.
        shadeLayer.setOnClickListener(new View.OnClickListener() {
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
        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text turns the button into the blue search label. An empty field turns it
                // back to the grey cancel label and drops isSearch, so later pull-ups page without
                // the keyword.
                if (s.length() > 0) {
                    doSearch.setText(getResources().getString(R.string.new_search));
                    doSearch.setTextColor(Color.parseColor("#199dff"));
                } else {
                    isSearch = false;
                    // This only redraws the current rows and makes no request, so filtered results
                    // stay on screen until the next load.
                    if (myAdaper != null && index == 0) {
                        myAdaper.notifyDataSetChanged();
                    } else if (myAdaper != null && index == 1) {
                        myAdaper.notifyDataSetChanged();
                    }
                    doSearch.setText(getResources().getString(R.string.qu_xiao));
                    doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));

                }
            }
        });
    }

    @Override
    protected void setSoftInputStatus(EditText editText, boolean isSoftInputShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isSoftInputShow) {
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Connects pull-down and pull-up gestures to the request method of the current tab.
     */
    private void initData() {
        // BOTH enables pull-down refresh and pull-up paging. A PAGE_UP response with no rows
        // narrows this to PULL_FROM_START, and the next PAGE_DOWN or PAGE_STATIC response restores BOTH.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                OfficeDocDoHvaeNumber.getDocNum(WorkDispatchActivity.this, getLoginedUser(), text1, 4);
                // Pull-down always restarts at page 1 and sends no keyword, so the refresh is
                // unfiltered and the request method sets isSearch to false.
                pageIndex = 1;
                if (index == 0) {
                    getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN);
                } else if (index == 1) {
                    getOfficialDisposedList(null, EventTypeEnum.PAGE_DOWN);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up pages only when rows are already shown; with an empty list pageIndex
                // stays put. Example: after one full page, pageIndex goes from 1 to 2 and page 2
                // is requested with pageSize 10.
                if (officeDocList.size() > 0) {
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
     * 全部待处理数据请求
     * @param searchName
     * @param eventTypeEnum PAGE_STATIC：初始加载，PAGE_DOWN：下拉刷新，PAGE_UP：上拉加载
     */
    public void getOfficialUndisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // A fresh load decides whether later pull-ups page with the keyword.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            // Example: PAGE_STATIC with keyword "abc" sets isSearch true, PAGE_DOWN with null sets
            // it false, and PAGE_UP leaves it as it was.
            isSearch = !Validators.isEmpty(searchName);
        }
        // The task runs with three parameters: the ticket, the endpoint URL and the field map. The
        // success, fail and data callbacks below handle its outcome.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ArrayList<OfficeDoc> tempList = (ArrayList<OfficeDoc>) results.getObject();
                // Empty result: the empty layout shows the no-search icon when a keyword was sent
                // and the no-data icon otherwise.
                if (Validators.isEmpty(tempList)) {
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
                // Ends the pull animation for every event type before the branch below.
                listView.onRefreshComplete();
                // Pull-down replaces the rows only when the server returned some. An empty refresh
                // leaves the old rows in officeDocList while the empty layout set above is
                // showing.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    if (tempList.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, tempList);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // Paging re-shows the list even for an empty page. This undoes the empty
                    // layout set above, so rows that are already loaded stay visible.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (tempList.size() != 0) {
                        officeDocList.addAll(tempList);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging: pull-up is switched off until a pull-down
                        // or fresh load response sets BOTH again.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    // PAGE_STATIC appends to the list that its callers cleared beforehand, then
                    // binds a new adapter over that same list object.
                    officeDocList.addAll(tempList);
                    myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure only the pull animation ends. A failed pull-up steps pageIndex back
                // so the next pull-up asks for the same page again; for example, 3 after the
                // increment goes back to 2.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP && pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Turns the response JSON into the row list for this tab.
                return JsonEntityUtils.getOfficedocList(jsonObject);
            }
        });
        // Request parts in the order execute receives them: the user's ticket, the endpoint under
        // the user's OA API domain, then the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocList";
        Params urls = new Params(url);
        Map<String, String> map = new HashMap<>();

        // The row click sends the same officedocType value to the detail screen when index is 0.
        map.put("officedocType", "1");
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", PAGE_SIZE + "");
        // title carries the keyword and is null for unfiltered loads.
        map.put("title", searchName);
        map.put("userId", getLoginedUser().getSyncUserId());
        Params entitys = new Params(map);
        baseHttpTask.execute(params, urls, entitys);
    }

    /**
     * 全部已处理数据请求
     *
     * @param searchName
     * @param eventTypeEnum PAGE_STATIC：初始加载，PAGE_DOWN：下拉刷新，PAGE_UP：上拉加载
     */
    public void getOfficialDisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // A fresh load decides whether later pull-ups page with the keyword.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            isSearch = !Validators.isEmpty(searchName);
        }
        // Works like getOfficialUndisposedList for the second tab, with a different endpoint,
        // parser and officedocType. The isSearch rule, empty-layout handling, paging rollback and
        // mode switching are the same.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ArrayList<OfficeDoc> tempList = (ArrayList<OfficeDoc>) results.getObject();
                if (Validators.isEmpty(tempList)) {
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
                    if (tempList.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, tempList);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (tempList.size() != 0) {
                        officeDocList.addAll(tempList);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty page here also turns pull-up off until a pull-down or fresh
                        // load response restores BOTH.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    officeDocList.addAll(tempList);
                    myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP && pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getOfficedocUndisposeList(jsonObject);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteHaveDoOfficedocList";
        Params urls = new Params(url);
        Map<String, String> map = new HashMap<>();

        // The row click sends this value to the detail screen when index is 1.
        map.put("officedocType", "4");
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("title", searchName);
        map.put("userId", getLoginedUser().getSyncUserId());
        Params entitys = new Params(map);
        baseHttpTask.execute(params, urls, entitys);
    }

    /**
     * Sets the tab labels, fills the parallel tab lists and wires both tab clicks. Each click
     * resets to page 1 and empties the shared list, then notifies the adapter so the previous
     * tab's rows disappear before the new request answers.
     */
    private void getTab() {
        text1.setText("待处理");
        text2.setText("已处理");
        textViews.add(text1);
        textViews.add(text2);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);
        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                officeDocList.clear();
                if (myAdaper != null) {
                    myAdaper.notifyDataSetChanged();
                }
                getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
                // setSelector runs after the request is started; index is updated before any
                // response callback can read it.
                setSelector(0);
            }
        });
        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                officeDocList.clear();
                if (myAdaper != null) {
                    myAdaper.notifyDataSetChanged();
                }
                getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
                setSelector(1);
                // Only the second tab's click also calls the counter helper with the first tab's
                // label.
                OfficeDocDoHvaeNumber.getDocNum(WorkDispatchActivity.this, getLoginedUser(), text1, 4);
            }
        });

    }

    /**
     * Colours tab id and shows its underline, and greys and hides the underline of every other
     * tab. index changes only when id matches a tab position, so an id outside 0..1 greys both
     * tabs and keeps the old index.
     */
    public void setSelector(int id) {
        for (int i = 0; i < textViews.size(); i++) {
            if (id == i) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_199dff));
                viewLines.get(i).setVisibility(View.VISIBLE);
                index = id;
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                viewLines.get(i).setVisibility(View.INVISIBLE);
            }
        }


    }

    @Override
    protected void onBackPress() {
        super.onBackPress();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row adapter over the activity's officeDocList. It keeps the list reference it is given, so
     * appends and clears on that list show after notifyDataSetChanged.
     */
    private class MyAdaper extends BaseAdapter {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every position instead of reusing convertView. Views that
            // are only made visible further down therefore start from the layout defaults each
            // time.
            convertView = LayoutInflater.from(WorkDispatchActivity.this).inflate(R.layout.work_listview_item, null);
            RelativeLayout contentItem = (RelativeLayout) convertView.findViewById(R.id.contentItem);
            TextView noticeTitle = (TextView) convertView.findViewById(R.id.notice_title); //标题
            RelativeLayout rightBlueIcon = (RelativeLayout) convertView.findViewById(R.id.right_blue_icon); //流程节点布局
            TextView workStatus = (TextView) convertView.findViewById(R.id.work_status); //流程节点的名称
            TextView threeTx = (TextView) convertView.findViewById(R.id.threeTx); //流程节点名称长度大于4时显示，否则隐藏
            LinearLayout labelLayout = (LinearLayout) convertView.findViewById(R.id.label_layout); //标签布局
            RelativeLayout attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachment_layout); //附件布局
            RelativeLayout fileLayout = (RelativeLayout) convertView.findViewById(R.id.file_layout);
            TextView attachmentTx = (TextView) convertView.findViewById(R.id.attachment_tx);
            TextView fileTx = (TextView) convertView.findViewById(R.id.file_tx);
            TextView timeTx = (TextView) convertView.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) convertView.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);
            // Remind state 2 or 3 gives the row a yellow or red background with white text and
            // white-variant icons. Other states keep the default colours and style the title by
            // urgency level.
            int remind = officeDoc.getRemindState();
            if (remind == 2 || remind == 3) {
                if (remind == 2) {
                    contentItem.setBackgroundResource(R.drawable.work_bg_yellow);
                } else {
                    contentItem.setBackgroundResource(R.drawable.work_bg_red);
                }
                fileLayout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable d = getResources().getDrawable(R.drawable.icon_file_xd);
                fileTx.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                fileTx.setTextColor(Color.parseColor("#ffffff"));
                attachmentLayout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable d1 = getResources().getDrawable(R.drawable.icon_attachment_xd);
                attachmentTx.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
                attachmentTx.setTextColor(Color.parseColor("#ffffff"));
                timeTx.setTextColor(Color.parseColor("#ffffff"));
                schoolName.setTextColor(Color.parseColor("#ffffff"));
                noticeTitle.setTextColor(Color.parseColor("#ffffff"));
                // Example: urgency name U and title T give "[U]T"; urgency level 3 drops the
                // bracket prefix.
                String title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                if (officeDoc.getUrgencyLevel() == 3) {
                    title = officeDoc.getContentTitle();
                }
                noticeTitle.setText(title);
            } else {
                // Levels 0 and 1 go through setTextFirst1, level 2 through setTextFirst2, and
                // level 3 shows the bare title. Any other level leaves the title text unset.
                if (officeDoc.getUrgencyLevel() == 0) {
                    String title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                    TextViewHtmlUtil.setTextFirst1(WorkDispatchActivity.this, noticeTitle, title, false);
                } else if (officeDoc.getUrgencyLevel() == 1) {
                    String title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                    TextViewHtmlUtil.setTextFirst1(WorkDispatchActivity.this, noticeTitle, title, false);
                } else if (officeDoc.getUrgencyLevel() == 2) {
                    String title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                    TextViewHtmlUtil.setTextFirst2(WorkDispatchActivity.this, noticeTitle, title, false);
                } else if (officeDoc.getUrgencyLevel() == 3) {
                    noticeTitle.setText(officeDoc.getContentTitle());
                }
            }

            // The task-name badge is shown only for a non-empty name.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                rightBlueIcon.setVisibility(View.VISIBLE);
                workStatus.setText(officeDoc.getTaskName());
            }
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeTx.setVisibility(View.VISIBLE);
            } else {
                threeTx.setVisibility(View.GONE);
            }
            //标签布局
            labelLayout.setVisibility(View.VISIBLE);
            // The body-count and attachment labels appear only for counts above zero and otherwise
            // keep the layout's default visibility.
            if (officeDoc.getConAttNumber() > 0) { //正文
                fileLayout.setVisibility(View.VISIBLE);
                fileTx.setText(officeDoc.getConAttNumber() + "个正文");
            }
            if (officeDoc.getAttsNumber() > 0) { //附件
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentTx.setText(officeDoc.getAttsNumber() + "个附件");
            }
            // The drafter time is shown as formatted by DateUtils.officeDocTimeRule.
            timeTx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));
            schoolName.setText(officeDoc.getSendUnitName());
            // Opening a row sends module value 1, the officedocType of the tab selected at tap
            // time (1 for index 0, 4 for index 1), and the row's archId and taskId to the detail
            // screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkDispatchActivity.this, OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "1");
                    if (index == 0) {
                        intent.putExtra("officedocType", "1");
                    } else if (index == 1) {
                        intent.putExtra("officedocType", "4");
                    }
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
