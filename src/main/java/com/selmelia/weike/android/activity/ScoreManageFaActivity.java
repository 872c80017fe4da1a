/*
 * Shows a teacher's exam score sheets one class at a time, with a tab per class and a
 * pull-to-refresh, load-more list. `onCreate` reads the logged-in user's class list, and `init`
 * builds the tabs, selects the first one and starts an initial load. `getGradeTask` sends one
 * request per load, refresh or tab switch, and its callbacks update the shared `examList`,
 * `scoreAdapter` and list footer state. `setSelector` and the tab clicks change `index`, which
 * every request and callback reads to know which class is current. A one-time notice, remembered
 * in the notice store under "scoreFirst", blocks the tabs and list until it is dismissed.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.ScoreMangerAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreManageFaActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.scoreList)
    private AutoListView scoreListview;
    @InjectView(R.id.groupTabsForScore)
    private LinearLayout groupTabs;

    @InjectView(R.id.no_result_layout)
    private RelativeLayout no_result_layout;

    @InjectView(R.id.scoreFirstNotice)
    private LinearLayout scoreFirstNotice;
    @InjectView(R.id.cancleScore)
    private Button cancleScore;
    /**
     * One tab label per class, in the same order as `classList`, so position i here and in
     * `classList` refer to the same class.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private List<Clazz> classList = new ArrayList<Clazz>();
    private int currentIndex;
    private List<Exam> examList = new ArrayList<Exam>();
    private ScoreMangerAdapter scoreAdapter;
    /**
     * Position in `classList` of the selected tab; it picks the `groupId` sent with each request
     * and the class name given to the adapter.
     */
    private int index;
    /**
     * Stays false until the user has dismissed the score notice once; after that the notice store
     * holds true.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage_fa);
        // Sets what the list shows when it has no rows.
        this.scoreListview.setNoDataMessageImage("暂无成绩单");
        classList = getLoginedUser().getClassList();

        // A null list shows the no-result layout. An empty but non-null list hides it, and `init`
        // then builds no tabs and starts no load.
        if (classList != null) {
            no_result_layout.setVisibility(View.GONE);
        } else {
            no_result_layout.setVisibility(View.VISIBLE);
        }
        init();
    }

    private void init() {
        title.setText("考试成绩单");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isFirst = getNoticeDB().getBooleanValue("scoreFirst");
        // Until the notice is dismissed, the tab strip and the list are made non-interactive
        // behind it.
        if (!isFirst) {
            scoreFirstNotice.setVisibility(View.VISIBLE);
            this.groupTabs.setEnabled(false);
            this.groupTabs.setFocusable(false);
            this.groupTabs.setClickable(false);
            this.scoreListview.setEnabled(false);
            this.scoreListview.setFocusable(false);
            this.scoreListview.setClickable(false);
        } else {
            scoreFirstNotice.setVisibility(View.GONE);
        }

        cancleScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScoreManageFaActivity.this.groupTabs.setEnabled(true);
                ScoreManageFaActivity.this.groupTabs.setFocusable(true);
                ScoreManageFaActivity.this.groupTabs.setClickable(true);
                ScoreManageFaActivity.this.scoreListview.setEnabled(true);
                ScoreManageFaActivity.this.scoreListview.setFocusable(true);
                ScoreManageFaActivity.this.scoreListview.setClickable(true);
                scoreFirstNotice.setVisibility(View.GONE);
                // Saving true means the next `init` skips the notice and leaves the controls
                // enabled.
                getNoticeDB().setBooleanValue("scoreFirst", true);
            }
        });

        // Tabs, selection and loading all index into `classList`, so they run only when there is
        // at least one class.
        if (classList != null && classList.size() != 0) {
            getTab();
            // `setSelector` needs the label views that `getTab` has just created, and it sets
            // `index` to 0 before the first request reads it.
            setSelector(0);
            getGradeTask(0);
            scoreListview.setOnLoadListener(new AutoListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Scrolling to the end asks for the next page after the last exam already
                    // loaded.
                    getGradeTask(EventTypeEnum.PAGE_UP.getValue());
                }
            });
            scoreListview.setOnRefreshListener(new AutoListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh asks for newer exams.
                    getGradeTask(EventTypeEnum.PAGE_DOWN.getValue());
                }
            });
        }
    }

    /**
     * `type` is 0 for a fresh load of the selected class, or the PAGE_UP or PAGE_DOWN event value
     * for paging and refreshing. The request runs asynchronously and its outcome arrives in the
     * success or fail callback, which rebuilds or extends `examList` and the adapter.
     */
    private void getGradeTask(final int type) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        // Records which tab this request was made for. If the user switches tabs before the reply
        // arrives, the callbacks can then tell the reply belongs to a different class.
        final int requestIndex = index;

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                ArrayList<Exam> list = (ArrayList<Exam>) results.getObject();
                // A reply for a tab that is no longer selected is discarded. Only the list's
                // loading indicators are stopped, so the other tab's rows are not overwritten.
                if (requestIndex != index) {
                    if (type == EventTypeEnum.PAGE_UP.getValue()) {
                        ScoreManageFaActivity.this.scoreListview.onLoadComplete();
                    }
                    ScoreManageFaActivity.this.scoreListview.onRefreshComplete();
                    return;
                }
                // Refresh replaces the rows with the returned list. The `scoreAdapter` check keeps
                // a refresh that arrives before any adapter exists from reaching this branch.
                if (type == EventTypeEnum.PAGE_DOWN.getValue() && scoreAdapter != null) {
                    examList.clear();
                    list.addAll(examList);
                    examList = list;
                    ScoreManageFaActivity.this.scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    ScoreManageFaActivity.this.scoreListview.onRefreshComplete();

                } else if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    // Load-more appends the new page. `setResultSize` gets the page size so the
                    // list can decide whether more pages remain.
                    examList.addAll(list);
                    ScoreManageFaActivity.this.scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    ScoreManageFaActivity.this.scoreListview.onLoadComplete();
                    ScoreManageFaActivity.this.scoreListview.setResultSize(list.size());

                } else {
                    // A fresh load, such as the first one or a tab switch, gets a new adapter
                    // built on the returned list and the current class name.
                    examList = list;
                    scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    ScoreManageFaActivity.this.scoreListview.setAdapter(scoreAdapter);
                    ScoreManageFaActivity.this.scoreListview.setResultSize(list.size());
                }
                ScoreManageFaActivity.this.scoreListview.onRefreshComplete();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // A failed load-more reports a result size of 0.
                if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    ScoreManageFaActivity.this.scoreListview.onLoadComplete();
                    ScoreManageFaActivity.this.scoreListview.setResultSize(0);
                } else if (type == 0) {
                    // A failed fresh load still installs an adapter over an empty list, so the
                    // previous tab's exams are not left on screen.
                    examList = new ArrayList<Exam>();
                    scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    ScoreManageFaActivity.this.scoreListview.setAdapter(scoreAdapter);
                    ScoreManageFaActivity.this.scoreListview.setResultSize(0);
                } else {
                    ScoreManageFaActivity.this.scoreListview.onRefreshComplete();
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Turns the response JSON into the exam list that the success callback reads from
                // `results.getObject()`.
                return JsonEntityUtils.getGradeListByClassId(jsonObject);
            }
        });

        Params headParams = new Params(getLoginedUser().getTicket());
        // The endpoint is built from the user's configured site URL, and the user's ticket travels
        // as the header parameter.
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/exam/teaExamList.htm";
        Params urlParams = new Params(url);
        HashMap<String, String> params = new HashMap<String, String>();
        Exam exam;

        // Both cursor values default to 0, which is what a load-more sends when no exams are
        // loaded yet.
        long salt = 0;
        long creationTimpstamp = 0;

        if (type == EventTypeEnum.PAGE_DOWN.getValue()) {

            if (examList.size() != 0) {
                exam = examList.get(0);
            }
        } else if (type == EventTypeEnum.PAGE_UP.getValue()) {

            // paging continues from the last loaded exam
            if (examList.size() != 0) {
                // The cursor is the last exam in the list. Its send and creation times are sent as
                // epoch milliseconds, for example a send time of 1000 ms becomes "1000".
                exam = examList.get(examList.size() - 1);
                if (exam != null) {
                    salt = exam.getSendTime().getTime();
                    creationTimpstamp = exam.getCreationTime().getTime();
                }
            }

            params.put("salt", salt + "");
            params.put("creationTimpstamp", creationTimpstamp + "");
        }

        // A fresh load (type 0) sends no eventType. Paging and refresh requests send their event
        // value.
        if (type != 0) {
            params.put("eventType", type + "");
        }
        params.put("userId", getLoginedUser().getUserId());
        // The selected class is read when the request is built, so the request follows the tab
        // chosen at that moment.
        params.put("groupId", classList.get(index).getId());
        Params baseParams = new Params(params);

        task.execute(headParams, urlParams, baseParams);
    }

    /**
     * Inflates one tab per class into `groupTabs`, labels it with the class name, and adds its
     * label view to `textViews` in the same order.
     */
    private void getTab() {
        for (int i = 0; i < classList.size(); i++) {
            // Copies the loop counter so each click listener keeps its own tab position.
            int id = i;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.tab_item, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tabTextView);
            textView.setText(classList.get(i).getName());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting first updates `index`, so the adapter title and the request below
                    // use the newly chosen class.
                    ScoreManageFaActivity.this.setSelector(id);
                    // Clears the list's full-load flag so the new class can page again.
                    scoreListview.setLoadFull(false);
                    if (scoreAdapter == null) {
                        scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    }
                    scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    // Type 0 requests a fresh load for the new class, and its success or fail
                    // callback replaces the adapter.
                    getGradeTask(0);
                }
            });
            this.groupTabs.addView(linearLayout);
            textViews.add(textView);
        }
    }

    /**
     * Highlights the label at `id` with the skin's drawable and colour and clears the others. It
     * relies on `textViews` holding one entry per class.
     */
    public void setSelector(int id) {

        for (int i = 0, j = classList.size(); i < j; i++) {
            if (id == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                // `index` changes only when `id` matches a tab, so an out-of-range id leaves the
                // previous selection index in place.
                index = id;
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
