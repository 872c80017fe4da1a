/*
 * Lets a logged-in user compose a school notice from text, at most one picture and one voice
 * recording, pick its receivers, and mark it urgent, show the sender or schedule it before handing
 * it to SchoolNoticeService. Tapping send disables the title-bar button and calls sendNotice. That
 * method validates the input, checks non-empty text for forbidden words on a worker thread, and
 * then has uploadNotice build a SchoolNotice and start the service. Broadcasts registered in
 * onCreate react afterwards: success finishes the screen with RESULT_OK, and failure re-enables
 * the button. Receivers arrive through a selection broadcast and are drawn as removable labels by
 * getReceiver, which runs again on every resume. The voice path, its duration and the picture
 * paths survive recreation through the saved-instance bundle.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookSchoolActivity;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.activity.schoolNotice.ChooseReceiverActivity;
import com.selmelia.weike.android.activity.schoolNotice.ClassActivity;
import com.selmelia.weike.android.activity.schoolNotice.CommonActivity;
import com.selmelia.weike.android.activity.schoolNotice.CustomActivity;
import com.selmelia.weike.android.activity.viewimage.ViewImageActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.GraduatedClazz;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.entity.SerializableMap;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.enums.NoticeAuthEnum;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.service.clazzcircle.SchoolNoticeService;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Members used here but not declared, such as title, rightBtn, mediaPlayer, getLoginedUser,
 * showToastShort, setSoftInputStatus and initPicSelectPopupWindow, come from BaseTitle2Activity or
 * its ancestors.
 */
public class SchoolSendNoticeActivity extends BaseTitle2Activity {

    /**
     * Request code for ChooseReceiverActivity. onActivityResult handles only codes 2 and 1, so a
     * result for this code does nothing there. The chosen receivers are instead read from the
     * SCHOOL_SELECT_USER broadcast in getReceiver.
     */
    public static final int REQUEST_CHOOSE_RECEIVER = 1026;

    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;

    private AlbumAdapter albumAdapter;
    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;

    /**
     * Mirrors the urgent checkbox: 1 when checked, 0 otherwise. uploadNotice copies it into the
     * notice and also uses it to decide the SMS flag.
     */
    private int isClicked = 0;
    /**
     * Mirrors the show-sender checkbox: 1 when checked, 0 otherwise. It is copied into the notice
     * unchanged.
     */
    private int isSenderClicked = 0;

    @InjectView(R.id.urgentNotice_checkbox)
    private CheckBox urgentCheckbox;
    @InjectView(R.id.sender_checkbox)
    private CheckBox senderCheckbox;
    /**
     * Picture-source chooser, created each time the add-picture tile is tapped. takePhoto
     * dismisses it once the camera has been launched.
     */
    private Dialog dialog;

    private MediaPlayerModel mediaPlayerModel;

    /**
     * Paths of compressed local copies, not the originals the user picked. The adapter shows at
     * most one entry. Paths are joined with commas into the notice and kept across recreation by
     * saveIfdestroy.
     */
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();
    /**
     * Ids of the current receivers. The selection broadcast clears this list, and getReceiver
     * refills it from the first non-empty list among etohUsers, officeContacts and
     * graduatedClazzes. The contains checks there keep each id to a single entry.
     */
    private ArrayList<String> selectedReceverIds = new ArrayList<String>();
    /**
     * These three lists are replaced wholesale by extras of the selection broadcast. A missing
     * extra leaves the field null, which the null and empty checks in getReceiver tolerate.
     */
    private ArrayList<OfficeContact> officeContacts = new ArrayList<OfficeContact>();
    private ArrayList<EtohUser> etohUsers = new ArrayList<EtohUser>();
    private ArrayList<GraduatedClazz> graduatedClazzes = new ArrayList<GraduatedClazz>();

    /**
     * Replaced in onCreate by the "param.auth.map" intent extra. An empty map makes the plus
     * button show a toast asking to contact the administrator instead of opening a chooser.
     */
    private SerializableMap authMap = new SerializableMap();

    // 声音
    private VoiceRecorderModel voiceRecorderModel;
    private PopupWindow voicePopupWindow;

    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;
    @InjectView(R.id.voiceShowLayout)
    private LinearLayout voiceShowLayout;
    @InjectView(R.id.voiceShowImage)
    private ImageButton voiceShowImage;
    @InjectView(R.id.voiceShowText)
    private TextView voiceShowText;
    @InjectView(R.id.voiceShowDelete)
    private ImageButton voiceShowDelete;
    @InjectView(R.id.voiceBtnLayout)
    private RelativeLayout voiceBtnLayout;

    /**
     * Recording length in milliseconds, taken from the recorder's timeLong. uploadNotice divides
     * it by 1000 with integer division.
     */
    private int timeLength;
    /**
     * Path of the recorded voice file. The back button and the delete button both remove this
     * file. After deletion the field is set to the empty string so that the emptiness checks treat
     * the notice as having no voice.
     */
    private String voiceUrl;

    /**
     * String form of a NoticeAuthEnum value taken from the selection broadcast. It chooses the
     * label colour and which chooser the plus button reopens, and uploadNotice parses it with
     * Integer.valueOf.
     */
    private String noticeObjectType;
    private BroadcastReceiver selectUserReceiver;
    private String ownerTypes;

    /**
     * Stays false until the first camera-permission request. After that, a missing camera
     * permission only shows a toast instead of asking again.
     */
    private boolean cameraClick = false;

    /**
     * Album tile sizes in pixels, computed once in onCreate and applied on every bind in
     * AlbumAdapter.getView.
     */
    private int px150;
    private int px160;
    private int px30;

    @InjectView(R.id.chooseTimer)
    private TextView chooseTimer;
    /**
     * Epoch milliseconds of the scheduled send time, parsed from the picked date and time.
     * uploadNotice uses it only when the timer label is not the send-now text.
     */
    private long timeLong;
    @InjectView(R.id.redNotice)
    private TextView redNotice;
    /**
     * The "send now / scheduled send" chooser, built once in initPopupWindow and shown by tapping
     * chooseTimer.
     */
    private Dialog timerDialog;
    /**
     * Zero-padded parts of the picked schedule. timeString concatenates them in yyyyMMddHHmm
     * order, so it always has 12 digits.
     */
    private int year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String timeString;
    @InjectView(R.id.urgent_notice_layout)
    private RelativeLayout urgentNoticeLayout;
    @InjectView(R.id.sender_layout)
    private RelativeLayout senderLayout;
    @InjectView(R.id.timer_layout)
    private RelativeLayout timerLayout;
    @InjectView(R.id.className)
    private TextView className;
    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;
    @InjectView(R.id.class_line)
    private View classline;
    @InjectView(R.id.plusClassLayout)
    private ImageView plusClassLayout;
    @InjectView(R.id.classNameTip)
    private TextView classNameTip;
    @InjectView(R.id.receiverHscrollView)
    private HorizontalScrollView receiverHscrollView;
    @InjectView(R.id.receiverLayout)
    private LinearLayout receiverLayout;
    @InjectView(R.id.receiver_line)
    private View receiverline;

    /**
     * 发送成功的广播接收 结束页面
     */
    private BroadcastReceiver sendSuccessReceiver;
    /**
     * 发送失败的广播接收 按钮可点击
     */
    private BroadcastReceiver sendFailedReceiver;

    /**
     * Created during field initialisation on the UI thread, so it delivers on the main thread. Any
     * message re-enables the send button; checkForbiddenWords sends one when the text is rejected.
     * Runnables posted through it from onActivityResult run directly and do not reach
     * handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        };
    };

    /**
     * The left action leaves the screen and deletes the unsent recording. The right action
     * disables the send button before sendNotice runs, so a second tap cannot start a second send.
     * Each rejecting path of sendNotice re-enables the button; otherwise it stays disabled until a
     * broadcast or the handler re-enables it.
     */
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("写通知", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // 由于没有发送出去则删除此声音文件
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
            }
        }, "发送", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 防止重复发送
                rightBtn.setEnabled(false);

                // 关闭输入框
                setSoftInputStatus(content, false);
                sendNotice();
            }
        });
    }

    /**
     * Restores exactly what saveIfdestroy wrote. Picture paths are appended to the existing list.
     * Receivers, checkbox flags and the schedule are not part of the bundle.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.timeLength = savedInstanceState.getInt("timeLength");
            this.voiceUrl = savedInstanceState.getString("voiceUrl");
            ArrayList<String> selectedImageUrlList = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if (!Validators.isEmpty(selectedImageUrlList)) {
                this.selectedImageUrlList.addAll(selectedImageUrlList);
            }
        }
    }

    /**
     * Stores the recording path, its length and the picture paths under the keys that
     * loadIfdestroy reads back.
     */
    private void saveIfdestroy(Bundle outState) {
        outState.putInt("timeLength", timeLength);
        outState.putString("voiceUrl", voiceUrl);
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the voiceUrl check below, so a recording restored after recreation shows its
        // playback row rather than the record button.
        loadIfdestroy(savedInstanceState);
        setContentView(R.layout.class_send_notice);

        mediaPlayerModel = new MediaPlayerModel(this, 1);

        // 初始化读写权限
        PermissionManager.readExternalPermission(this, null);

        // 接收映射关系authMap
        authMap = (SerializableMap) getIntent().getSerializableExtra("param.auth.map");

        // With a recording present, the record button is hidden and the playback row shows the
        // formatted duration; otherwise the reverse.
        if (!Validators.isEmpty(voiceUrl)) {
            // 已录过音时改变布局元素
            voiceBtnLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceShowText.setText(getStringTimeSecond(timeLength));
        } else {
            voiceBtnLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
        }
        // Converts the design sizes 30, 150 and 160 to real pixels for the delete icon, the
        // picture and its tile.
        int px_30 = DisplayUtils.getRealPx(30);

        px30 = px_30;
        px150 = DisplayUtils.getRealPx(150);
        px160 = DisplayUtils.getRealPx(160);
        // Registered until onDestroy. A SCHOOL_WRITE_NOTICE_SUCCESS broadcast sets RESULT_OK for
        // the caller and closes this screen.
        sendSuccessReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                SchoolSendNoticeActivity.this.setResult(RESULT_OK);
                finish();
            }
        };
        registerReceiver(sendSuccessReceiver, new IntentFilter(Constants.SCHOOL_WRITE_NOTICE_SUCCESS));

        // A SCHOOL_WRITE_NOTICE_FAILED broadcast only re-enables the send button, so the user can
        // retry with the same content.
        sendFailedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rightBtn.setEnabled(true);
            }
        };
        registerReceiver(sendFailedReceiver, new IntentFilter(Constants.SCHOOL_WRITE_NOTICE_FAILED));

        // The voice popup and timerDialog are built here, before initWidgits installs the click
        // handlers that show them.
        initPopWindow();
        initPopupWindow();
        initWidgits();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the receiver labels whenever the screen comes back, for example after a chooser
        // screen, because the selection receiver only stores data and does not redraw.
        getReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any voice playback when the screen leaves the foreground.
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }
    }

    /**
     * 录音
     */
    private void initPopWindow() {
        // The popup is created focusable (fourth argument true) at full width. VoiceRecorderModel
        // drives recording through the popup's button and is given the inherited mediaPlayer.
        RelativeLayout voiceRelative = (RelativeLayout) LayoutInflater.from(SchoolSendNoticeActivity.this).inflate(
                R.layout.class_voice_popup, null);
        voicePopupWindow = new PopupWindow(voiceRelative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button voiceBtn = (Button) voiceRelative.findViewById(R.id.voiceBtn);
        voiceRecorderModel = new VoiceRecorderModel(SchoolSendNoticeActivity.this, sendNoticeRoot, voiceBtn);
        // The recorder calls back here to check the microphone permission. Only a denial is acted
        // on, with a toast.
        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnPermissionListener() {

            @Override
            public void checkPermission() {
                PermissionManager.recordPermission(SchoolSendNoticeActivity.this, new CheckRequestPermissionsListener() {

                    @Override
                    public void onAllPermissionOk(String[] allPerUsessionnNeed, String[] allPermissionGet) {
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions) {
                        ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "没有麦克风权限，无法正常使用录音");
                    }
                });
            }
        }, new VoiceRecorderModel.OnRecordFinishedListener() {

            // Keeps only one recording: the previous file is deleted first. The new path is
            // derived from voiceName through FileUtils.getVoiceFileName, and the layout switches
            // to the playback row before the popup closes.
            @Override
            public void onSuccess(String voiceName, long timeLong, String filePath) {
                // 由于是一个返回一个声音，所以先删除声音缓存文件
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);

                voiceUrl = com.selmelia.weike.android.util.FileUtils.getVoiceFileName(voiceName);
                timeLength = (int) timeLong;
                voiceLayout.setVisibility(View.VISIBLE);
                voiceBtnLayout.setVisibility(View.GONE);
                voiceShowText.setText(getStringTimeSecond(timeLength));
                // 关闭输入框键盘
                setSoftInputStatus(content, false);
                voicePopupWindow.dismiss();
            }
        });

        // A background drawable, here fully transparent, is set together with outside-touchable so
        // that taps outside the PopupWindow can dismiss it.
        voicePopupWindow.setOutsideTouchable(true);
        voicePopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        voicePopupWindow.setBackgroundDrawable(dw);
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // A tap anywhere on the popup's root area outside the record button also closes it.
        voiceRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });
    }

    /**
     * Configures the fixed sections (urgent, show sender, timer, receivers, text box, voice and
     * album) and wires their listeners. It must run after initPopWindow and initPopupWindow, whose
     * objects these listeners use.
     */
    private void initWidgits() {
        title.setText("写通知");
        albumDisplayView.setVisibility(View.VISIBLE);
        redNotice.setVisibility(View.VISIBLE);
        // 紧急通知
        if (getLoginedUser().getSmsEnable() == 1) {
            boolean b = getNoticeDB().getBooleanValue("urgentIsFirst");
            if (!b) {
                CommonDialogUtils.show(this, "你可以打开紧急通知功能\n1小时后自动给未读用户发送短信", null, null, null, null, null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getNoticeDB().setBooleanValue("urgentIsFirst", true);
                    }
                });
            }
            urgentNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            urgentNoticeLayout.setVisibility(View.GONE);
        }
        urgentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the integer flag changes here. The notice reads it when it is built at send
                // time.
                if (isChecked) {
                    // 紧急通知
                    isClicked = 1;
                } else {
                    isClicked = 0;
                }

            }
        });
        // 显示发送人
        senderLayout.setVisibility(View.VISIBLE);
        senderCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSenderClicked = 1;
                } else {
                    isSenderClicked = 0;
                }

            }
        });

        // 定时发送
        timerLayout.setVisibility(View.VISIBLE);
        // The null check covers a tap before timerDialog exists. In the current order of onCreate
        // it is already built by then.
        chooseTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (timerDialog != null) {
                    timerDialog.show();
                }
            }
        });
        // Switches the class row into receiver mode: the class name is hidden, the plus button and
        // the scrolling label strip are shown, and the receiver divider replaces the class
        // divider.
        className.setVisibility(View.GONE);
        classLayout.setVisibility(View.VISIBLE);
        plusClassLayout.setVisibility(View.VISIBLE);
        classNameTip.setText("接收方");
        receiverHscrollView.setVisibility(View.VISIBLE);

        receiverline.setVisibility(View.VISIBLE);
        classline.setVisibility(View.GONE);

        receiverHscrollView.setSmoothScrollingEnabled(true);
        // The first draw of the labels. onResume calls getReceiver again, and getReceiver
        // unregisters its earlier receiver before registering a new one.
        getReceiver();

        // 防止当列表过长，滚动条滚动不下去的
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the text box, the parent is asked not to intercept, so the
                // box scrolls its own long text. The request is released on ACTION_UP. Returning
                // false lets the edit text still handle the touch itself.
                if (v.getId() == R.id.content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // 允许父布局拦截事件
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });

        // Hides the keyboard before showing the recording popup at the bottom of the root layout.
        voiceBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭输入框键盘
                setSoftInputStatus(content, false);
                voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
            }
        });

        // The album grid shows one tile, as AlbumAdapter.getCount defines.
        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);

        // Plays the current recording and passes voiceShowImage to the player model.
        voiceShowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 播放声音
                mediaPlayerModel.playVoiceByUrl(SchoolSendNoticeActivity.this, voiceUrl, voiceShowImage);
            }
        });

        // Stops playback, deletes the unsent file and clears voiceUrl. After this, sendNotice no
        // longer counts a voice as content.
        voiceShowDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voiceLayout.setVisibility(View.GONE);
                voiceBtnLayout.setVisibility(View.VISIBLE);
                if (mediaPlayerModel != null) {
                    mediaPlayerModel.stopPlaying();
                }

                // 由于没有发送出去则删除此声音文件
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
                voiceUrl = "";
            }
        });
    }

    /**
     * Runs in two phases. It first registers a fresh selection receiver that only stores the
     * broadcast's data, then redraws the labels from the fields as they are now. A selection
     * received later therefore appears only at the next call, which onResume provides.
     */
    private void getReceiver() {
        // 先注销上一次注册的接收器，避免重复注册
        if (selectUserReceiver != null) {
            // Each call creates a new receiver, so the previous one must be unregistered or every
            // broadcast would be handled more than once.
            unregisterReceiver(selectUserReceiver);
        }
        selectUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                selectedReceverIds.clear();
                // Each extra replaces its field. A missing extra yields null, and
                // selectedReceverIds is refilled only when getReceiver next runs.
                officeContacts = (ArrayList<OfficeContact>) intent.getSerializableExtra("selectContactList");
                etohUsers = (ArrayList<EtohUser>) intent.getSerializableExtra("selectUserList");
                graduatedClazzes = (ArrayList<GraduatedClazz>) intent.getSerializableExtra("selectClassList");
                noticeObjectType = intent.getStringExtra("noticeObjectType");
                ownerTypes = intent.getStringExtra("ownerTypes");
                if (officeContacts != null) {
                    officeContacts.size();
                }
            }
        };
        registerReceiver(selectUserReceiver, new IntentFilter(Constants.SCHOOL_SELECT_USER));
        // The strip is cleared first so that labels are not duplicated when this method runs
        // again.
        receiverLayout.removeAllViews();
        if (etohUsers != null && etohUsers.size() > 0) {
            for (EtohUser e : etohUsers) {
                // Users contribute getUserId, while contacts and classes contribute getId. Only
                // the first non-empty list in this order is used.
                if (!selectedReceverIds.contains(e.getUserId())) {
                    selectedReceverIds.add(e.getUserId());
                }
            }
        } else if (officeContacts != null && officeContacts.size() > 0) {
            for (OfficeContact e : officeContacts) {
                if (!selectedReceverIds.contains(e.getId())) {
                    selectedReceverIds.add(e.getId());
                }
            }
        } else if (graduatedClazzes != null && graduatedClazzes.size() > 0) {
            for (GraduatedClazz e : graduatedClazzes) {
                if (!selectedReceverIds.contains(e.getId())) {
                    selectedReceverIds.add(e.getId());
                }
            }
        }
        // Label geometry converted from dp: 79dp wide, a 6dp gap between labels, 6dp horizontal
        // and 5dp vertical padding.
        int labelTextWidth = (int) DisplayUtils.getPxByDp(this, 79);
        int labelMargin = (int) DisplayUtils.getPxByDp(this, 6);
        int labelPadding = (int) DisplayUtils.getPxByDp(this, 6);
        int labelItemmVrticalPadding = (int) DisplayUtils.getPxByDp(this, 5);

        if (!Validators.isEmpty(officeContacts)) {
            for (final OfficeContact officeContact : officeContacts) {
                // Labels are drawn for the first non-empty list among officeContacts, etohUsers
                // and graduatedClazzes. indexOf only decides whether this is the first label,
                // which gets no left margin.
                TextView textView = addLabel(officeContacts.indexOf(officeContact), labelTextWidth, labelMargin, labelPadding, labelItemmVrticalPadding,
                        labelPadding, labelItemmVrticalPadding, officeContact.getName());
                // Tapping a label removes that receiver from the id list, from its source list and
                // from the strip. The listener captures the element through the final loop
                // variable.
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedReceverIds.remove(officeContact.getId());
                        officeContacts.remove(officeContact);
                        receiverLayout.removeView(v);
                    }
                });
                receiverLayout.addView(textView);
            }
        } else if (!Validators.isEmpty(etohUsers)) {
            for (final EtohUser user : etohUsers) {
                TextView textView = addLabel(etohUsers.indexOf(user), labelTextWidth, labelMargin, labelPadding, labelItemmVrticalPadding, labelPadding,
                        labelItemmVrticalPadding, user.getName());
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedReceverIds.remove(user.getUserId());
                        etohUsers.remove(user);
                        receiverLayout.removeView(v);
                    }
                });
                receiverLayout.addView(textView);
            }
        } else if (!Validators.isEmpty(graduatedClazzes)) {
            for (final GraduatedClazz clazz : graduatedClazzes) {
                TextView textView = addLabel(graduatedClazzes.indexOf(clazz), labelTextWidth, labelMargin, labelPadding, labelItemmVrticalPadding,
                        labelPadding, labelItemmVrticalPadding, clazz.getName());
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedReceverIds.remove(clazz.getId());
                        graduatedClazzes.remove(clazz);
                        receiverLayout.removeView(v);
                    }
                });
                receiverLayout.addView(textView);
            }
        }
        // An empty auth map blocks choosing. With no receivers yet, ChooseReceiverActivity opens
        // with the map. Otherwise the chooser matching the previous noticeObjectType reopens and
        // is given the current ids as "sendUserList".
        plusClassLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (authMap.getMap() != null && authMap.getMap().size() == 0) {
                    ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "联系管理员开通权限");
                } else {
                    if (Validators.isEmpty(selectedReceverIds)) {
                        Intent intent = new Intent(SchoolSendNoticeActivity.this, ChooseReceiverActivity.class);
                        intent.putExtra("map", authMap);
                        startActivityForResult(intent, REQUEST_CHOOSE_RECEIVER);
                    } else {
                        Intent intent2 = new Intent();
                        // The DEPT branch starts address-book navigation at the first school
                        // contact of the logged-in user. It passes the current ids both as
                        // "selectedIds" and as "initIds", along with the chosen users.
                        if (noticeObjectType.equals(NoticeAuthEnum.COMMON.getValue())) {
                            intent2.setClass(SchoolSendNoticeActivity.this, CommonActivity.class);
                        } else if (noticeObjectType.equals(NoticeAuthEnum.DEPT.getValue())) {
                            SchoolContactElement user = (SchoolContactElement) getLoginedUser().getSchoolContactList().get(0);
                            intent2.setClass(SchoolSendNoticeActivity.this, AddressBookSchoolActivity.class);
                            intent2.putExtra("deptName", user.getViewName());
                            intent2.putExtra("schoolId", user.getSchoolId());
                            intent2.putExtra("deptId", user.getDeptId());
                            intent2.putExtra("isFirst", true);
                            intent2.putExtra("isDeptGo", true);
                            intent2.putExtra("isAdd", true);
                            intent2.putStringArrayListExtra("selectedIds", selectedReceverIds);
                            intent2.putStringArrayListExtra("initIds", selectedReceverIds);
                            intent2.putExtra("selectedUserList", etohUsers);
                        } else if (noticeObjectType.equals(NoticeAuthEnum.CLASS.getValue())) {
                            intent2.setClass(SchoolSendNoticeActivity.this, ClassActivity.class);
                            intent2.putExtra("sendUserType", ownerTypes);
                        } else if (noticeObjectType.equals(NoticeAuthEnum.DEFINE.getValue())) {
                            intent2.setClass(SchoolSendNoticeActivity.this, CustomActivity.class);
                        }
                        intent2.putStringArrayListExtra("sendUserList", selectedReceverIds);
                        startActivity(intent2);

                    }
                }
            }
        });
    }

    /**
     * Builds one fixed-width, single-line, centred label with white text. The first label (index
     * 0) gets no left margin so the strip starts flush. Text whose StringUtil.getRealLength
     * exceeds 8 is shortened by StringUtil.cutOut to 12 with "..." appended. The background is
     * yellow for the DEPT type and green for every other type.
     */
    private TextView addLabel(int viewIndex, int labelTextWidth, int labelMargin, int labelPaddingStart, int labelPaddingTop, int labelPaddingEnd,
            int labelPaddingBottom, String labelText) {
        TextView mLayout = new TextView(SchoolSendNoticeActivity.this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(labelTextWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (viewIndex == 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(labelMargin, 0, 0, 0);
        }
        mLayout.setLayoutParams(layoutParams);

        mLayout.setPadding(labelPaddingStart, labelPaddingTop, labelPaddingEnd, labelPaddingBottom);

        if (StringUtil.getRealLength(labelText) > 8) {
            labelText = StringUtil.cutOut(labelText, 12, "...");
        }
        mLayout.setText(labelText);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setSingleLine(true);
        mLayout.setEllipsize(TextUtils.TruncateAt.END);
        mLayout.setTextColor(Color.WHITE);
        if (noticeObjectType.equals(NoticeAuthEnum.DEPT.getValue())) {
            mLayout.setBackgroundResource(R.drawable.receiver_yellow);
        } else {
            mLayout.setBackgroundResource(R.drawable.receiver_green);
        }
        return mLayout;
    }

    /**
     * Checks run in order, and each failure shows a toast, re-enables send and returns. First,
     * text, pictures and voice must not all be empty; any one of them is enough. Then come the
     * length limit on the text, network availability, at least one receiver, and a schedule that
     * lies in the future. Only after all checks pass does sending continue.
     */
    private void sendNotice() {
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }

        String contentStr = content.getEditableText().toString().trim();

        if (Validators.isEmpty(contentStr) && Validators.isEmpty(selectedImageUrlList) && Validators.isEmpty(voiceUrl)) {
            showToastShort("请填写通知内容");
            // 按钮可点击
            rightBtn.setEnabled(true);
            return;
        }
        // The limit is 2000 as measured by StringUtil.getRealLength; the toast states it in
        // Chinese characters.
        if (StringUtil.getRealLength(contentStr) > 2000) {
            showToastShort("文字内容不能超过1000个汉字");
            // 按钮可点击
            rightBtn.setEnabled(true);
            return;
        }

        if (!ContextUtils.hasNetwork(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            // 按钮可点击
            rightBtn.setEnabled(true);
            return;
        }

        if (Validators.isEmpty(selectedReceverIds)) {
            showToastShort("请先选择发送对象");
            // 按钮可点击
            rightBtn.setEnabled(true);
            return;
        }

        // The schedule is checked only when a time has been picked and the label is not the
        // send-now text. A stale timeString left after switching back to "send now" is therefore
        // ignored.
        if (!Validators.isEmpty(timeString)) {

            if (!"立即发送".equals(chooseTimer.getText().toString().trim())) {

                // Both values are 12-digit yyyyMMddHHmm numbers, so their numeric order is their
                // chronological order, and such integers fit exactly in a double. A time picked in
                // the current minute gives equal values, and the <= test rejects it, so the
                // schedule must be at least one minute ahead.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                String date = format.format(new Date(System.currentTimeMillis()));

                double timeStr = Double.parseDouble(timeString.trim());
                double dateStr = Double.parseDouble(date.trim());
                if (timeStr <= dateStr) {
                    showToastShort("定时发送时间不能早于当前时间");
                    // 按钮可点击
                    rightBtn.setEnabled(true);
                    return;
                }
            }
        }

        // Text goes through the server-side forbidden-word check first. A picture- or voice-only
        // notice skips it and uploadNotice runs right here on the UI thread.
        if (!Validators.isEmpty(contentStr)) {
            checkForbiddenWords(contentStr);
        } else {
            uploadNotice();
        }

    }

    /**
     * The HTTP check runs on a named worker thread. On success uploadNotice runs on that same
     * thread and the button stays disabled while the result broadcasts are awaited. On rejection
     * or any other failure a toast is shown and the handler re-enables send on the main thread.
     */
    private void checkForbiddenWords(final String words) {
        Thread sendThread = new Thread() {

            @Override
            public void run() {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(SchoolSendNoticeActivity.this, getLoginedUser(), words);
                if (results.isSuccess()) {

                    uploadNotice();

                } else if (results.isForbidden()) {
                    ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "文字中含有敏感词，不能发送");

                    handler.sendEmptyMessage(0);

                } else {
                    ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, results.getMessage());
                    handler.sendEmptyMessage(0);

                }
            }
        };
        sendThread.setName("classSendNotice");
        sendThread.start();
    }

    /**
     * Builds the notice from the logged-in user, the checkbox flags, the schedule, the receivers
     * and the media, then starts SchoolNoticeService with the notice and the user as extras. The
     * broadcasts registered in onCreate handle what follows.
     */
    private void uploadNotice() {
        // The SMS flag is 2 only when the notice is urgent and the user's SMS flag is 1; otherwise
        // it stays 0.
        int isUrgent2Sms = 0;
        if (isClicked == 1 && getLoginedUser().getSmsEnable() == 1) {
            isUrgent2Sms = 2;
        }
        SchoolNotice notice = new SchoolNotice();
        notice.setId(UUIDUtils.createId());
        notice.setSchoolId(getLoginedUser().getSchoolId());
        notice.setSchoolName(getLoginedUser().getSchoolName());
        notice.setSender(getLoginedUser().getNickName());
        notice.setUserId(getLoginedUser().getUserId());
        notice.setOwnerUserId(getLoginedUser().getUserId());
        // 设置是否紧急通知
        notice.setIsUrgent(isClicked);
        // 设置是否显示发送人
        notice.setIsShowSender(isSenderClicked);
        // 设置是否短信
        notice.setShowSendSms(isUrgent2Sms);
        // 设置是否立即发送
        if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
            notice.setSendType(0);
            notice.setSendTime(new Date().getTime());
            notice.setType(2);
        } else {
            notice.setSendType(1);
            notice.setSendTime(timeLong);
            notice.setType(1);
        }
        // Receiver ids are comma-joined, for example two ids become "id1,id2". noticeObjectType
        // must be a numeric string for Integer.valueOf.
        notice.setReceiverObjets(StringUtils.join(selectedReceverIds.iterator(), ","));
        notice.setOwnerTypes(ownerTypes);
        notice.setNoticeObjectType(Integer.valueOf(noticeObjectType));
        notice.setContent(content.getEditableText().toString().trim());

        if (!Validators.isEmpty(selectedImageUrlList)) {
            notice.setPicUrl(StringUtils.join(selectedImageUrlList.iterator(), ","));
        }

        notice.setSoundUrl(voiceUrl);
        notice.setCreationTime(new Date().getTime());
        // Converted from milliseconds to whole seconds with truncation: 2500 ms is sent as 2.
        notice.setTimeLength(timeLength / 1000);

        Intent intent = new Intent(this, SchoolNoticeService.class);
        intent.putExtra("share", notice);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);
    }

    /**
     * 初始化定时器的弹出框
     */
    private void initPopupWindow() {

        // Labels and pops are matched by index: 0 is "send now" and 1 is the scheduled send.
        String btnTxtArr[] = new String[] { "立即发送", "定时发送" };

        List<PopupWindowUtils.OnPopupItemClick> pops = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        PopupWindowUtils.OnPopupItemClick cur = null;

        cur = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Chooses immediate sending. The trailing space is harmless because every
                // comparison trims the label.
                chooseTimer.setText("立即发送 ");
                timerDialog.dismiss();
            }
        };
        pops.add(cur);

        cur = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // The chooser is left open while the date and time pickers run.
                pickDate();
            }
        };
        pops.add(cur);

        timerDialog = PopupWindowUtils.show(this, btnTxtArr, pops, "", null, true);

    }

    /**
     * 日期选择的dialog
     */

    public void pickDate() {
        // Opens a date picker limited to the period from now to two months ahead. "完成" replaces
        // the positive button, so the null date listener is never needed. After a date is
        // confirmed, a 24-hour time picker opens at the current hour and minute. Earlier times
        // today can still be picked here; sendNotice rejects them.
        Calendar cal = Calendar.getInstance();
        final DatePickerDialog mDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, null, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(new Date());
        maxCalendar.add(Calendar.MONTH, 2);

        mDialog.getDatePicker().setMaxDate(DateUtils.dateToLong(maxCalendar.getTime()));
        mDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                year = datePicker.getYear();
                // DatePicker months are 0-based, so one is added before padding: index 0 becomes
                // "01" and index 11 becomes "12". Days below 10 also gain a leading zero.
                if (datePicker.getMonth() + 1 < 10) {
                    month = "0" + (datePicker.getMonth() + 1);
                } else {
                    month = (datePicker.getMonth() + 1) + "";
                }
                if ((datePicker).getDayOfMonth() < 10) {
                    day = "0" + (datePicker).getDayOfMonth();
                } else {
                    day = (datePicker).getDayOfMonth() + "";
                }
                new TimePickerDialog(SchoolSendNoticeActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour and minute are padded the same way, so 9:05 becomes "09" and "05".
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        } else {
                            hour = hourOfDay + "";
                        }
                        if (minute < 10) {
                            SchoolSendNoticeActivity.this.minute = "0" + minute;
                        } else {
                            SchoolSendNoticeActivity.this.minute = minute + "";
                        }
                        // With month "03", day "07", hour "09" and minute "05", the string ends in
                        // "03070905" after the four-digit year. This is the value sendNotice
                        // compares with the clock.
                        timeString = year + month + day + hour + SchoolSendNoticeActivity.this.minute;
                        LogUtils.debug("zhangsan", "timeString:" + timeString);

                        chooseTimer.setText(year + "-" + month + "-" + day + " " + hour + ":" + SchoolSendNoticeActivity.this.minute);
                        // The same parts formatted as yyyy-MM-dd HH:mm are shown on the label and
                        // parsed into the epoch milliseconds sent for a scheduled notice.
                        timeLong = DateUtils.stringToLong(year + "-" + month + "-" + day + " " + hour + ":" + SchoolSendNoticeActivity.this.minute,
                                "yyyy-MM-dd HH:mm");
                        LogUtils.debug("zhangsan", DateUtils.longToString(timeLong, "yyyy-MM-dd HH:mm"));
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
            }
        });
        mDialog.show();
    }

    /**
     * Cancelled results are ignored. Code 2 is the camera, launched by takePhoto; code 1 is the
     * multi-picture album picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (2 == requestCode) {
            // The camera branch reads the captured photo's path from the "take.pic.temp.url"
            // preference. It compresses the photo into a new UUID-named file and adds that path
            // only when compression returns non-null.
            String cameraPicUrl = getPreferenceModel().getString("take.pic.temp.url", null);
            if (Validators.isEmpty(cameraPicUrl)) {
                LogUtils.error("error.out", "拍照返回的结果result是null");
                return;
            }

            try {
                String fileName = com.selmelia.weike.android.util.FileUtils.getImageFileName(SchoolSendNoticeActivity.this, UUIDUtils.createId());
                if (ImageUtils.compressImage(SchoolSendNoticeActivity.this, cameraPicUrl, fileName) != null) {
                    selectedImageUrlList.add(fileName);
                } else {
                    showToastShort("图片处理失败，请重新尝试");
                }
                albumAdapter.notifyDataSetChanged();
            } catch (Throwable t) {
                LogUtils.error("error.out", t.getMessage(), t);
                showToastShort("图片处理失败，请重新尝试");
            }

        } else if (1 == requestCode) {

            // Album pictures are compressed on a worker thread while a progress dialog shows.
            // Additions to selectedImageUrlList and adapter refreshes are posted through the
            // handler, so the list is changed only on the main thread.
            final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
            newProgressDialog.show();

            Thread sendThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        List<ImageItem> list = TempAlbumResource.getAllImageItemAndSortAndClear();
                        Iterator<ImageItem> sel = list.iterator();
                        // 用Iterator循环，以便在循环中删除
                        while (sel.hasNext()) {
                            ImageItem imageItem = sel.next();
                            final String fileName = com.selmelia.weike.android.util.FileUtils.getImageFileName(SchoolSendNoticeActivity.this,
                                    UUIDUtils.createId());
                            String file = ImageUtils.compressImage(SchoolSendNoticeActivity.this, imageItem.imagePath, fileName);
                            // 压缩失败后
                            if (file != null) {
                                // fileName is final so the posted runnable can add it later on the
                                // main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectedImageUrlList.add(fileName);
                                    }
                                });
                            } else {
                                sel.remove();
                                ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "图片地址[" + imageItem.imagePath + "]选择失败");
                            }

                            // The grid refreshes after each picture, whether it succeeded or not.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    albumAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable t) {
                        LogUtils.error("error.out", t.getMessage(), t);
                        ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "图片处理失败，请重新尝试");
                    } finally {
                        // finally ensures the progress dialog closes even if a compression throws.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                newProgressDialog.dismiss();
                            }
                        });
                    }
                }
            });
            sendThread.setName("classSendPic");
            sendThread.start();
        }
    }

    /**
     * Request code 2 matches the camera branch of onActivityResult.
     */
    private void takePhoto() {
        ImageContextUtils.getImageFromCamera(SchoolSendNoticeActivity.this, 2);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Releases the player and unregisters all three receivers. selectUserReceiver is the one
     * registered by the most recent getReceiver call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        if (sendSuccessReceiver != null) {
            unregisterReceiver(sendSuccessReceiver);
        }
        if (sendFailedReceiver != null) {
            unregisterReceiver(sendFailedReceiver);
        }
        if (selectUserReceiver != null) {
            unregisterReceiver(selectUserReceiver);
        }
    }

    /**
     * Shows one tile. With no picture it is an add tile that opens the picture-source chooser;
     * with one picture it shows a thumbnail that can be viewed or deleted.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder vh;
            if (view == null) {
                view = LayoutInflater.from(SchoolSendNoticeActivity.this).inflate(R.layout.listview_share_item3, null);
                vh = new ViewHolder();
                vh.albumItemLayout = (RelativeLayout) view.findViewById(R.id.album_item_Layout);
                vh.image = (ImageView) view.findViewById(R.id.album_item_photo);
                vh.deleteLayout = (RelativeLayout) view.findViewById(R.id.album_item_delete_layout);
                vh.delete = (ImageButton) view.findViewById(R.id.album_item_delete);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // Sizes are applied on every bind, including for recycled views, so each tile keeps
            // the sizes from onCreate.
            android.widget.RelativeLayout.LayoutParams itemLayout = new android.widget.RelativeLayout.LayoutParams(px160, px160);

            vh.albumItemLayout.setLayoutParams(itemLayout);

            android.widget.RelativeLayout.LayoutParams imageParams = (android.widget.RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            imageParams.width = px150;
            imageParams.height = px150;
            vh.image.setLayoutParams(imageParams);

            android.widget.RelativeLayout.LayoutParams deleteParams = (android.widget.RelativeLayout.LayoutParams) vh.delete.getLayoutParams();

            deleteParams.width = px30;
            deleteParams.height = px30;

            vh.delete.setLayoutParams(deleteParams);

            int num = selectedImageUrlList.size();
            int maxNum = 1;
            // With maxNum 1, this branch is taken only for an empty list at position 0.
            if (num < maxNum && position == num) {
                if (num == 0) {
                    albumDisplayView.setNumColumns(1);
                    vh.deleteLayout.setVisibility(View.GONE);
                    // A recycled view may still show an earlier picture, so the drawable is
                    // cleared before the add-picture background is set.
                    vh.image.setImageDrawable(null);

                    vh.image.setBackgroundResource(R.drawable.btn_add_picture);
                    vh.image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 关闭输入框键盘
                            setSoftInputStatus(content, false);
                            String label = "";
                            // The first action is the camera and the second is the album. Both
                            // require read access to external storage.
                            dialog = initPicSelectPopupWindow(label, new NoDoubleClickListener() {

                                @Override
                                public void onNoDoubleClick(View v) {
                                    // 确定动态权限生效
                                    if (!PermissionManager.checkReadExternalPermission(SchoolSendNoticeActivity.this)) {
                                        ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "没有文件读写权限，无法正常使用拍照");
                                    } else {
                                        boolean checkPermission = PermissionManager.checkPermission(SchoolSendNoticeActivity.this,
                                                "android.permission.CAMERA");
                                        // 解决相机权限
                                        if (cameraClick || checkPermission) {
                                            if (!cameraClick) {
                                                cameraClick = true;
                                            }
                                            if (!checkPermission) {
                                                ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "没有相机权限，无法正常使用拍照");
                                            } else {
                                                // 拍照
                                                takePhoto();
                                            }
                                        } else {
                                            PermissionManager.cameraPermission(SchoolSendNoticeActivity.this,
                                                    new CheckRequestPermissionsListener() {

                                                        @Override
                                                        public void onAllPermissionOk(String[] allPerUsessionnNeed, String[] allPermissionGet) {
                                                            takePhoto();
                                                        }

                                                        @Override
                                                        public void onPermissionDenied(String[] deniedPermissions) {
                                                            ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "没有相机权限，无法正常使用拍照");
                                                        }
                                                    });
                                            // 将点击状态修改成true，这样就会去检验权限
                                            cameraClick = true;
                                        }
                                    }
                                }
                            }, new NoDoubleClickListener() {

                                @Override
                                public void onNoDoubleClick(View v) {
                                    if (!PermissionManager.checkReadExternalPermission(SchoolSendNoticeActivity.this)) {
                                        ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "没有文件读写权限，无法正常使用相册");
                                    } else {
                                        // Request code 1 matches the album branch of
                                        // onActivityResult.
                                        ImageContextUtils.getMediaStoreImageForMulti(SchoolSendNoticeActivity.this, 1, 1);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            } else {

                albumDisplayView.setNumColumns(1);

                // position is always 0 here, because getCount never exceeds 1.
                final String file = selectedImageUrlList.get(position);
                // Opens the full-size viewer with every selected path and the tapped index.
                vh.image.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        // 查看大图
                        String[] arrays = selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]);
                        Intent intent = new Intent();
                        intent.setClass(SchoolSendNoticeActivity.this, ViewImageActivity.class);
                        intent.putExtra("image_urls", arrays);
                        intent.putExtra("image_index", position);

                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });

                LocalImageLoaderFace.display80ForDegree(SchoolSendNoticeActivity.this, vh.image, file, file);
                vh.deleteLayout.setVisibility(View.VISIBLE);
                vh.delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the picture and refreshes. getCount stays 1, so the tile turns
                        // back into the add tile.
                        selectedImageUrlList.remove(position);
                        AlbumAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        /**
         * Adds an add tile while fewer than maxNum pictures exist, and caps the count at maxNum: 0
         * pictures gives 1 and 1 picture gives 1.
         */
        @Override
        public int getCount() {
            int num = selectedImageUrlList.size();
            int maxNum = 1;
            if (num < maxNum) {
                num = num + 1;
            } else {
                num = maxNum;
            }
            return num;
        }

        /**
         * Caches the views found in a tile so recycled views skip the findViewById lookups.
         */
        class ViewHolder {
            RelativeLayout albumItemLayout;
            ImageView image;
            RelativeLayout deleteLayout;
            ImageButton delete;
        }
    }

}
