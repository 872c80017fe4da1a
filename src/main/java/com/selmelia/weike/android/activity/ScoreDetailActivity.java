/*
 * Shows one exam's score ranking, one subject at a time, and lets the user mark the exam's scores
 * as sent. The Exam arrives as a serializable Intent extra, and init fills the header from it.
 * init then splits the exam's comma-separated subject codes into a tab row and selects the first
 * tab. Selecting a tab restyles every tab and fetches that subject's ranking into the list,
 * building a new adapter each time. The send button posts a status update and, on success,
 * disables itself and stores the returned exam list as this activity's RESULT_OK result.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.ScoreRankingAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.ScoreRank;
import com.selmelia.weike.android.enums.ExamStateEnum;
import com.selmelia.weike.android.enums.SubjectEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreDetailActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.sendScoreBtn)
    private Button sendBtn;

    @InjectView(R.id.scoreDetailName)
    private TextView examName;
    @InjectView(R.id.paimingList)
    private ListView paimingList;

    @InjectView(R.id.scoreDetailClassAndTime)
    private TextView classAndTime;

    @InjectView(R.id.subject)
    private LinearLayout subjectTabs;

    private ScoreRankingAdapter rankingAdapter;

    /**
     * Subject codes from the exam, in tab order; index i here matches index i in textViews. Stays
     * null when the exam has no subjects.
     */
    private String[] subjects;

    private Exam exam;

    /**
     * One label per subject tab, added by getTab in the same order as subjects, so setSelector can
     * style tab i by index.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();

    private List<ScoreRank> scoreRanks;

    /**
     * Intent extra key under which the caller must put the Exam to show.
     */
    public static final String PARAM_EXAM = "exam.detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_detail);

        // Null when the extra is missing; init then stops right after wiring the return button.
        exam = (Exam) getIntent().getSerializableExtra(PARAM_EXAM);

        init();
    }

    /**
     * The return button is wired before the null check so it still works when no exam was passed.
     */
    private void init() {
        title.setText("成绩详细");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (exam == null) {
            return;
        }

        String subject = exam.getSubjects();
        // With an empty subject string no tabs are built and no ranking is requested, so the list
        // stays empty; a value such as "x,y" gives two tabs and loads the ranking for "x".
        if (!Validators.isEmpty(subject)) {
            subjects = StringUtils.split(subject, ",");
            getTab();
            setSelector(0);
        }
        sendBtn.setVisibility(View.VISIBLE);
        String name = StringUtil.ToDBC(exam.getName());
        examName.setText(name);

        classAndTime.setText(exam.getClassName() + "  " + DateUtils.date2String(exam.getSendTime(), "yyyy-MM-dd"));

        // Compared by enum value; an already-sent exam gets a disabled button with the sent label
        // and no click listener, so no update request can be made from it.
        if (exam.getState().getValue() == ExamStateEnum.SEND.getValue()) {
            sendBtn.setText(getResources().getString(R.string.score_sended));
            sendBtn.setEnabled(false);
        }
        else {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    BaseHttpTask task = new BaseHttpTask(ScoreDetailActivity.this, true);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results results) {
                            // Runs only after the reply was converted by dealWithScoreSend;
                            // disabling the button keeps the update from being posted a second
                            // time.
                            ToastUtils.displayTextLong(ScoreDetailActivity.this, results.getMessage());
                            sendBtn.setText(getResources().getString(R.string.score_sended));
                            sendBtn.setEnabled(false);

                            Intent data = new Intent();
                            
                            // The cast requires dealWithScoreSend to return an ArrayList of Exam.
                            // The activity is not finished here, so the caller receives this
                            // result only when the user leaves.
                            data.putExtra("examList", (ArrayList<Exam>) results.getObject());
                            
                            setResult(RESULT_OK, data);

                        }
                    });
                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject object) throws JSONException {
                            return JsonEntityUtils.dealWithScoreSend(object, exam);
                        }
                    });

                    Params params = new Params(getLoginedUser().getTicket());
                    String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/updateScoreStatue.htm";
                    Params urlParams = new Params(url);
                    Map<String, String> requestParams = new HashMap<String, String>();
                    // groupId carries the exam's class id.
                    requestParams.put("examId", exam.getId());
                    requestParams.put("groupId", exam.getClassId());
                    requestParams.put("userId", getLoginedUser().getUserId());

                    // Ticket, URL and request map are passed in this order, as in every request of
                    // these activities.
                    task.execute(params, urlParams, new Params(requestParams));
                }
            });
        }
    }

    /**
     * Inflates one tab per subject code, labelled through SubjectEnum.getNameValue. Must run
     * before setSelector, which indexes textViews.
     */
    private void getTab() {
        for (int i = 0; i < subjects.length; i++) {
            String scName = subjects[i];
            LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            final TextView tv = (TextView) ll.findViewById(R.id.tabTextView);
            tv.setText(SubjectEnum.getNameValue(scName));
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int id = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(id);
                }
            });
            subjectTabs.addView(ll);
            textViews.add(tv);
        }
    }

    /**
     * Highlights tab id with the skin drawable and colour, resets all others, then requests that
     * subject's ranking, so every tab click triggers a new fetch. id must be in
     * 0..subjects.length-1.
     */
    public void setSelector(int id) {
        for (int i = 0; i < subjects.length; i++) {
            if (id == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
            }
            else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
        requestData(subjects[id]);

    }

    private void requestData(String subjectCode) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Each reply replaces the list and gets a fresh adapter, so rows from a previously
                // selected subject are dropped.
                scoreRanks = (List<ScoreRank>) results.getObject();

                rankingAdapter = new ScoreRankingAdapter(ScoreDetailActivity.this, scoreRanks);

                paimingList.setAdapter(rankingAdapter);

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getScoreRank(resultObj);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/getExamScoreDetail.htm";
        Params Urlparams = new Params(url);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("examId", exam.getId());
        requestParams.put("subjectCode", subjectCode);

        task.execute(params, Urlparams, new Params(requestParams));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
