/*
 * Runs one homework session in which the student answers a server-provided list of questions one
 * at a time, then saves progress or hands the work in. The load request fills arrayList, the
 * per-question answers array and statesMap, which keeps each question's upload state. Previous,
 * next and the answer-card button all call commonAddAnswer on the current question before they
 * move or show the card, so each change is sent through addAnswer. Choice (XZT) questions become a
 * row of check boxes; other questions use the daan text box plus an optional uploaded image stored
 * as an img tag. A Timer counts elapsed time, and saveWork sends that total with the finish status
 * before the activity closes with result code 20.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.HomeworkDto;
import com.selmelia.weike.android.entity.HomeworkQlibRefDto;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QuestionOption;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.FinishedStatusEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.OptionTypeEnum;
import com.selmelia.weike.android.enums.QuestionTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.view.RelativeLayout2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 做作业
 */
public class ExerciseActivity extends BaseActivity {
    /**
     * Upload states kept per question in statesMap: no answer sent yet, request in flight, server
     * accepted, and request failed. The answer card colours and the resend logic compare against
     * these values.
     */
    private static final int UN_COMMIT = -1;// 还没有提交
    private static final int COMMIT_ING = 0;// 提交中
    private static final int COMMIT_SUCCESS = 1;// 提交成功
    private static final int COMMIT_FAIL = -2;// 提交失败
    /**
     * Shows the current question's HTML; reAddTitleTxt swaps in a fresh WebView on every
     * navigation and reassigns this field, so it always points at the newest one.
     */
    @InjectView(R.id.titleTxt)
    private WebView titleTxt;
    @InjectView(R.id.returnWork)
    private TextView returnWork;
    /**
     * Text answer box for non-XZT questions; on commit its text is joined with tempImagePath to
     * form the stored answer.
     */
    @InjectView(R.id.daan)
    private EditText daan;
    /**
     * Shown only when the current question has a sound URL (see voiceAreaShow).
     */
    @InjectView(R.id.voicePlayLayout)
    private LinearLayout voicePlayLayout;
    @InjectView(R.id.voicePlayButton)
    private ImageButton voicePlayButton;
    @InjectView(R.id.voiceLengthView)
    private TextView voiceLengthView;

    /**
     * Handed to JsonEntityUtils.getExercise during loading; the load success callback then reads
     * its title, current question number and total used seconds.
     */
    private HomeworkDto homeworkDto = new HomeworkDto();
    /**
     * Question list from the server; index i here matches answers[i] and key i of statesMap.
     */
    private ArrayList<HomeworkQlibRefDto> arrayList = new ArrayList<HomeworkQlibRefDto>();
    /**
     * Current question, set to arrayList.get(currentIndex - 1) whenever the question changes.
     */
    private HomeworkQlibRefDto hDto;
    private String id;
    /**
     * Width and height in pixels of each option check box, derived from 40dp in initWidget.
     */
    private int px;
    private String title;

    @InjectView(R.id.saveWork)
    private TextView saveWork;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.homeworkTitle)
    private TextView homeworkTitle;
    @InjectView(R.id.delBtn)
    private Button delBtn;
    @InjectView(R.id.clock)
    private LinearLayout clock;
    @InjectView(R.id.clockNum)
    private TextView clockNum;
    @InjectView(R.id.linearlayout_content)
    private LinearLayout contentLayout;
    @InjectView(R.id.noChooseItem)
    private LinearLayout noChooseItem;
    @InjectView(R.id.preQ)
    private TextView preQ;
    @InjectView(R.id.nextQ)
    private TextView nextQ;
    @InjectView(R.id.listIndex)
    private TextView listIndex;
    @InjectView(R.id.listSize)
    private TextView listSize;
    @InjectView(R.id.showPhoto)
    private TextView showPhoto;
    @InjectView(R.id.uploadPhoto)
    private TextView uploadPhoto;
    @InjectView(R.id.reloadPhoto)
    private TextView reloadPhoto;
    @InjectView(R.id.midHead)
    private RelativeLayout midHead;
    @InjectView(R.id.taskContent)
    private ScrollView taskContent;
    /**
     * Grid that shows the answer card; its adapter is a new QuestionCardAdapt each time
     * showQuesCard runs.
     */
    @InjectView(R.id.optionCard)
    private GridView optionCard;
    /**
     * Preview of the image attached to a non-XZT answer, either a local file right after picking
     * or the remote URL taken from a stored answer.
     */
    @InjectView(R.id.imagePhoto)
    private ImageView imagePhoto;
    @InjectView(R.id.midBottom)
    private LinearLayout midBottom;
    @InjectView(R.id.questionBottom)
    private RelativeLayout questionBottom;
    @InjectView(R.id.columView)
    private View columView;
    @InjectView(R.id.finishWork)
    private TextView finishWork;
    @InjectView(R.id.childTitle)
    private TextView childTitle;
    @InjectView(R.id.buutonWork)
    private LinearLayout buutonWork;
    @InjectView(R.id.optionLayout)
    private LinearLayout optionLayout;
    /**
     * Photo controls, hidden for XZT questions and shown by nonXzt.
     */
    @InjectView(R.id.relative_photo)
    private RelativeLayout relative_photo;

    /**
     * One-based question number, so every array lookup uses currentIndex - 1; e.g. the third
     * question is currentIndex 3 and answers[2].
     */
    private int currentIndex = 1;
    /**
     * Zero means no restored position; any other value comes from the saved instance state and
     * overrides the server's current question number.
     */
    private int saveIndex = 0;

    private final Handler handler = new Handler();
    /**
     * Custom layout that reports soft keyboard show and hide events; the listener hides the bottom
     * question bar while the keyboard is up.
     */
    @InjectView(R.id.relativeLayout_exercise)
    private RelativeLayout2 exerciseLayout;

    /**
     * Scratch answer for the current question: the option name from a single-choice click, the
     * comma list built in doCommit, or daan text plus image tag. commonAddAnswer resets it to
     * empty after every commit.
     */
    private String answer = "";
    /**
     * Last known answer per question, seeded from the server and overwritten on each commit; stays
     * null until loading succeeds.
     */
    private String[] answers;
    private String homeworkId;
    private String groupId;
    private String userId;
    /**
     * img tag HTML of the uploaded image for the current non-XZT question, or empty; set on upload
     * success, rebuilt from the stored answer by nonXzt and the card, cleared after each commit.
     */
    private String tempImagePath = "";

    /**
     * Elapsed time pieces, seeded by loadStartTime from the server total and advanced once per
     * second on the Timer thread.
     */
    private int minute = 0; //分
    private int second = 0; //秒
    private String minuteStr;
    private String secondStr;
    /**
     * Single timer for the clock; cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Null until the answer card is first shown; notifyDataSetChanged only refreshes when it
     * exists.
     */
    private QuestionCardAdapt questionCardAdapt;
    /**
     * Scratch flag reused by the return, save, finish and card handlers, each of which sets it
     * before reading it.
     */
    private boolean flag = true;
    /**
     * List position from the launching intent, passed back unchanged in the result intent.
     */
    private int position;
    /**
     * Becomes true only when saveWork succeeds; sent back to the caller so the homework list can
     * update this entry.
     */
    private boolean status = false;
    /**
     * Maps zero-based question index to an upload state. The load callback puts a key for every
     * index, so size() equals answers.length and loops over 0..size()-1 visit every question.
     */
    private Map<Integer, Integer> statesMap = new HashMap<Integer, Integer>();
    /**
     * Set after the first camera tap, so the permission request is made at most once; later taps
     * without permission only show a toast.
     */
    private boolean cameraClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved index must be restored before initWidget starts the load request, because the
        // success callback reads saveIndex.
        super.onCreate(savedInstanceState);

        loadIfdestroy(savedInstanceState);

        // The layout is set before initWidget, which uses the view fields.
        setContentView(R.layout.exercise);

        // Asks for storage read permission up front with no callback; the photo buttons check it
        // again before use.
        PermissionManager.readExternalPermission(ExerciseActivity.this, null);

        initWidget();
    }

    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key gives 0, which the load callback treats as no saved
            // position.
            saveIndex = savedInstanceState.getInt("saveIndex");
        }
    }

    private void saveIfdestroy(Bundle outState) {
        // Stores the one-based currentIndex, so a recreated activity reopens the same question.
        outState.putInt("saveIndex", currentIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveIfdestroy(outState);
    }

    private void initWidget() {
        // Runs before anything is loaded: reads the intent extras, wires every listener and starts
        // the async load. Until that load succeeds arrayList is empty and answers is null, which
        // is why navigation handlers return early on an empty list.
        px = (int) DisplayUtils.getPxByDp(this, 40);

        Intent intent = getIntent();
        homeworkId = intent.getStringExtra("homeworkId");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");
        position = intent.getIntExtra("position", 0);

        // Stops the parent scroll container from taking over touches that start in the answer box,
        // so long text can scroll inside it; returning false lets the EditText still handle the
        // event.
        daan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        /**
         * 退出这个界面
         */
        returnBtn.setVisibility(View.VISIBLE);
        // Return path: an open answer card is only closed. Otherwise the activity finishes at once
        // only when nothing has been answered anywhere; any input or stored answer leads to a
        // save-and-leave dialog.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;
                returnWork.setVisibility(View.GONE);
                if (optionCard.getVisibility() == View.VISIBLE) {// 显示答题卡时先收起答题卡
                    hideQuesCard();
                } else {
                    // Example: answer, daan and tempImagePath all empty and every answers entry
                    // empty leaves flag true, so the activity finishes silently. If answers[2]
                    // holds "B", flag turns false and the dialog appears.
                    if (StringUtils.isEmpty(answer) && StringUtils.isEmpty(daan.getText().toString()) && StringUtils.isEmpty(tempImagePath)) {
                        if (null != answers) {
                            for (int i = 0; i < answers.length; i++) {
                                if (!StringUtils.isEmpty(answers[i])) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        flag = false;
                        // Input on the current question is committed first, so the saved homework
                        // includes it.
                        commonAddAnswer(hDto);
                    }
                    if (flag) {
                        isPlaying();
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", status);
                        // Result code 20 carries the list position and whether a save succeeded
                        // back to the caller.
                        setResult(20, intent);
                        ExerciseActivity.this.finish();
                    } else {
                        AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                // ZYZ status plus the current question number, so the server can
                                // reopen this question next time.
                                saveWork(FinishedStatusEnum.ZYZ.getValue(), currentIndex, "作业保存成功", dialog);
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "当前正在作业中", "保存并离开", "继续答题");

                    }
                }

            }
        });

        // Tapping empty space in the screen closes the soft keyboard.
        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        exerciseLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean type) {
                if (type) {
                    questionBottom.setVisibility(View.GONE);
                } else {
                    // The bar comes back 100 ms after the keyboard hides instead of at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionBottom.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                }
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // The list built by the data callback below from the response JSON.
                ArrayList<HomeworkQlibRefDto> arrayList2 = (ArrayList<HomeworkQlibRefDto>) results.getObject();
                // An empty or missing list ends the activity; none of the state below is set up.
                if (arrayList2 == null || arrayList2.size() == 0) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "作业为空或你已退出班级，不能答题");
                    ExerciseActivity.this.finish();
                    return;
                }
                arrayList = arrayList2;
                // answers gets one slot per question. A non-empty server answer counts as already
                // accepted; e.g. server answers "A", "", null give states 0 to COMMIT_SUCCESS, 1
                // and 2 to UN_COMMIT.
                answers = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    answers[i] = arrayList.get(i).getAnswer();
                    if (StringUtils.isNotEmpty(answers[i])) {
                        statesMap.put(i, COMMIT_SUCCESS);
                    } else {
                        statesMap.put(i, UN_COMMIT);
                    }
                }
                //最原始的页面标题
                title = homeworkDto.getTitle();

                if (saveIndex == 0) {
                    // Server question number 0 maps to the first question; e.g. 0 gives 1, 4 gives
                    // 4. A restored saveIndex wins over both.
                    currentIndex = (homeworkDto.getCurrentQuestionNum() == 0) ? 1 : homeworkDto.getCurrentQuestionNum();
                } else {// 意外销毁
                    currentIndex = saveIndex;
                }

                homeworkTitle.setText(title);
                listIndex.setText("" + currentIndex);
                listSize.setText("" + arrayList.size());
                titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
                hDto = arrayList.get(currentIndex - 1);

                // Starting the clock, seeding elapsed time and loading the title HTML run 500 ms
                // later on the main thread; onDestroy removes this callback if the screen closes
                // first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer();
                        loadStartTime(homeworkDto.getTotalUsedSecond());
                        loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                    }
                }, 500);
                voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());

                // XZT questions hide the text and photo area and clear buttons before optionCom
                // rebuilds the option rows; every other type goes to nonXzt.
                if (hDto.getQuestionType() == (QuestionTypeEnum.XZT.getValue())) {
                    noChooseItem.setVisibility(View.GONE);
                    relative_photo.setVisibility(View.GONE);
                    buttons = new CheckBox[0];
                    optionCom(hDto);
                } else {
                    nonXzt();
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // A failed load only shows a toast; the screen stays with an empty list and the
                // navigation buttons do nothing.
                ToastUtils.displayTextShort(ExerciseActivity.this, "请求失败，请重试！");
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // getExercise receives homeworkDto, whose fields the success callback reads
                // afterwards.
                return JsonEntityUtils.getExercise(jsonObject, homeworkDto);
            }
        });
        // 1.授权模型
        Params params1 = new Params(getLoginedUser().getTicket());
        // 2.路径模型
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/exercise.htm";
        Params params2 = new Params(url);
        // 3.业务参数模型
        Map<String, String> bizParams = new HashMap<String, String>();
        bizParams.put("ticket", loginedUser.getTicket());
        bizParams.put("userId", userId);
        bizParams.put("homeworkId", homeworkId);
        bizParams.put("groupId", groupId);
        Params params3 = new Params(bizParams);

        baseHttpTask.execute(params1, params2, params3);

        delBtn.setVisibility(View.VISIBLE);
        delBtn.setText("答题卡");
        // Answer-card button: commits the current question, opens the card and stops any playing
        // audio.
        delBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (arrayList.size() == 0)
                    return;
                // This local hDto hides the field, so the field is left unchanged here.
                HomeworkQlibRefDto hDto = arrayList.get(currentIndex - 1);
                commonAddAnswer(hDto);
                showQuesCard();
                isPlaying();
            }
        });
        clock.setVisibility(View.VISIBLE);
        clockNum.setText("00:00");

        preQ.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (arrayList.size() == 0)
                    return;
                // 获取本题的答案保存在answers数组中
                hDto = arrayList.get(currentIndex - 1);
                // Committed before currentIndex changes, because commonAddAnswer looks up answers
                // and statesMap with currentIndex - 1; this also happens on the first question,
                // where no move follows.
                commonAddAnswer(hDto);
                // 不是第一题就回到前一题
                if (currentIndex == 1) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "当前已经是第一题！");
                    return;
                } else {
                    isPlaying();
                    currentIndex--;
                    listIndex.setText("" + currentIndex);
                    hDto = arrayList.get(currentIndex - 1);
                    // The old title WebView is replaced before the new question's HTML is loaded
                    // into it.
                    reAddTitleTxt();
                    loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                    voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());

                    if (hDto.getQuestionType() == (QuestionTypeEnum.XZT.getValue())) {
                        // The image preview is also hidden for choice questions, which have no
                        // photo answers.
                        imagePhoto.setVisibility(View.GONE);
                        noChooseItem.setVisibility(View.GONE);
                        relative_photo.setVisibility(View.GONE);
                        buttons = new CheckBox[0];
                        optionCom(hDto);
                    } else {
                        nonXzt();
                    }
                }
            }
        });
        nextQ.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (arrayList.size() == 0)
                    return;
                // 点下一题就把当前的答案填充到answer
                hDto = arrayList.get(currentIndex - 1);
                commonAddAnswer(hDto);
                isPlaying();
                // On the last question, next opens the answer card instead of moving; e.g. with 5
                // questions, currentIndex 5 shows the card and 3 moves to 4.
                if (currentIndex == arrayList.size()) {// 如果点击下一题的时候本来就已经是
                    // 最后一题了
                    showQuesCard();
                } else {
                    currentIndex++;
                    listIndex.setText("" + currentIndex);
                    hDto = arrayList.get(currentIndex - 1);
                    reAddTitleTxt();
                    loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                    voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());

                    if (hDto.getQuestionType() == (QuestionTypeEnum.XZT.getValue())) {
                        imagePhoto.setVisibility(View.GONE);
                        noChooseItem.setVisibility(View.GONE);
                        relative_photo.setVisibility(View.GONE);
                        buttons = new CheckBox[0];
                        optionCom(hDto);
                    } else {
                        nonXzt();
                    }
                }

            }
        });
        uploadPhoto.setOnClickListener(new NoDoubleClickListener() {// 从相册选择照片
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(ExerciseActivity.this)) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }

                // Opens the gallery with request code 1, handled in onActivityResult.
                ImageContextUtils.getMediaStoreImage(ExerciseActivity.this, 1);
            }
        });

        reloadPhoto.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only brings back the two picker buttons; the current preview and tempImagePath
                // stay until a new image replaces them.
                uploadPhoto.setVisibility(View.VISIBLE);
                showPhoto.setVisibility(View.VISIBLE);
                reloadPhoto.setVisibility(View.GONE);
            }
        });

        showPhoto.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                boolean resultCamera;
                if (!PermissionManager.checkReadExternalPermission(ExerciseActivity.this)) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }

                resultCamera = PermissionManager.checkPermission(ExerciseActivity.this, Manifest.permission.CAMERA);
                // First tap without camera permission: ask for it and return; a grant clicks the
                // button again, which now passes the check. Later taps without permission skip the
                // request and fall through to the toast below.
                if (!cameraClick && !resultCamera) {
                    PermissionManager.cameraPermission(ExerciseActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                            showPhoto.performClick();
                        }

                        @Override
                        public void onPermissionDenied(String[] refusedPermissions) {
                            ToastUtils.displayTextShort(ExerciseActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    cameraClick = true;
                    return;
                } else if (!cameraClick) {
                    cameraClick = true;
                }

                if (!resultCamera) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "没有相机权限，无法正常使用拍照");
                    return;
                }

                // Starts the camera with request code 2, handled in onActivityResult.
                result = ImageContextUtils.getImageFromCamera(ExerciseActivity.this, 2);
            }
        });

        /**
         * 保存作业
         */
        saveWork.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // flag ends true when at least one question has a non-empty answer; e.g. answers
                // "", "B", "" gives true, all empty gives false and only a toast.
                for (int i = 0; i < answers.length; i++) {
                    if (!StringUtils.isEmpty(answers[i])) {
                        flag = true;
                        break;
                    } else {
                        flag = false;
                    }
                }
                if (!flag) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "你还没有答题！");
                } else {
                    AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                                saveWork(FinishedStatusEnum.ZYZ.getValue(), currentIndex, "作业保存成功", dialog);
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "答案将会保存,交作业之前你可以继续答题", "保存并离开", "继续答题");
                }
            }
        });

        /**
         * 交作业
         */
        finishWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 检查是否每一题都有答案
                flag = true;
                // Handing in needs a non-empty answer for every question; the first empty one
                // stops the loop with a toast.
                for (int i = 0; i < answers.length; i++) {
                    if (StringUtils.isEmpty(answers[i])) {
                        flag = false;
                        ToastUtils.displayTextShort(ExerciseActivity.this, "完成所有题目才能提交作业！");
                        break;
                    }
                }
                if (flag) {
                    AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            // isNeedRecommit resends failed or pending answers. A resent answer is
                            // marked COMMIT_ING at once, so the check fails and the user must tap
                            // again once the requests finish.
                            if (!isNeedRecommit()) {
                                ToastUtils.displayTextShort(ExerciseActivity.this, "未全部提交完成，请重试");
                            } else {
                                // YWC status, sent with question number 1.
                                saveWork(FinishedStatusEnum.YWC.getValue(), 1, "作业提交成功", dialog);
                            }
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "确定要交作业吗？", "交作业", "不交了");
                }
            }
        });
    }

    /**
     * 是否需要提交失败的再提交
     *
     * @return
     */
    private boolean isNeedRecommit() {
        // Resends each answer whose state is COMMIT_FAIL or COMMIT_ING, then checks all states
        // again. The result is true only if every question was already accepted before this call.
        if (!isAllCommited()) {
            for (int i = 0; i < statesMap.size(); i++) {
                int state = statesMap.get(i);
                String answer2 = answers[i];
                if (state == COMMIT_FAIL || state == COMMIT_ING) {
                    addAnswer(userId, homeworkId, groupId, arrayList.get(i).getQuestionLibId(), answer2, i);
                }
            }

        }
        return isAllCommited();
    }

    private boolean isAllCommited() {
        // True when every index from 0 to size-1 is COMMIT_SUCCESS; an empty map gives true.
        for (int i = 0; i < statesMap.size(); i++) {
            if (statesMap.get(i) != COMMIT_SUCCESS) {
                return false;
            }
        }

        return true;
    }


    private void isPlaying() {
        // Stops audio through ClosePlayer only while mediaPlayer reports playback; called before
        // every question change and before leaving.
        if (mediaPlayer.isPlaying()) {
            ClosePlayer();
        }
    }

    private void nonXzt() {
        // Shows the text box and photo controls, then rebuilds them from the stored answer. The
        // stored string is split at "<img": the part before goes into daan, and the second part is
        // turned back into tempImagePath.
        noChooseItem.setVisibility(View.VISIBLE);
        relative_photo.setVisibility(View.VISIBLE);
        uploadPhoto.setVisibility(View.VISIBLE);
        reloadPhoto.setVisibility(View.GONE);
        showPhoto.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.GONE);

        if (!StringUtils.isEmpty(answers[currentIndex - 1])) {
            if (answers[currentIndex - 1].indexOf("<img") != -1) {
                uploadPhoto.setVisibility(View.GONE);
                showPhoto.setVisibility(View.GONE);
                reloadPhoto.setVisibility(View.VISIBLE);
                imagePhoto.setVisibility(View.VISIBLE);
                // Example: "abc<img src='u' />" gives daan "abc" and tempImagePath "<img src='u'
                // />"; an answer that starts with the tag gives an empty daan. Only the second
                // part of the split is kept.
                String[] str = answers[currentIndex - 1].split("<img");
                daan.setText(str[0]);
                tempImagePath = "<img" + str[1];
                Document document = Jsoup.parse(tempImagePath);
                // jsoup pulls the src of the first img element to load a thumbnail; tapping it
                // opens the viewer with the "m" size variant of that URL.
                Element e = document.select("img").first();
                if (null != e) {
                    final String url = e.attr("src");
                    BitmapUtils.loadImg4Url(ExerciseActivity.this, imagePhoto, url, ImageEnums.IMAGE_S);
                    imagePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(ExerciseActivity.this, 2, 1, ImageUtils.getImageForType(url, "m"));
                        }
                    });
                }
            } else {
                imagePhoto.setVisibility(View.GONE);
                imagePhoto.setOnClickListener(null);
                tempImagePath = "";
                daan.setText(answers[currentIndex - 1]);
            }
        } else {
            // No stored answer: clear the box, the preview and its click handler so nothing from
            // the previous question remains.
            imagePhoto.setVisibility(View.GONE);
            imagePhoto.setOnClickListener(null);
            tempImagePath = "";
            daan.setText("");
        }
    }

    /**
     * Check boxes of the current XZT question in option order; doCommit and the single-choice
     * click handler read them.
     */
    private CheckBox[] buttons;

    private void optionCom(final HomeworkQlibRefDto hDto) {
        // Rebuilds the option rows from scratch: each row is a check box labelled with the option
        // name next to a WebView showing the option HTML.
        optionLayout.setVisibility(View.VISIBLE);
        optionLayout.removeAllViews();
        final List<QuestionOption> options = hDto.getQuestionOptionList();
        buttons = new CheckBox[options.size()];
        for (int i = 0; i < options.size(); i++) {
            final String name = options.get(i).getName();
            final LinearLayout layout = new LinearLayout(ExerciseActivity.this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            final CheckBox box = new CheckBox(ExerciseActivity.this);
            WebView albumIntro = new WebView(ExerciseActivity.this);

            box.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

            box.setHeight(px);
            box.setWidth(px);
            box.setFocusable(false);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(ExerciseActivity.this.getResources().getColorStateList(R.color.btn_option_color));
            // Option type 2 gets the multi-select background and keeps free toggling; every other
            // type acts as single choice.
            if (hDto.getOptionType() != 2) {
                box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_single));
            } else {
                box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_mul));
            }
            // Pre-check uses a substring test on the stored answer; e.g. stored "A,C" checks the
            // boxes named A and C.
            if (answers[currentIndex - 1].contains(name)) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }
            box.setTextSize(20);
            box.setText(name);
            box.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single choice: unchecks every other box and records this option's name in
                    // answer, which doCommit then uses.
                    if (hDto.getOptionType() != 2) {
                        for (int i = 0; i < options.size(); i++) {
                            if (!v.equals(buttons[i])) {
                                buttons[i].setChecked(false);
                            }
                        }
                        answer = name;
                    }
                }
            });
            // Stored at index i so the click handlers, which look up buttons at run time, find
            // every box of this question.
            buttons[i] = box;
            albumIntro.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
            loadHtmlImageByHtml(albumIntro, options.get(i).getValue());
            layout.addView(box);
            layout.addView(albumIntro);
            optionLayout.addView(layout);
        }
    }

    /**
     * Sends one answer to the server. commitIndex is zero-based; the state becomes COMMIT_ING
     * before the request starts, and the callbacks later turn it into COMMIT_SUCCESS or
     * COMMIT_FAIL and refresh the card.
     */
    private void addAnswer(String userId, String wid, String groupId, String qid, String answer, final int commitIndex) {
        // Logs currentIndex, which can differ from commitIndex when isNeedRecommit resends older
        // questions.
        LogUtils.debug("ExerciseActivity", "currentIndex" + currentIndex + " answer=" + answer);
        statesMap.put(commitIndex, COMMIT_ING);
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                statesMap.put(commitIndex, COMMIT_SUCCESS);
                // notifyDataSetChanged takes a one-based position, hence the + 1.
                notifyDataSetChanged(commitIndex + 1);// 状态有变化之后就去更新
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                statesMap.put(commitIndex, COMMIT_FAIL);
                notifyDataSetChanged(commitIndex + 1);
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSaveAnswer(jsonObject);
            }
        });

        // 1.授权模型
        Params params1 = new Params(getLoginedUser().getTicket());
        // 2.路径模型
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/saveAnswer.htm";
        Params params2 = new Params(url);
        // 3.业务参数模型
        Map<String, String> bizParams = new HashMap<String, String>();
        bizParams.put("ticket", loginedUser.getTicket());
        bizParams.put("userId", userId);
        bizParams.put("wid", wid);
        bizParams.put("groupId", groupId);
        bizParams.put("qid", qid);
        bizParams.put("answer", answer);
        Params params3 = new Params(bizParams);

        baseHttpTask.execute(params1, params2, params3);
    }

    // 题目的状态变化时刷新答题卡
    private void notifyDataSetChanged(int position) {
        // position is one-based. A change to any question refreshes an open answer card.
        if (questionCardAdapt != null && position <= arrayList.size()) {
            // The whole grid is redrawn, not just the changed cell, and nothing happens until the
            // card has been opened once.
            questionCardAdapt.notifyDataSetChanged();
        }
    }

    /**
     * 提交答案，如果答案不为空则提交
     *
     * @param hDto
     */
    private void commonAddAnswer(HomeworkQlibRefDto hDto) {
        // XZT 单选和多选
        if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
            // XZT questions take their answer from the check boxes in doCommit; other types are
            // built here from daan and the image.
            doCommit(hDto);
        } else {
            // The text answer and the image tag are joined into one string, e.g. "abc" plus "<img
            // src='u' />"; nonXzt later splits it again at "<img".
            answer = daan.getText().toString();
            if (!StringUtils.isEmpty(tempImagePath)) {
                answer = answer + tempImagePath;
            }
            int state = statesMap.get(currentIndex - 1);
            //提交答案的条件；1。answer不为空，且与原来的答案不一样
            // 2。answer不为空，是之前是没有提交状态;3。答题失败，重新答题
            if ((!StringUtils.isEmpty(answer) && !answer.equals(answers[currentIndex - 1])) || (!StringUtils.isEmpty(answer) && state == UN_COMMIT)
                    ) {
                answers[currentIndex - 1] = answer;
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answer, currentIndex - 1);
            } else if ((state == COMMIT_FAIL || state == COMMIT_ING) && StringUtils.isNotEmpty(answers[currentIndex - 1])) {// 提交失败或未完成的重新提交
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answers[currentIndex - 1], currentIndex - 1);
            }
        }
        // Clearing both keeps them from carrying into the next question; nonXzt and the card click
        // rebuild tempImagePath from the stored answer when a question is shown again.
        answer = "";
        tempImagePath = "";
    }

    /**
     * 提交单选或者多选
     *
     * @param hDto
     */
    private void doCommit(HomeworkQlibRefDto hDto) {
        int state = statesMap.get(currentIndex - 1);
        // Multi-choice (FX) joins the names of checked boxes with commas and drops the last comma;
        // e.g. A and C checked gives "A,C". Single choice keeps the name set by the click handler.
        if (hDto.getOptionType() == OptionTypeEnum.FX.getValue()) {// 对于多选
            StringBuilder builder = new StringBuilder();
            for (CheckBox box : buttons) {
                if (box.isChecked()) {
                    builder.append(box.getText()).append(",");
                }
            }
            if (builder.length() > 0)
                builder.deleteCharAt(builder.length() - 1);
            answer = builder.toString();
        }
        // A commit is needed when there is a new non-empty answer that differs or was never sent,
        // or when the last send failed or is still pending.
        boolean isChanged =
                (!StringUtils.isEmpty(answer) && !answer.equals(answers[currentIndex - 1])
                        || (!StringUtils.isEmpty(answer) && state == UN_COMMIT) || state == COMMIT_FAIL || state == COMMIT_ING);
        if (isChanged) {// 认为答案改变包括没有提交成功的才执行提交命令
            // A failed or pending question resends the choice just made, or its stored answer when
            // no choice was made.
            if (state == COMMIT_FAIL || state == COMMIT_ING) {
                if (!StringUtils.isEmpty(answer)) {
                    answers[currentIndex - 1] = answer;
                }
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answers[currentIndex - 1], currentIndex - 1);
            } else {// 如果还没有提交过状态
                // Same send rule as for text answers in commonAddAnswer.
                if ((!StringUtils.isEmpty(answer) && !answer.equals(answers[currentIndex - 1])) || (!StringUtils.isEmpty(answer) && state == UN_COMMIT)) {
                    answers[currentIndex - 1] = answer;
                    addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answer, currentIndex - 1);
                }
            }
        }
    }

    /**
     * Holder for the single button in each answer card cell.
     */
    private class ViewHolderTwo {
        Button circleCard;
    }

    /**
     * 答题卡的时候
     */
    private class QuestionCardAdapt extends BaseAdapter {

        private final Context context;

        public QuestionCardAdapt(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell per question, read from answers.
            return answers.length;
        }

        @Override
        public Object getItem(int index) {
            return answers[index];
        }

        @Override
        public long getItemId(int index) {
            // Every cell reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and ignores convertView, so the holder set as tag
            // is never reused.
            ViewHolderTwo holder = new ViewHolderTwo();
            View view = LayoutInflater.from(context).inflate(R.layout.question_card, null);
            holder.circleCard = (Button) view.findViewById(R.id.circleCard);
            view.setTag(holder);

            final HomeworkQlibRefDto hDto = arrayList.get(position);
            holder.circleCard.setText("" + (position + 1));
            String string = answers[position];
            // 对于没有答案的题目执行加后面的判断语句
            int state = statesMap.get(position);
            // Green means accepted, yellow means in flight, red means failed, grey means no answer
            // and never sent; any other mix keeps the layout's default look.
            if (!StringUtils.isEmpty(string) && state == COMMIT_SUCCESS) {
                holder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_green);
                holder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            } else if (!StringUtils.isEmpty(string) && state == COMMIT_ING) {
                holder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_yellow);
                holder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            } else if (!StringUtils.isEmpty(string) && state == COMMIT_FAIL) {
                holder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_red);
                holder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            } else if (StringUtils.isEmpty(string) && state == UN_COMMIT) {
                holder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle);
                holder.circleCard.setTextColor(getResources().getColor(R.color.color_hint_gray));
            }
            // Tapping a cell closes the card and returns to the question view. No commit happens
            // here, because delBtn and nextQ, which open the card, commit first.
            holder.circleCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    delBtn.setVisibility(View.VISIBLE);
                    childTitle.setVisibility(View.GONE);
                    midHead.setVisibility(View.VISIBLE);
                    taskContent.setVisibility(View.VISIBLE);
                    optionCard.setVisibility(View.GONE);
                    preQ.setVisibility(View.VISIBLE);
                    midBottom.setVisibility(View.VISIBLE);
                    nextQ.setVisibility(View.VISIBLE);
                    buutonWork.setVisibility(View.GONE);
                    columView.setVisibility(View.VISIBLE);
                    // Same question: commonAddAnswer cleared tempImagePath when the card opened,
                    // so it is rebuilt from the stored answer and the preview is shown or hidden
                    // to match; answer is not reset on this path.
                    if (currentIndex == (position + 1)) {
                        if (!StringUtils.isEmpty(answers[currentIndex - 1])) {
                            if (answers[currentIndex - 1].indexOf("<img") != -1) {
                                imagePhoto.setVisibility(View.VISIBLE);
                                String[] str = answers[currentIndex - 1].split("<img");
                                tempImagePath = "<img" + str[1];
                            } else {
                                imagePhoto.setVisibility(View.GONE);
                                tempImagePath = "";
                            }
                        } else {
                            imagePhoto.setVisibility(View.GONE);
                            tempImagePath = "";
                        }
                        return;
                    } else {
                        currentIndex = position + 1;
                        // Updates the activity's hDto field, which the local final hDto hides.
                        ExerciseActivity.this.hDto = hDto;
                        listIndex.setText("" + currentIndex);
                        listSize.setText("" + arrayList.size());
                        reAddTitleTxt();
                        loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                        voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());

                        if (hDto.getQuestionType() == (QuestionTypeEnum.XZT.getValue())) {
                            noChooseItem.setVisibility(View.GONE);
                            relative_photo.setVisibility(View.GONE);
                            buttons = new CheckBox[0];
                            optionCom(hDto);
                        } else {
                            nonXzt();
                        }
                    }
                    // Clears any leftover scratch answer after jumping to another question.
                    answer = "";
                }
            });
            return view;
        }
    }

    public void showQuesCard() {
        // Hides the question pane and navigation, shows the grid with save and hand-in buttons,
        // and attaches a new adapter that reads the current answers and states.
        delBtn.setVisibility(View.GONE);
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("答题卡");
        midHead.setVisibility(View.GONE);
        taskContent.setVisibility(View.GONE);
        optionCard.setVisibility(View.VISIBLE);
        imagePhoto.setVisibility(View.GONE);
        preQ.setVisibility(View.GONE);
        midBottom.setVisibility(View.GONE);
        nextQ.setVisibility(View.GONE);
        buutonWork.setVisibility(View.VISIBLE);
        finishWork.setText("交作业");
        saveWork.setText("先保存");
        columView.setVisibility(View.GONE);
        questionCardAdapt = new QuestionCardAdapt(ExerciseActivity.this);
        optionCard.setAdapter(questionCardAdapt);
    }

    public void hideQuesCard() {
        // Returns to the question view. A visible reload button means the question has an image,
        // so the preview comes back and tempImagePath is rebuilt from the stored answer if a
        // commit cleared it.
        delBtn.setVisibility(View.VISIBLE);
        childTitle.setVisibility(View.GONE);
        delBtn.setText("答题卡");
        midHead.setVisibility(View.VISIBLE);
        taskContent.setVisibility(View.VISIBLE);
        optionCard.setVisibility(View.GONE);
        if (reloadPhoto.getVisibility() == View.GONE) {
            imagePhoto.setVisibility(View.GONE);
        } else {
            imagePhoto.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(tempImagePath) && StringUtils.contains(answers[currentIndex - 1], "<img")) {
                tempImagePath = "<img" + answers[currentIndex - 1].split("<img")[1];
            }
        }
        midBottom.setVisibility(View.VISIBLE);
        buutonWork.setVisibility(View.GONE);
        columView.setVisibility(View.VISIBLE);
        preQ.setVisibility(View.VISIBLE);
        nextQ.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks change nothing and start no upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        //拍照返回
        if (requestCode == 2) {
            // The camera flow leaves the captured file path in preferences under
            // "take.pic.temp.url"; without it nothing is uploaded.
            String imagePath = getPreferenceModel().getString("take.pic.temp.url", null);
            if (Validators.isEmpty(imagePath)) {
                LogUtils.error("error.out", "拍照返回的结果result是null");
                return;
            }
            // A new id names the compressed copy; the original capture is deleted after
            // compression.
            id = UUIDUtils.createId();
            String imagePathTmp = FileUtils.getImageFileName(ExerciseActivity.this, id);
            try {
                ImageUtils.compressImage(ExerciseActivity.this, imagePath, imagePathTmp);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(imagePath);
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
                return;
            }
            // Runs only when compression succeeded, so the preview shows the compressed image.
            onActivityPath(imagePathTmp);
        }

        //相册返回
        if (requestCode == 1) {
            if (data != null && resultCode == RESULT_OK) {
                id = UUIDUtils.createId();
                // Gallery images are resized with limit 1000 into the image root directory as id +
                // ".tmp", the same path uploadHomeworkImage reads.
                final String imagePath = FileUtils.getImageRootDir(this) + id + ".tmp";
                try {
                    ImageUtils.changeOppositeSize(ExerciseActivity.this, data.getData(), imagePath, 1000);
                } catch (IOException e) {
                    LogUtils.error("weike", "", e);
                    return;
                }
                onActivityPath(imagePath);
            }
        }
        // Runs for every RESULT_OK result that no branch returned from, and uploads the file
        // derived from the id field.
        uploadHomeworkImage();
    }

    private void onActivityPath(final String imagePath) {
        // tempImagePath stays empty until the upload succeeds, so a commit before then holds only
        // the text.
        tempImagePath = "";
        imagePhoto.setVisibility(View.VISIBLE);
        BitmapUtils.loadImg4Url(ExerciseActivity.this, imagePhoto, imagePath, ImageEnums.IMAGE_N);
        uploadPhoto.setVisibility(View.GONE);
        showPhoto.setVisibility(View.GONE);
        reloadPhoto.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(imagePath)) {
            // Tapping the local preview opens the viewer on the local file path.
            imagePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.gotoViewImageActivity(ExerciseActivity.this, 2, 0, imagePath);
                }
            });
        }
    }

    /**
     * 上传图片
     */
    protected void uploadHomeworkImage() {
        // Rebuilds the local path from the id field, so onActivityResult must set id first. The
        // remote path joins "/upload/study/", DateUtils.getIndexName() and a fresh UUID, and ends
        // in "/l.jpg".
        String imagePath = FileUtils.getImageRootDir(this) + id + ".tmp";
        String saveRemotePath = "/upload/study/" + DateUtils.getIndexName() + UUIDUtils.createId() + "/l.jpg";
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/uploadImage.htm" + "?ticket=" + getLoginedUser().getTicket();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", getLoginedUser().getUserId());
        params.put("full", "1");

        FileUploadModel.uploadFile(new WeakReference<>(ExerciseActivity.this), getLoginedUser(), imagePath, saveRemotePath, params, url, new CommonCallback() {
            @Override
            public void onFailed(Results result) {
                // On failure the picker buttons return and the preview is hidden; a toast appears
                // only when the server gives a message.
                uploadPhoto.setVisibility(View.VISIBLE);
                showPhoto.setVisibility(View.VISIBLE);
                reloadPhoto.setVisibility(View.GONE);
                imagePhoto.setVisibility(View.GONE);
                imagePhoto.setDrawingCacheEnabled(false);
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "图片上传失败：" + result.getMessage());
                }
            }

            @Override
            public void onSuccess(Results result) {
                // The returned path is prefixed with AppConstants.FILE_DOMAIN and wrapped in an
                // img tag; the next commit appends that tag to the text answer.
                final String imagePath = AppConstants.FILE_DOMAIN + (String) result.getObject();
                String imageUrlTmp = "<img onclick='window.location.href='image:" + imagePath + "' src='" + imagePath + "' />";
                tempImagePath = imageUrlTmp;

                uploadPhoto.setVisibility(View.GONE);
                showPhoto.setVisibility(View.GONE);
                reloadPhoto.setVisibility(View.VISIBLE);
                ToastUtils.displayTextShort(ExerciseActivity.this, "图片已提交");
            }
        });
    }

    private void timer() {
        // Ticks every 1000 ms from no initial delay on the Timer thread. Seconds roll over at 60
        // and both parts are zero-padded; e.g. 9:59 becomes "10:00".
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                second++;
                if (second > 59) {
                    minute++;
                    second = 0;
                }
                if (second < 10) {
                    secondStr = "0" + second;
                } else {
                    secondStr = "" + second;
                }

                if (minute < 10) {
                    minuteStr = "0" + minute;
                } else {
                    minuteStr = "" + minute;
                }
                // The label is changed through runOnUiThread, because views can only be touched on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clockNum.setText(minuteStr + ":" + secondStr);
                    }
                });
            }
        }, 0, 1000);
    }

    private void loadStartTime(int time) {
        // Splits a total in seconds into minutes and seconds; e.g. 125 gives 2 and 5, and 45 gives
        // 0 and 45.
        if (time > 59) {
            minute = time / 60;
            second = time % 60;
        } else {
            minute = 0;
            second = time;
        }

    }

    // 重新创建题目的 WebView 并放回内容区顶部
    private void reAddTitleTxt() {
        // Removes child 0 of contentLayout, which this method and the layout keep as the title
        // WebView, and puts a new WebView in its place with dp10-based margins.
        contentLayout.removeViewAt(0);
        titleTxt = new WebView(ExerciseActivity.this);
        titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp10 * 2;
        layoutParams.bottomMargin = dp10 * 2;
        layoutParams.leftMargin = dp10;
        layoutParams.rightMargin = dp10;
        contentLayout.addView(titleTxt, 0);
        titleTxt.setLayoutParams(layoutParams);
    }

    private void voiceAreaShow(final String soundUrl, long timeLength) {
        // Questions without a sound URL hide the audio row.
        if (Validators.isEmpty(soundUrl)) {
            voicePlayLayout.setVisibility(View.GONE);
            return;
        }

        voicePlayLayout.setVisibility(View.VISIBLE);
        // The length arrives in seconds and is converted to milliseconds for getTimeLength; e.g.
        // 12 becomes 12000.
        voiceLengthView.setText(getTimeLength(timeLength * 1000));
        voicePlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playVoiceAlter(soundUrl, voicePlayButton, voicePlayLayout);
            }
        });
    }

    private void saveWork(final int status, final int currentQuestionNum, final String successMsg, final DialogInterface dialog) {

        // Total elapsed seconds; e.g. 2 minutes 5 seconds gives "125".
        String usedTimeStr = ((minute * 60) + second) + "";

        final LoginedUser loginedUser = getLoginedUser();

        BaseHttpTask baseHttpTask;
        // Handing in (YWC) builds the task with true and makes it non-cancelable; saving in
        // progress uses false.
        if (status == FinishedStatusEnum.YWC.getValue()) {
            baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setCancelable(false);
        } else {
            baseHttpTask = new BaseHttpTask(this, false);
        }

        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // A separate thread named "exercise" stops audio, sets status to true and finishes
                // with result code 20.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isPlaying();
                        // 对于正常退出，将status设置为true,这时在作业列表就可以更新这项作业的状态
                        ExerciseActivity.this.status = true;
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", ExerciseActivity.this.status);
                        setResult(20, intent);
                        ExerciseActivity.this.finish();
                    }
                });

                thread.setName("exercise");
                thread.start();
                // The success toast is shown from the callback itself, not from the new thread.
                ToastUtils.displayTextShort(ExerciseActivity.this, successMsg);
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                String failMsg = results.getMessage();
                ToastUtils.displayTextShort(ExerciseActivity.this, failMsg);
                // On failure the original dialog closes and a new one offers to leave anyway; that
                // exit reports status as it stands, which stays false unless an earlier save
                // succeeded.
                dialog.dismiss();
                AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        isPlaying();
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", ExerciseActivity.this.status);
                        setResult(20, intent);
                        ExerciseActivity.this.finish();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, failMsg, "继续离开", "取消");
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getFinishHomework(jsonObject);
            }
        });

        // 1.授权模型
        Params params1 = new Params(getLoginedUser().getTicket());
        // 2.路径模型
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/finished.htm";
        Params params2 = new Params(url);
        // 3.业务参数模型
        Map<String, String> bizParams = new HashMap<String, String>();
        bizParams.put("ticket", loginedUser.getTicket());
        bizParams.put("userId", userId);
        bizParams.put("wid", homeworkId);
        bizParams.put("groupId", groupId);
        bizParams.put("usedTimeStr", usedTimeStr);
        // status is the finish state passed in, and currentNum is the question number the server
        // stores.
        bizParams.put("status", "" + status);
        bizParams.put("currentNum", "" + currentQuestionNum);
        Params params3 = new Params(bizParams);

        baseHttpTask.execute(params1, params2, params3);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed start runnable and stops the clock, so no tick or delayed load runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPress() {
        // Back behaves exactly like the on-screen return button, including closing the card and
        // the save prompt.
        returnBtn.performClick();
    }
}
