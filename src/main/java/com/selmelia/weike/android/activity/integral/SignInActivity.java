/*
 * Displays the signed-in user's points screen: the usable score, a ten-level bar with an animated
 * progress fill, the latest score entries and a daily sign-in button. onCreate reads a
 * UserIntegral from the Intent extra "UserIntegral". When that extra is absent, initViews fetches
 * the data from /score/myScore.htm instead. Either way, doAfterGetInfo renders it through
 * checkLevel, initScoreArea and addItem. The sign-in button posts to /user/signIn.htm and, on
 * success, re-renders from the same userIntegral field and puts the newest entry at the top of the
 * short list.
 */
package com.selmelia.weike.android.activity.integral;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Integral;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserIntegral;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Description: 连续签到 <br>
 */
public class SignInActivity extends BaseActivity {
    /**
     * 返回按钮
     */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * 标题
     */
    @InjectView(R.id.title)
    private TextView title;

    /**
     * 积分排行榜
     */
    @InjectView(R.id.rankBtn)
    private ImageView rankBtn;

    /**
     * 积分规则
     */
    @InjectView(R.id.scoreBtn)
    private ImageView rightBtn;

    /**
     * 积分规则
     */
    @InjectView(R.id.scoreBtnArea)
    private RelativeLayout rightBtnArea;

    /**
     * 积分排行榜
     */
    @InjectView(R.id.rankBtnArea)
    private RelativeLayout rankBtnArea;

    /**
     * 积分
     */
    @InjectView(R.id.jifen_integral)
    private TextView jifenIntegral;

    /**
     * 进度条
     */
    @InjectView(R.id.jifenProgressBar)
    private RoundCornerProgressBar progressBar;

    /**
     * 显示总积分
     */
    @InjectView(R.id.jifenTip)
    private TextView jifenTip;

    /**
     * Holds the level cells; initScoreArea styles child i as level i + 1 and gives this row side
     * margins.
     */
    @InjectView(R.id.layout_LV)
    private LinearLayout layoutLV;

    /**
     * 显示积分的
     */
    @InjectView(R.id.jifen_Now)
    private LinearLayout jifenNow;

    /**
     * Holds at most three score rows built by addItem; the sign-in path drops the bottom row when
     * three are shown before inserting the new one.
     */
    @InjectView(R.id.addDetailArea)
    private LinearLayout addDetailArea;

    /**
     * Shown only when there are more than three score entries, since the list itself shows three
     * at most.
     */
    @InjectView(R.id.gotoJifenDetailArea)
    private LinearLayout gotoJifenDetailArea;

    @InjectView(R.id.gotoJifenDetail)
    private TextView gotoJifenDetail;

    /**
     * Disabled while a sign-in request runs and once today's sign-in is known; only the failure
     * callback enables it again.
     */
    @InjectView(R.id.buttonQiandao)
    private Button qianDaoBtn;

    /**
     * Shown by doAfterGetInfo when there are no score entries, hidden again after a successful
     * sign-in.
     */
    @InjectView(R.id.noDataFlag)
    private RelativeLayout noDataFlag;
    /**
     * Made visible by doAfterGetInfo, together with area2, jifenNow and the sign-in button, once
     * userIntegral is available.
     */
    @InjectView(R.id.area1)
    private RelativeLayout area1;
    @InjectView(R.id.area2)
    private LinearLayout area2;

    /**
     * Points data for the current user, from the Intent extra or from the myScore request; every
     * rendering method reads it, and the sign-in data callback passes it to
     * JsonEntityUtils.dealWithSignIn.
     */
    private UserIntegral userIntegral;
    private LayoutInflater inflater;

    /**
     * Created with the activity; used to move the sign-in result onto the UI thread and to
     * schedule the progress-bar animation steps.
     */
    private Handler handler = new Handler();
    /**
     * 90 dp in pixels; sets the width of each row's score text and, through 4 * (px90 / 3) with
     * integer division, each row's height, e.g. 270 px gives 360 px.
     */
    private int px90;

    /**
     * Lowest total score of each level, indexed by level - 1, so level 1 starts at 0 and level 10
     * at 100000; setSignProgress expects a level from 1 to 10.
     */
    private float[] levelMinScores = new float[]{0F, 100F, 200F, 400F, 900F, 2000F, 7000F, 17000F, 50000F, 100000F};

    /**
     * Maximum of the progress bar and the total at which the bar is pinned full; it also stands in
     * for a level maximum of 0.
     */
    private final int MAXSCORE = 100000;
    /**
     * Number of bar segments; each spans MAXSCORE / SECTION = 11111 units after integer division,
     * so level n starts at (n - 1) * 11111.
     */
    private final int SECTION = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qiandao);

        px90 = DisplayUtils.getRealPx(this, 90);
        // May be null, in which case initViews requests the data from the server instead of
        // rendering at once.
        userIntegral = (UserIntegral) getIntent().getSerializableExtra("UserIntegral");

        inflater = LayoutInflater.from(this);
        // Runs after the inflater is set, because addItem is reached from initViews when the extra
        // was present.
        initViews();

    }

    private void initViews() {
        title.setText("领取积分");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the starting Intent back with RESULT_OK, so leaving through this button
                // always gives the caller a result.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.question_selector));
        rightBtnArea.setVisibility(View.VISIBLE);

        rightBtnArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the rule page URL from the static domain and the user type value; the
                // current time in milliseconds as the query makes every opened URL distinct.
                String url = AreaPackageConfig.getStaticDomain() + "/appstore/static/scorerule/" + getLoginedUser().getUserType().getValue() + ".html?" + System.currentTimeMillis();
                CommonWebViewActivity.showWebViewPageByUrl(SignInActivity.this, url, null, true, false, false);
            }
        });

        // The ranking entry appears only when the logged-in user's score rank flag equals 1.
        if (getLoginedUser().getScoreRankEnable() == 1) {
            rankBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.rank_selector));
            rankBtnArea.setVisibility(View.VISIBLE);

            rankBtnArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SignInActivity.this, IntegralRankActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            rankBtnArea.setVisibility(View.GONE);
        }

        qianDaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request starts, so repeated taps do not start another
                // sign-in while this one runs.
                qianDaoBtn.setEnabled(false);
                BaseHttpTask task = new BaseHttpTask(SignInActivity.this, true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results results) {
                        // Posted to the handler so view updates run on the UI thread; the
                        // isFinishing check skips them when the activity is closing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                // Saves today's date under "last_sign_date" plus the user id, the
                                // same key initScoreArea writes when the server already reports
                                // today's sign-in.
                                getPreferenceModel().saveSystemProperties("last_sign_date" + getLoginedUser().getUserId(), DateUtils.date2StringByDay(new Date()), Types.STRING);

                                // Re-renders from userIntegral, the object the data callback
                                // handed to dealWithSignIn; the first score detail is taken as the
                                // new entry.
                                checkLevel();

                                initScoreArea();
                                noDataFlag.setVisibility(View.GONE);
                                int childCount = addDetailArea.getChildCount();

                                if (!Validators.isEmpty(userIntegral.getScoreDetails())) {
                                    // With three rows shown, the bottom one is removed first so
                                    // the list stays at three; with fewer, the new row is only
                                    // added.
                                    if (childCount == 3) {
                                        addDetailArea.removeViewAt(childCount - 1);
                                    }
                                    addItem(userIntegral.getScoreDetails().get(0), true);
                                }

                                if (userIntegral.getScoreDetails().size() > 3) {
                                    gotoJifenDetailArea.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        qianDaoBtn.setEnabled(true);
                        ToastUtils.displayTextShort(SignInActivity.this, results.getMessage());
                    }
                });
                task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject result) throws JSONException {
                        return JsonEntityUtils.dealWithSignIn(result, userIntegral);
                    }
                });

                // Request arguments go in as three Params in this order: login ticket, endpoint
                // URL, then a map holding the user id; the myScore request below uses the same
                // shape.
                Params params1 = new Params(getLoginedUser().getTicket());
                String strURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/signIn.htm";//签到
                Params params2 = new Params(strURL);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", getLoginedUser().getUserId());
                Params params3 = new Params(map);
                task.execute(params1, params2, params3);
            }
        });

        //请求服务器获取积分等级信息
        if (userIntegral != null) {
            // The data came with the Intent, so it is rendered without a network call.
            doAfterGetInfo();
        } else {
            BaseHttpTask task = new BaseHttpTask(this, true);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Results results) {
                    // The parsed object from getUserIntegral becomes the shared field before
                    // rendering starts.
                    userIntegral = (UserIntegral) results.getObject();
                    doAfterGetInfo();
                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject result) throws JSONException {
                    return JsonEntityUtils.getUserIntegral(result, getLoginedUser());
                }
            });

            Params params1 = new Params(getLoginedUser().getTicket());
            String strURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/score/myScore.htm";//获取积分信息
            Params params2 = new Params(strURL);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", getLoginedUser().getUserId());
            Params params3 = new Params(map);
            task.execute(params1, params2, params3);
        }

        gotoJifenDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, IntegralDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reveals the main areas, syncs the level, fills the score area, then rebuilds the detail list
     * from at most the first three entries, or shows the no-data marker when there are none.
     */
    private void doAfterGetInfo() {
        area1.setVisibility(View.VISIBLE);
        area2.setVisibility(View.VISIBLE);
        jifenNow.setVisibility(View.VISIBLE);
        qianDaoBtn.setVisibility(View.VISIBLE);
        checkLevel();
        initScoreArea();

        List<Integral> scoreDetails = userIntegral.getScoreDetails();
        if (!Validators.isEmpty(scoreDetails)) {
            if (userIntegral.getScoreDetails().size() > 3) {
                gotoJifenDetailArea.setVisibility(View.VISIBLE);
            }

            // Clears old rows first, so calling this again does not append duplicates.
            addDetailArea.removeAllViews();
            for (int i = 0; i < scoreDetails.size(); i++) {
                if (i == 3) {
                    break;
                }
                addItem(scoreDetails.get(i), false);
            }

        } else {
            noDataFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the server level onto the logged-in user and persists it with ApplicationConfigHelper
     * only when the two differ, so an unchanged level causes no write.
     */
    private void checkLevel() {
        if (getLoginedUser().getLevel() != userIntegral.getLevel()) {
            getLoginedUser().setLevel(userIntegral.getLevel());
            ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
        }
    }


    private void initScoreArea() {
        if (userIntegral == null) {
            return;
        }

        jifenIntegral.setText(userIntegral.getUseableScore() + "");
        LogUtils.info("TAG", "当前积分：" + userIntegral.getUseableScore());


        int level = userIntegral.getLevel();
        // Expects layoutLV to have at least ten LinearLayout children, each with a TextView first;
        // for level 3, cells 0 and 1 get the passed style, cell 2 the jifen_lv background and
        // cells 3 to 9 the upcoming style.
        for (int i = 0; i < 10; i++) {
            LinearLayout child = (LinearLayout) layoutLV.getChildAt(i);
            TextView childText = (TextView) child.getChildAt(0);
            if (i < level - 1) {
                childText.setTextColor(Color.parseColor("#fcc329"));
                childText.setBackgroundColor(Color.parseColor("#ffffff"));
            } else if (i == level - 1) {
                childText.setTextColor(Color.parseColor("#ffffff"));
                childText.setBackgroundResource(R.drawable.jifen_lv);
            } else {
                childText.setTextColor(Color.parseColor("#9b9b9b"));
                childText.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutLV.getLayoutParams();

        int screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;
        float dimension = getResources().getDimension(R.dimen.dimen30dp);
        // level bar spans ten sections of one ninth of the inner width each
        double innerWidth = screenWidth - dimension * 2;
        // Example: a 1080 px screen with 90 px for dimen30dp gives innerWidth 900, ten ninths of
        // it is 1000, so margin is (1080 - 1000) / 2 = 40 px on each side.
        int margin = (int) (float) ((screenWidth - innerWidth / 9 * 10) / 2);
        layoutParams.setMargins(margin, 0, margin, (int) DisplayUtils.getPxByDp(this, 7.5f));

        // At 100000 or more only the total is shown, below it total/level maximum; the second test
        // holds for every remaining value.
        if (userIntegral.getTotalScore() >= 100000) {
            jifenTip.setText("" + userIntegral.getTotalScore());
        } else if (userIntegral.getTotalScore() < 100000) {
            jifenTip.setText(userIntegral.getTotalScore() + "/" + userIntegral.getLevelMaxScore());
        }

        // Runs 500 ms later; each call of initScoreArea, including the one after sign-in,
        // schedules another animation run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSignProgress();
            }
        }, 500);

        // When the server reports today's sign-in, the date is stored, the button is disabled and
        // its label shows the consecutive days and tomorrow's score.
        if (userIntegral.isSignInToday()) {
            getPreferenceModel().saveSystemProperties("last_sign_date" + getLoginedUser().getUserId(), DateUtils.date2StringByDay(new Date()), Types.STRING);
            qianDaoBtn.setEnabled(false);
            qianDaoBtn.setText("已签" + userIntegral.getSignDays() + "天,明日续签+" + userIntegral.getSignScore());
        }
    }

    /**
     * Maps the total score to a bar position: whole levels passed plus the fraction of the current
     * level, times 11111 units per level.
     */
    public void setSignProgress() {
        float minScore;
        float maxScore2;
        float gradeScore;
        float currentPrograss;

        minScore = levelMinScores[userIntegral.getLevel() - 1];
        maxScore2 = userIntegral.getLevelMaxScore();
        if (userIntegral.getLevelMaxScore() == 0) {
            maxScore2 = MAXSCORE;
        }
        // Example: level 3 (minimum 200), level maximum 400 and total 300 give gradeScore 0.5 and
        // currentPrograss 2.5.
        gradeScore = (userIntegral.getTotalScore() - minScore) / (maxScore2 - minScore);

        currentPrograss = (gradeScore + userIntegral.getLevel() - 1);

        if (userIntegral.getTotalScore() >= MAXSCORE) {
            currentPrograss = SECTION;
        }

        // Continuing the example, 2.5 * 11111 = 27777.5; a total of 100000 or more gives 9 * 11111
        // = 99999.
        final float targetProgress = currentPrograss * (MAXSCORE / SECTION);

        progressBar.setMax(MAXSCORE);
        // step the progress up by 2000 every 25 ms until the target is reached
        for (int i = 0; ; i++) {
            // The start value is read on each pass, but the posted runnables have not run yet, so
            // every step builds on the same start; from 0 the steps are 0, 2000, up to 26000.
            final float temp = progressBar.getProgress() + i * 2000.0f;
            // The first step past the target is replaced by the exact target and ends the loop; in
            // the example i = 14 posts 27777.5 at 350 ms.
            if (temp > targetProgress) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(targetProgress);
                    }
                }, i * 25);
                return;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(temp);
                }
            }, i * 25);
        }
    }

    /**
     * Inflates one score row for an entry and adds it to addDetailArea, at index 0 when logicTop
     * is true, otherwise at the end.
     */
    private void addItem(Integral integral, boolean logicTop) {
        // Inflated without a parent, so LinearLayout params are set explicitly below.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.listview_score_item_fa, null);
        TextView Title = (TextView) view.findViewById(R.id.testName);
        TextView Time = (TextView) view.findViewById(R.id.testTime);
        TextView Status = (TextView) view.findViewById(R.id.testStatus);
        ImageView Money = (ImageView) view.findViewById(R.id.testMoney);
        View divierLine = view.findViewById(R.id.scoreDivierLine);
        divierLine.setVisibility(View.VISIBLE);
        Title.setText(integral.getName());

        // Entries flagged by isPC get the jifen_pc drawable to the right of the title.
        if (integral.isPC()) {
            SkinChooseUtil.setDrawableRight(Title, R.drawable.jifen_pc);
            Title.setCompoundDrawablePadding(10);
        }

        Time.setText(DateUtils.date2String(integral.getTime(), "yyyy-MM-dd HH:mm"));

        Status.setWidth(px90);
        Status.setTextAppearance(SignInActivity.this, R.style.plusScore1);
        // The score is shown with a leading plus sign and the plusScore1 text style.
        Status.setText("+" + integral.getScore());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (4 * (px90 / 3))));
        if (logicTop) {
            addDetailArea.addView(view, 0);
        } else {
            addDetailArea.addView(view);
        }
    }
}
