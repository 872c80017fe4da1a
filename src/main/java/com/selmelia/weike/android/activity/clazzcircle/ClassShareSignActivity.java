/*
 * Shows which parents and which students have signed for one shared class post, in two swipeable
 * tabs, and lets the post's owner send an SMS reminder to parents who haven't signed. onCreate
 * reads the intent extras, then builds the parent and student list pages and the tab host. Each
 * tab switch requests that tab's sign list from the server, and the success path runs resolveData,
 * refreshData and initMessage in that order. The parent and student lists, counts and loaded flags
 * are kept apart, while the SMS fields (support flag, sent flag, preview text, unsigned parent
 * ids) are shared and overwritten by whichever load finished last. Sending a reminder takes two
 * requests: messageContent fetches a preview and, on confirmation, sendMessage posts the text it
 * stored.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dazzle.bigappleui.view.tab.sw.DefaultTabHost;
import com.dazzle.bigappleui.view.tab.sw.SwTabHost;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.adapter.clazzcircle.SignItemAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 阅读明细
 */
public class ClassShareSignActivity extends BaseTitle2Activity {

    /**
     * Intent extra keys read once in onCreate. The group and share ids go into every request, and
     * PARAM_USERID is compared with the logged-in user to decide whether the SMS controls are
     * offered.
     */
    public static final String PARAM_GROUPID = "param.groupid";
    public static final String PARAM_SHAREID = "param.shareid";
    public static final String PARAM_USERID = "param.userid";
    /**
     * Post text from the intent. It is sent as the content of the SMS preview request, and its
     * first 30 characters at most are copied into uploadContent.
     */
    public static final String PARAM_WORDS = "param.words";
    private String words;
    /**
     * The picture and sound extras are only tested for emptiness; either one being present sets
     * contentType to 1.
     */
    public static final String PARAM_PIC = "param.pics";
    private String pic;
    public static final String PARAM_SOUND = "param.sounds";
    private String sound;

    /**
     * These positions match the order in which initSwTabHost adds the tabs: tab1 (parents) first,
     * tab2 (students) second.
     */
    public static final int TAB1_POSITION = 0;
    public static final int TAB2_POSITION = 1;

    @InjectView(R.id.swTabHost)
    private SwTabHost swTabHost;

    /**
     * This list is handed by reference to parentSignItemAdapter, so resolveData clears and refills
     * this same instance instead of replacing it. The flag becomes true only after a successful,
     * non-empty load and stops loadData from requesting the list again.
     */
    private List<SignItem> parentSignItemList = new ArrayList<SignItem>();
    private SignItemAdapter parentSignItemAdapter;
    private boolean parentIsAlreadyLoadSignList = false;

    /**
     * Same arrangement for students: the adapter reads this list instance, and the flag is set
     * only by a successful, non-empty student load.
     */
    private List<SignItem> studentSignItemList = new ArrayList<SignItem>();
    private SignItemAdapter studentSignItemAdapter;
    private boolean studentIsAlreadyLoadSignList = false;

    private ListView parentSignNameListView;// 家长签收列表
    private ListView studentSignNameListView;// 学生签收列表
    private TextView tab1;
    private View content1;
    private TextView tab2;
    private View content2;

    @InjectView(R.id.signNumReceived)
    private TextView signNumReceived;// 签收人数
    @InjectView(R.id.signNumUnReceived)
    private TextView signNumUnReceived;// 待签收

    private String groupId;
    private String shareId;// 传递过来的消息ID
    private String userId;
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    @InjectView(R.id.quickBtn2)
    private ImageView messageBtn;
    @InjectView(R.id.quickBtn)
    private ImageView messageBtnGray;
    @InjectView(R.id.quickBtnArea)
    private FrameLayout quickBtnArea;
    @InjectView(R.id.enterClass)
    private Button noticeMessage;
    @InjectView(R.id.layout_message)
    private RelativeLayout layoutMessage;
    /**
     * contentType is 0 or 1, set in onCreate. supportSendSms and isSendSms are copied from the
     * last sign-list response: supportSendSms 1 lets the owner see the SMS area, and isSendSms 1
     * shows the gray already-sent button instead of the active one.
     */
    private int contentType;
    private int supportSendSms;
    private int isSendSms;

    /**
     * Tab icons, green for the selected tab and gray for the other. Their bounds are set in
     * initSwTabHost because setCompoundDrawables draws each drawable with its own bounds.
     */
    private Drawable par_drawable_green;
    private Drawable par_drawable_gray;

    /**
     * One row of a sign list. sortSignItemList orders rows by isSign descending, so a row with
     * isSign 1 comes before one with 0.
     */
    public static class SignItem {
        public String name;
        public int isSign;
        public UserType userType;
        public String userId;

        public SignItem() {
        }

        public SignItem(String name, int isSign, UserType userType, String userId) {
            this.name = name;
            this.isSign = isSign;
            this.userType = userType;
            this.userId = userId;
        }
    }

    private Drawable stu_drawable_green;
    private Drawable stu_drawable_gray;

    private String uploadContent;
    /**
     * Ids of parents who haven't signed, taken from ret[5] of the last response. resolveData joins
     * them into strParIds for the send request.
     */
    private String[] unsignParIds;

    // 总的已签收人数
    private int parentReceivedNum;

    // 总的未签收人数
    private int parentUnReceivedNum;

    // 总的已签收人数
    private int studentReceivedNum;

    // 总的未签收人数
    private int studentUnReceivedNum;

    /**
     * titleMessage comes from ret[6] and is shown as a toast when the gray button is tapped.
     * sendContent is the message text returned by the preview request and posted by sendMessage.
     */
    private String titleMessage;// 返回的预览内容
    private String sendContent;
    private String strParIds;// 拼接的未签收家长的ID

    @Override
    protected TitleBarWraper initTitle() {
        // The title bar's back action closes the screen.
        return new TitleBarWraper("阅读明细", new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_share_sign);
        groupId = getIntent().getStringExtra(PARAM_GROUPID);
        shareId = getIntent().getStringExtra(PARAM_SHAREID);
        userId = getIntent().getStringExtra(PARAM_USERID);
        words = getIntent().getStringExtra(PARAM_WORDS);
        pic = getIntent().getStringExtra(PARAM_PIC);
        sound = getIntent().getStringExtra(PARAM_SOUND);
        // Keeps at most the first 30 characters. A 45-character post keeps characters 0 to 29; a
        // 20-character post is kept whole.
        if (words.length() <= 30) {
            uploadContent = words;
        } else {
            uploadContent = words.substring(0, 30);
        }
        // A post with any picture or sound is type 1, otherwise type 0. The value is sent as
        // contentType with both SMS requests.
        if (!Validators.isEmpty(pic) || !Validators.isEmpty(sound)) {
            contentType = 1;
        } else {
            contentType = 0;
        }
        initWidgit();
    }

    /**
     * Order matters: initParent and initStudent create tab1, tab2, content1 and content2, which
     * initSwTabHost then adds to the tab host.
     */
    private void initWidgit() {

        initParent();

        initStudent();

        initSwTabHost();
    }

    /*********************************** 授权信息 ***************************************/
    private void initMessage(final int userType) {
        // This runs after each successful list load. The quick button area is shown only to the
        // post owner, when SMS is supported and the parent list was the one just loaded. On first
        // use a guide overlay appears and the tab host, button and both lists are disabled until
        // the guide's button stores guideIsFirst=true and re-enables them.
        if (getLoginedUser().getUserId().equals(userId)) {
            if (supportSendSms == 1 && UserType.PARENT.getValue() == userType) {
                quickBtnArea.setVisibility(View.VISIBLE);
                if (!getNoticeDB().getBooleanValue("guideIsFirst")) {
                    layoutMessage.setVisibility(View.VISIBLE);
                    swTabHost.setEnabled(false);
                    messageBtn.setEnabled(false);
                    tab1.setEnabled(false);
                    tab2.setEnabled(false);
                    parentSignNameListView.setEnabled(false);
                    studentSignNameListView.setEnabled(false);
                } else {
                    layoutMessage.setVisibility(View.GONE);
                }
                noticeMessage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNoticeDB().setBooleanValue("guideIsFirst", true);
                        layoutMessage.setVisibility(View.GONE);
                        swTabHost.setEnabled(true);
                        messageBtn.setEnabled(true);
                        tab1.setEnabled(true);
                        tab2.setEnabled(true);
                        parentSignNameListView.setEnabled(true);
                        studentSignNameListView.setEnabled(true);
                    }
                });
            }
        }
        // The buttons are wired only when at least one parent is unsigned. Because this also runs
        // after a student-tab load, it then uses whatever parent count is held so far. isSendSms 0
        // shows the active button that starts the preview; 1 shows the gray button that only
        // toasts titleMessage; any other value leaves visibility unchanged.
        if (parentUnReceivedNum > 0) {
            messageBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageContent();
                }
            });
            messageBtnGray.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToastShort(titleMessage);
                }
            });
            if (isSendSms == 0) {
                messageBtnGray.setVisibility(View.GONE);
                messageBtn.setVisibility(View.VISIBLE);
                messageBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.send_message));
            } else if (isSendSms == 1) {
                messageBtn.setVisibility(View.GONE);
                messageBtnGray.setVisibility(View.VISIBLE);
                messageBtnGray.setImageResource(R.drawable.not_send_message);
            }
        }
    }

    /**
     * First step of the SMS reminder. It asks the server for a preview, then opens a confirmation
     * dialog showing the number of unsigned parents and the preview text; only confirming calls
     * sendMessage.
     */
    private void messageContent() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // ret[0] is the text shown in the dialog and ret[1] is kept in sendContent for
                // sendMessage. sendMessage is reached only from this dialog, so sendContent is
                // always set before it is sent.
                Object[] ret = (Object[]) results.getObject();
                String titleMessageContent = (String) ret[0];
                sendContent = (String) ret[1];
                CommonDialogUtils.showLeft(ClassShareSignActivity.this, "下发短信人数：" + parentUnReceivedNum + "人\n发送内容：" + titleMessageContent, null, "确定",
                        new CommonDialogUtils.OkOnclickListner() {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                sendMessage();
                                dialog.dismiss();
                            }
                        }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "", null);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ClassShareSignActivity.this, results.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return JsonEntityUtils.getMessageContent(data);
            }
        });

        // Every request here passes its arguments to execute in the same order: ticket, URL, then
        // form fields.
        Params param = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/previewSms.json";
        Params urlParam = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("userId", getLoginedUser().getUserId());
        map.put("content", words);
        map.put("contentType", "" + contentType);
        task.execute(param, urlParam, new Params(map));
    }

    /**
     * Posts sendContent, with the post type and share id, to the parents listed in strParIds.
     */
    private void sendMessage() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // On success the active button is swapped for the gray one, whose click now only
                // repeats the sent toast. The preview cannot be started again while the active
                // button stays hidden.
                messageBtn.setVisibility(View.GONE);
                messageBtnGray.setVisibility(View.VISIBLE);
                messageBtnGray.setImageResource(R.drawable.not_send_message);
                messageBtnGray.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.displayTextShort(ClassShareSignActivity.this, "短信已发送");
                    }
                });
                ToastUtils.displayTextShort(ClassShareSignActivity.this, "短信已发送");
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the active button is restored and enabled so the user can retry.
                messageBtnGray.setVisibility(View.GONE);
                messageBtn.setVisibility(View.VISIBLE);
                messageBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.send_message));
                messageBtn.setEnabled(true);
                ToastUtils.displayTextShort(ClassShareSignActivity.this, results.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return data;
            }
        });

        Params param = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendSMS4Group.json";
        Params urlParam = new Params(url);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("userId", getLoginedUser().getUserId());
        map.put("content", sendContent);
        map.put("contentType", "" + contentType);
        map.put("shareId", shareId);
        // targetIds is the comma-joined string built in resolveData, for example "a,b". It
        // reflects the most recently loaded response.
        map.put("targetIds", strParIds);
        task.execute(param, urlParam, new Params(map));
    }

    /*********************************** 家长Tab ***************************************/
    private void initParent() {
        // Selecting the parent tab shows the SMS area again for the owner when SMS is supported;
        // the student tab's click hides it.
        tab1 = createTabTextView("家长", new OnClickListener() {
            @Override
            public void onClick(View v) {
                swTabHost.gotoPosition(TAB1_POSITION);
                if (getLoginedUser().getUserId().equals(userId)) {
                    if (supportSendSms == 1) {
                        quickBtnArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Both tabs inflate the same layout into separate views, so each tab gets its own
        // ListView, but the two share one emptyView.
        content1 = LayoutInflater.from(this).inflate(R.layout.class_share_sign_content, null);
        parentSignNameListView = (ListView) content1.findViewById(R.id.signNameListView);
        parentSignItemAdapter = new SignItemAdapter(parentSignItemList, this);
        parentSignNameListView.setAdapter(parentSignItemAdapter);
        parentSignNameListView.setEmptyView(emptyView);
        // This runs before any data has loaded, while the list is still empty, so at this point
        // the gray button becomes visible. initMessage may switch it later.
        if (parentSignItemList.size() > 0) {
            messageBtnGray.setVisibility(View.GONE);
        } else {
            messageBtnGray.setVisibility(View.VISIBLE);
            messageBtnGray.setImageResource(R.drawable.not_send_message);
        }
    }

    /*********************************** 学生Tab ***************************************/
    private void initStudent() {
        tab2 = createTabTextView("学生", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLoginedUser().getUserId().equals(userId)) {
                    if (supportSendSms == 1) {
                        quickBtnArea.setVisibility(View.GONE);
                    }
                }
                swTabHost.gotoPosition(TAB2_POSITION);
            }
        });

        content2 = LayoutInflater.from(this).inflate(R.layout.class_share_sign_content, null);
        studentSignNameListView = (ListView) content2.findViewById(R.id.signNameListView);
        studentSignItemAdapter = new SignItemAdapter(studentSignItemList, this);
        studentSignNameListView.setAdapter(studentSignItemAdapter);
        studentSignNameListView.setEmptyView(emptyView);
    }

    /*********************************** 初始化所以Tab ***************************************/
    private void initSwTabHost() {
        swTabHost.addTabAndContent(tab1, content1);
        swTabHost.addTabAndContent(tab2, content2);

        swTabHost.setBackgroundColor(Color.parseColor("#f6f6f6"));

        // Green (selected) icons come from the skin-aware getter and gray ones from plain
        // resources. Each drawable's bounds are set to its intrinsic size so setCompoundDrawables
        // draws it at its natural size rather than at zero size.
        par_drawable_green = SkinResourcesUtils.getDrawable(R.drawable.my_class_member_parent_1);
        par_drawable_green.setBounds(0, 0, par_drawable_green.getIntrinsicWidth(), par_drawable_green.getIntrinsicHeight());
        par_drawable_gray = getResources().getDrawable(R.drawable.my_class_member_parent_2);
        par_drawable_gray.setBounds(0, 0, par_drawable_gray.getIntrinsicWidth(), par_drawable_gray.getIntrinsicHeight());
        stu_drawable_green = SkinResourcesUtils.getDrawable(R.drawable.my_class_member_student_1);
        stu_drawable_green.setBounds(0, 0, stu_drawable_green.getIntrinsicWidth(), stu_drawable_green.getIntrinsicHeight());
        stu_drawable_gray = getResources().getDrawable(R.drawable.my_class_member_student_2);
        stu_drawable_gray.setBounds(0, 0, stu_drawable_gray.getIntrinsicWidth(), stu_drawable_gray.getIntrinsicHeight());

        swTabHost.setTabsLayoutHeight((int) getResources().getDimension(R.dimen.dimen65dp));
        swTabHost.setIndicateLayoutColor(getResources().getColor(R.color.qs_gray));

        // On each position change the selected tab gets the highlight color and green icon, and
        // the other tab turns gray. loadData fetches that tab's list if it is not yet loaded.
        // refreshSignNum immediately shows the counts already held, which stay 0 until that tab's
        // first load completes.
        swTabHost.setOnPositionChangeListener(new SwTabHost.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int newPosition) {
                switch (newPosition) {
                case TAB1_POSITION:
                    tab1.setTextColor(SkinResourcesUtils.getColor(R.color.color_onclick_before));
                    tab2.setTextColor(getResources().getColor(R.color.color_hint_gray));
                    tab1.setCompoundDrawables(null, par_drawable_green, null, null);
                    tab2.setCompoundDrawables(null, stu_drawable_gray, null, null);
                    loadData(UserType.PARENT.getValue());
                    refreshSignNum(UserType.PARENT.getValue());
                    break;
                case TAB2_POSITION:
                    tab1.setTextColor(getResources().getColor(R.color.color_hint_gray));
                    tab2.setTextColor(SkinResourcesUtils.getColor(R.color.color_onclick_before));
                    tab2.setCompoundDrawables(null, stu_drawable_green, null, null);
                    tab1.setCompoundDrawables(null, par_drawable_gray, null, null);
                    loadData(UserType.STUDENT.getValue());
                    refreshSignNum(UserType.STUDENT.getValue());
                    break;
                default:
                    break;
                }

            }
        });

        swTabHost.setTabHost(new DefaultTabHost() {
            @Override
            public View getIndicator(Context context) {
                FrameLayout view = new FrameLayout(context);
                view.setBackgroundColor(getResources().getColor(R.color.qs_gray));
                return view;
            }

            @Override
            public View getDividerFromIndicatorToTabContents(Context context) {
                View view = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(params);
                view.setBackgroundColor(getResources().getColor(R.color.color_statistic_line));
                return view;
            }
        });

        // setup runs after the tabs, the listener and the tab host pieces are registered;
        // initPosition then selects the parent tab.
        swTabHost.setup();
        swTabHost.initPosition(TAB1_POSITION); // 初始化位置以及样式
    }

    /*********************************** 加载数据 ***************************************/
    private void loadData(final int userType) {
        // Each list is fetched successfully at most once. The flag is set only in resolveData, so
        // a failed request or an empty result leaves it false and the next switch to that tab
        // retries. Values other than parent or student skip the guard.
        if (UserType.PARENT.getValue() == userType) {
            if (parentIsAlreadyLoadSignList) {// 避免重复加载数据
                return;
            }
        } else if (UserType.STUDENT.getValue() == userType) {
            if (studentIsAlreadyLoadSignList) {// 避免重复加载数据
                return;
            }
        }

        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                // Success path order: resolveData fills the lists and the shared SMS fields,
                // refreshData redraws from them, then initMessage sets the SMS button state from
                // those fields.
                Object[] ret = (Object[]) results.getObject();
                // 设置数据
                resolveData(ret, userType);

                // 刷新显示
                refreshData(userType);

                initMessage(userType);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ClassShareSignActivity.this, results.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                // The response is parsed for the requested owner type. The success callback casts
                // results.getObject() to the Object[] layout that resolveData reads.
                return JsonEntityUtils.getClassShareSign(data, userType);
            }
        });

        Params param = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getSignList.htm";
        Params urlParam = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("shareId", shareId);
        // ownerType carries the UserType value, which selects whether the parent list or the
        // student list is requested.
        map.put("ownerType", String.valueOf(userType));

        task.execute(param, urlParam, new Params(map));

        LogUtils.info("info.out", "已经执行了");

    }

    private void resolveData(Object[] ret, int userType) {
        // Layout of ret: [0] signed count, [1] unsigned count, [2] List of SignItem, [3]
        // supportSendSms, [4] isSendSms, [5] unsigned parent ids, [6] preview text. An empty ret
        // returns before any field or flag changes.
        if (Validators.isEmpty(ret)) {
            return;
        }

        if (UserType.PARENT.getValue() == userType) {
            parentReceivedNum = (Integer) ret[0];
            parentUnReceivedNum = (Integer) ret[1];
            parentSignItemList.clear();
            parentSignItemList.addAll((List<SignItem>) ret[2]);
            sortSignItemList(parentSignItemList);
            parentIsAlreadyLoadSignList = true;
        } else if (UserType.STUDENT.getValue() == userType) {
            studentReceivedNum = (Integer) ret[0];
            studentUnReceivedNum = (Integer) ret[1];
            studentSignItemList.clear();
            studentSignItemList.addAll((List<SignItem>) ret[2]);
            sortSignItemList(studentSignItemList);
            studentIsAlreadyLoadSignList = true;
        }
        // These fields are shared by both tabs, so the most recent load of either tab overwrites
        // them.
        this.supportSendSms = (Integer) ret[3];
        this.isSendSms = (Integer) ret[4];

        this.titleMessage = (String) ret[6];

        this.unsignParIds = (String[]) ret[5];

        // Joins the ids with commas and no trailing comma: {"a","b","c"} gives "a,b,c", a single
        // id gives "a", and an empty array gives "".
        StringBuilder strBuild = new StringBuilder("");
        for (int i = 0, size = unsignParIds.length; i < size; i++) {
            strBuild.append(unsignParIds[i]);
            if (i < size - 1) {
                strBuild.append(",");
            }
        }
        strParIds = strBuild.toString();
        LogUtils.info("TAG", "strParIds:" + strParIds);
    }

    /*********************************** 刷新数据 ***************************************/

    private void refreshData(int userType) {
        // notifyDataSetChanged makes the adapter redraw from the list refilled in place. Both tabs
        // share the two count labels, so they show the counts of whichever type is passed.
        if (UserType.PARENT.getValue() == userType) {
            parentSignItemAdapter.notifyDataSetChanged();// 刷新 Adapter
            signNumReceived.setText(parentReceivedNum + "人");
            signNumUnReceived.setText(parentUnReceivedNum + "人");
        } else if (UserType.STUDENT.getValue() == userType) {
            studentSignItemAdapter.notifyDataSetChanged();// 刷新 Adapter
            signNumReceived.setText(studentReceivedNum + "人");
            signNumUnReceived.setText(studentUnReceivedNum + "人");
        }
        refreshSignNum(userType);
    }

    /**
     * Shows the stored counts without reloading; it is called on every tab switch and after each
     * load.
     */
    private void refreshSignNum(int userType) {
        if (UserType.PARENT.getValue() == userType) {
            signNumReceived.setText(parentReceivedNum + "人");
            signNumUnReceived.setText(parentUnReceivedNum + "人");
        } else if (UserType.STUDENT.getValue() == userType) {
            signNumReceived.setText(studentReceivedNum + "人");
            signNumUnReceived.setText(studentUnReceivedNum + "人");
        }
    }

    /*********************************** 创建 Tab按钮 ***************************************/
    private TextView createTabTextView(String text, OnClickListener listener) {
        TextView textView = new TextView(this);
        textView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 11dp top padding and the 6dp gap to the icon are converted to pixels for the
        // screen's density; the text size is 15sp.
        int paddingTop = (int) DisplayUtils.getPxByDp(ClassShareSignActivity.this, 11);
        textView.setPadding(0, paddingTop, 0, 0);
        int cprx = (int) DisplayUtils.getPxByDp(ClassShareSignActivity.this, 6);
        textView.setCompoundDrawablePadding(cprx);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.color_hint_gray));
        textView.setOnClickListener(listener);
        return textView;
    }

    /**
     * Stable sort by isSign descending: compare returns 1 when the second item's isSign is larger,
     * which puts that item first. For example, isSign values 0,1,0,1 become 1,1,0,0, and equal
     * items keep their server order.
     */
    private void sortSignItemList(List<SignItem> signItemList) {
        Collections.sort(signItemList, new Comparator<SignItem>() {
            @Override
            public int compare(SignItem signItem1, SignItem signItem2) {
                if (signItem2.isSign > signItem1.isSign) {
                    return 1;
                } else if (signItem2.isSign == signItem1.isSign) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

}
