/*
 * Composes a class notice, or shares a document, with one or more groups. In notice mode the user
 * can add text, images from a grid that offers at most nine, one voice recording, an immediate or
 * scheduled send time and, for some users, an urgent flag. In document mode, chosen when a
 * MyDocument arrives in the intent, the image grid, timer and urgent option are hidden and a
 * document card is shown instead. Pressing send disables the button, runs local checks, runs a
 * forbidden-words query on a worker thread when there is text, then builds a GroupShare and hands
 * it to NewShareService. Broadcast receivers finish the screen on success or re-enable the button
 * on failure. The voice path, its duration and the image list survive recreation through the
 * saved-instance bundle.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.GroupChooseActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.activity.viewimage.ViewImageActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.util.BaseActivityUtils;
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

/**
 * 发布通知Acitivty
 */
public class ClassSendNoticeActivity extends BaseTitle2Activity {

    /**
     * Request code for GroupChooseActivity. onActivityResult checks it alongside the literal codes
     * 2 (camera, from takePhoto) and 1 (multi-image album, from the add cell).
     */
    public static final int REQUEST_CHOOSE_CLASS = 1423;
    /**
     * Extra key used to read the initial group from the launching intent, to pass the current ids
     * to the chooser and to read its result. After multi-selection the value can hold several ids
     * separated by commas.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";

    @InjectView(R.id.content)
    private EmotionEditText content;

    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;

    @InjectView(R.id.chooseTimer)
    private TextView chooseTimer;
    /**
     * Set by pickDate's dialogs. The year stays a number, while month, day, hour and minute are
     * two-digit strings, so they can be concatenated into timeString and into the text shown on
     * chooseTimer.
     */
    private int year;
    /**
     * Recording length reported by the recorder and cast to int. It is restored from the saved
     * bundle and divided by 1000 when copied into the share.
     */
    private int timeLength;
    //中间结果变量
    private String month;
    private String day;
    private String hour;
    private String minute;
    /**
     * 时间戳
     */
    private long timeLong;

    @InjectView(R.id.timer_layout)
    private RelativeLayout timerLayout;

    private String timeString; //格式化之后的字符串

    @InjectView(R.id.plusClassLayout)
    private ImageView plusClassLayout;

    @InjectView(R.id.className)
    private TextView className;

    @InjectView(R.id.layout)
    private LinearLayout layout;

    /**
     * Bottom popup holding the record button. It is built in initPopWindow and opened from
     * voiceBtnLayout.
     */
    private PopupWindow voicePopupWindow;
    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;
    /**
     * Dialog listing "立即发送" and "定时发送". It is built by initPopupWindow before initWidgits attaches
     * the chooseTimer listener that shows it.
     */
    private Dialog timerDialog;
    /**
     * Picture-source dialog created by the grid's add cell. takePhoto dismisses it after launching
     * the camera.
     */
    private Dialog dialog;
    private VoiceRecorderModel voiceRecorderModel;

    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;

    @InjectView(R.id.urgent_notice_layout)
    private RelativeLayout urgentNoticeLayout;
    @InjectView(R.id.urgentNotice_checkbox)
    private CheckBox urgentCheckbox;
    @InjectView(R.id.documentArea)
    private RelativeLayout documentArea;
    @InjectView(R.id.documentIcon)
    private ImageView documentIcon;
    @InjectView(R.id.documentName)
    private TextView documentName;
    @InjectView(R.id.documentSize)
    private TextView documentSize;

    private AlbumAdapter albumAdapter;

    /**
     * Pixel sizes computed with DisplayUtils.getRealPx in onCreate: 160 for each grid cell, 150
     * for the photo inside it and 30 for the delete button.
     */
    private int px30;
    private int px150;
    private int px160;

    //已选图片
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();
    //录音相关参数
    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;
    @InjectView(R.id.voiceShowLayout)
    private LinearLayout voiceShowLayout;
    @InjectView(R.id.voiceShowDelete)
    private ImageButton voiceShowDelete;
    @InjectView(R.id.voiceShowImage)
    private ImageButton voiceShowImage;
    @InjectView(R.id.voiceShowText)
    private TextView voiceShowText;
    @InjectView(R.id.voiceBtnLayout)
    private RelativeLayout voiceBtnLayout;
    /**
     * Path of the current recording. When a new recording finishes, the old file is deleted and
     * this value is replaced; deleting the recording clears it. Whether it is empty at start
     * decides between the preview and the record button.
     */
    private String voiceUrl;
    private MediaPlayerModel mediaPlayerModel;

    /**
     * Document read from the "share.document" extra. When non-null the screen runs in
     * document-share mode, which changes branches in initWidgits, uploadNotice and the success
     * receiver.
     */
    private MyDocument doc;

    /**
     * 判断用户是不是点击了相机，并拒绝了权限。然后再次点击相机的时候，不会在去判断系统权限，从而出现很多重复权限框。
     */
    private boolean cameraClick = false;

    /**
     * Target group ids. sendNotice refuses to send while this is empty, and uploadNotice creates
     * one share id per comma-separated entry.
     */
    private String groupId;
    private String groupName;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver sendSuccessReceiver;
    private BroadcastReceiver sendFailedReceiver;

    @Override
    protected TitleBarWraper initTitle() {
        // The left button closes the screen and deletes any recorded voice file. The right button
        // starts the send flow.
        return new TitleBarWraper("写通知", new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
            }
        }, "发送", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Send stays disabled until a check fails, the forbidden-word query rejects the
                // text, or the failure broadcast arrives. This blocks a second submission while
                // one is being processed.
                rightBtn.setEnabled(false);
                setSoftInputStatus(content, false);
                sendNotice();
            }
        });
    }

    // 页面被回收后恢复录音和已选图片
    private void loadIfdestroy(Bundle savedInstanceState) {
        // Keys must match those written in saveIfdestroy. Restored images are appended to
        // selectedImageUrlList, which starts empty.
        if (savedInstanceState != null) {
            timeLength = savedInstanceState.getInt("timeLength");
            voiceUrl = savedInstanceState.getString("voiceUrl");
            ArrayList<String> imageUrls = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if (!Validators.isEmpty(imageUrls)) {
                selectedImageUrlList.addAll(imageUrls);
            }
        }
    }

    private void saveIfdestroy(Bundle outState) {
        // The recording and compressed images are files on disk, so only their paths and the
        // duration are saved.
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
        // Restoring must happen before the voice-section branch below, which reads voiceUrl and
        // timeLength.
        loadIfdestroy(savedInstanceState);
        setContentView(R.layout.class_send_notice);

        mediaPlayerModel = new MediaPlayerModel(ClassSendNoticeActivity.this, 1);
        // 检测读写权限
        PermissionManager.readExternalPermission(ClassSendNoticeActivity.this, null);

        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        groupName = intent.getStringExtra(GROUP_NAME);
        // A null document means notice mode.
        doc = (MyDocument)intent.getSerializableExtra("share.document");

        // If a recording survived recreation, its preview and duration are shown in place of the
        // record button.
        if (!Validators.isEmpty(voiceUrl)) {
            voiceBtnLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceShowText.setText(getStringTimeSecond(timeLength));
        } else {
            voiceBtnLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
        }

        px30 = DisplayUtils.getRealPx(30);
        px150 = DisplayUtils.getRealPx(150);
        px160 = DisplayUtils.getRealPx(160);

        // Success closes the screen only in notice mode. In document mode uploadNotice has already
        // called ActivityManager.backToActivity.
        registerReceiver(sendSuccessReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent data) {
                if (doc == null) {
                    ClassSendNoticeActivity.this.setResult(RESULT_OK);
                    ClassSendNoticeActivity.this.finish();
                }
            }
        }, new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_SUCCESS));

        registerReceiver(sendFailedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent data) {
                // Lets the user retry after the service reports failure.
                rightBtn.setEnabled(true);
            }
        }, new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_FAILED));

        // Both popups are built before initWidgits, whose listeners show voicePopupWindow and
        // timerDialog.
        initPopWindow();
        initPopupWindow();
        initWidgits();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing recording when the screen leaves the foreground.
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }
    }

    private void initPopWindow() {
        RelativeLayout parent = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);
        voicePopupWindow = new PopupWindow(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        Button mPopVoiceBtn = (Button)parent.findViewById(R.id.voiceBtn);
        voiceRecorderModel = new VoiceRecorderModel(this, sendNoticeRoot, mPopVoiceBtn);
        // checkPermission requests microphone permission. It only reacts to denial, with a toast;
        // the granted callback does nothing here.
        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnPermissionListener() {

            @Override
            public void checkPermission() {
                PermissionManager.recordPermission(ClassSendNoticeActivity.this, new CheckRequestPermissionsListener() {

                    @Override
                    public void onAllPermissionOk(String[] allRequestPermissions, String[] needCheckPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(String[] refusePermissions) {
                        ToastUtils.displayTextShort(ClassSendNoticeActivity.this, "没有麦克风权限，无法正常使用录音");
                    }
                });
            }
        }, new VoiceRecorderModel.OnRecordFinishedListener() {

            @Override
            public void onSuccess(String voiceUrl, long timeLong, String voiceName) {
                // 录音完成，替换之前的录音
                FileUtils.deleteFileOrDirectoryQuietly(ClassSendNoticeActivity.this.voiceUrl);
                // The previous file is deleted first, so a replaced recording does not stay on
                // disk. The stored value is the name that getVoiceFileName derives from the
                // recorder's path.
                ClassSendNoticeActivity.this.voiceUrl = com.selmelia.weike.android.util.FileUtils.getVoiceFileName(voiceUrl);
                timeLength = (int)timeLong;
                voiceLayout.setVisibility(View.VISIBLE);
                voiceBtnLayout.setVisibility(View.GONE);
                voiceShowText.setText(getStringTimeSecond(timeLength));
                setSoftInputStatus(content, false);
                voicePopupWindow.dismiss();
            }
        });

        voicePopupWindow.setOutsideTouchable(true);
        voicePopupWindow.setTouchable(true);
        // A transparent background drawable lets setOutsideTouchable close the popup on taps
        // outside it.
        ColorDrawable cd = new ColorDrawable(0x0);
        voicePopupWindow.setBackgroundDrawable(cd);
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // Tapping the popup's own root, outside the button, also closes it.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });
    }

    private void initWidgits() {
        // Notice mode: the image grid, the view named layout and the timer row are shown, the
        // urgent option appears conditionally, and the document card is hidden.
        if (doc == null) {
            title.setText("写通知");
            albumDisplayView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            documentArea.setVisibility(View.GONE);
            // The urgent option is shown only when the logged-in user's SMS setting equals 1.
            if (getLoginedUser().getSmsEnable() == 1) {
                // The hint dialog appears while the stored "urgentIsFirst" value is false.
                // Pressing its button stores true, so the hint is not shown again.
                boolean isFirstUsed = getNoticeDB().getBooleanValue("urgentIsFirst");
                if (!isFirstUsed) {
                    CommonDialogUtils.show(ClassSendNoticeActivity.this,
                        "你可以打开紧急通知功能\n1小时后自动给未读用户发送短信", null, null, null, null,
                        null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {

                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getNoticeDB().setBooleanValue("urgentIsFirst", true);
                            }
                        });
                }
                urgentNoticeLayout.setVisibility(View.VISIBLE);
            } else {
                urgentNoticeLayout.setVisibility(View.GONE);
            }
            timerLayout.setVisibility(View.VISIBLE);
            chooseTimer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // timerDialog is created by initPopupWindow, which onCreate runs first. The
                    // null check only guards against its absence.
                    if (timerDialog != null) {
                        timerDialog.show();
                    }
                }
            });

        } else {
            // Document mode: the card is filled with the icon for the file type, plus the
            // document's name and size.
            title.setText("文档分享");
            urgentNoticeLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
            albumDisplayView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            documentArea.setVisibility(View.VISIBLE);
            documentIcon.setImageResource(DocumentTypeEnums.getTypeImage(doc.getFileType()));
            documentName.setText(doc.getFileName());
            documentSize.setText(doc.getFileSize());

        }
        // The label text comes from BaseActivityUtils.splitClassName applied to the group name,
        // which may list several groups.
        className.setText(BaseActivityUtils.splitClassName(groupName));
        classLayout.setVisibility(View.VISIBLE);
        plusClassLayout.setVisibility(View.VISIBLE);

        // isMulSel lets the chooser return several groups. The current ids are passed along with
        // the request.
        plusClassLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassSendNoticeActivity.this, GroupChooseActivity.class);
                intent.putExtra(GROUP_ID, groupId);
                intent.putExtra("isMulSel", true);
                startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
            }
        });

        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the text box, the parent is told not to intercept touches,
                // so the box can scroll its own text; ACTION_UP allows interception again.
                // Returning false keeps the normal EditText handling.
                if (v.getId() == R.id.content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                return false;
            }

        });

        voiceBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出语音录制窗口
                setSoftInputStatus(content, false);
                // The keyboard is hidden first, and then the popup is anchored to the bottom of
                // the root layout.
                voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
            }
        });
        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);
        voiceShowLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the current recording. voiceShowImage is handed to the player model along
                // with the path.
                mediaPlayerModel.playVoiceByUrl(ClassSendNoticeActivity.this, voiceUrl, voiceShowImage);
            }
        });

        voiceShowDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting restores the record button, stops playback, removes the file and clears
                // the path, so sendNotice and uploadNotice no longer see a recording.
                voiceLayout.setVisibility(View.GONE);
                voiceBtnLayout.setVisibility(View.VISIBLE);
                if (mediaPlayerModel != null) {
                    mediaPlayerModel.stopPlaying();
                }
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
                voiceUrl = "";
            }
        });
    }

    /**
     * Each failing check shows a toast, re-enables send and returns. The order is: stop playback,
     * network, group, something to send, text length, scheduled time. Text then goes through the
     * forbidden-word check, while empty text goes straight to uploadNotice.
     */
    private void sendNotice() {
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }

        if (!ContextUtils.hasNetwork(ClassSendNoticeActivity.this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
            return;
        }

        if (Validators.isEmpty(groupId)) {
            showToastShort("请先加入班级");
            rightBtn.setEnabled(true);
            return;
        }

        String contentStr = content.getEditableText().toString().trim();

        // Any one of text, images, voice or a document is enough. Sending is blocked only when all
        // four are empty.
        if (Validators.isEmpty(contentStr) && Validators.isEmpty(selectedImageUrlList)
            && Validators.isEmpty(voiceUrl) && doc == null) {
            showToastShort("请填写通知内容");
            rightBtn.setEnabled(true);
            return;
        }

        // The limit is 2000 in StringUtil.getRealLength units, which the message presents as 1000
        // Chinese characters.
        if (StringUtil.getRealLength(contentStr) > 1000 * 2) {
            showToastShort("文字内容不能超过1000个汉字");
            rightBtn.setEnabled(true);
            return;
        }

        // Applies only to a scheduled notice: no document, a timeString set by pickDate, and
        // chooseTimer text other than "立即发送" after trimming. The popup writes that label with a
        // trailing space, and the trim makes it match.
        if (doc == null && !Validators.isEmpty(timeString)
            && !"立即发送".equals(chooseTimer.getText().toString().trim())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            String nowDate = sdf.format(new java.util.Date(System.currentTimeMillis()));
            // Both strings are fixed-width yyyyMMddHHmm digits, so numeric order matches time
            // order. For example, choosing 09:05 when it is 09:05 on the same day gives equal
            // numbers and is rejected; only a strictly later minute passes.
            if (Double.parseDouble(timeString.trim()) <= Double.parseDouble(nowDate.trim())) {
                showToastShort("定时发送时间不能早于当前时间");
                rightBtn.setEnabled(true);
                return;
            }
        }

        if (!Validators.isEmpty(contentStr)) {
            checkForbiddenWords(contentStr);
        } else {
            uploadNotice();
        }
    }

    /**
     * A no-argument Handler binds to the thread that creates it, which here is the activity's main
     * thread. Every message re-enables send, whatever its what value. The image worker thread also
     * posts Runnables through this same handler.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        }
    };

    /**
     * The query runs on a named worker thread instead of the UI thread. On success, uploadNotice
     * runs on that worker thread. On a forbidden result or any other failure, the toast goes
     * through displayTextShort2Ui and an empty message re-enables send.
     */
    private void checkForbiddenWords(final String contentStr) {
        Thread requestThread = new Thread() {

            @Override
            public void run() {
                Results result = ForbiddenWordsHttpUtils.queryForbiddenWords(ClassSendNoticeActivity.this,
                    getLoginedUser(), contentStr);
                if (result.isSuccess()) {
                    uploadNotice();
                } else if (result.isForbidden()) {
                    ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "文字中含有敏感词，不能发送");
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, result.getMessage());
                    handler.sendEmptyMessage(0);
                }
            }
        };
        requestThread.setName("classSendNotice");
        requestThread.start();
    }

    /**
     * 上传消息
     * 
     */
    private void uploadNotice() {
        // One id is generated per group. For example, groupId "a,b,c" splits into three tokens and
        // yields three UUIDs joined by commas, in group order. The commons-lang split skips empty
        // tokens, so "a,,b" counts as two.
        String[] groups = org.apache.commons.lang.StringUtils.split(groupId, ",");
        StringBuilder ids = new StringBuilder();
        int len = groups.length;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                ids.append(UUIDUtils.createId());
            } else {
                ids.append("," + UUIDUtils.createId());
            }
        }
        GroupShare share = new GroupShare();
        share.setId(ids.toString());
        share.setGroupId(groupId);

        // The checkbox state is stored as "1" or "0". In document mode the box is hidden.
        share.setUrgent(urgentCheckbox.isChecked() ? "1" : "0");
        // An immediate send uses sendType 0, type 0 and the current time. A scheduled send uses 1,
        // 1 and the timeLong computed in pickDate.
        if (doc == null) {
            if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
                share.setSendType(0);
                share.setSendTime(new Date().getTime());
                share.setType(0);
            } else {
                share.setSendType(1);
                share.setSendTime(timeLong);
                share.setType(1);

            }
        }
        share.setUserId(getLoginedUser().getUserId());
        share.setWords(content.getEditableText().toString().trim());
        if (!Validators.isEmpty(selectedImageUrlList)) {
            // Image paths are stored as one comma-joined string.
            share.setPics(org.apache.commons.lang.StringUtils.join(selectedImageUrlList.iterator(), ","));
        }
        share.setSounds(voiceUrl);
        share.setShareType(ShareTypeEnum.SHARE.getValue());
        share.setCreationTime(new Date().getTime());
        // This is integer division, so a timeLength of 12500 becomes 12.
        share.setTimeLength(timeLength / 1000);

        // An immediate notice is marked SUCCESS at once, and a scheduled one is marked ING.
        if (doc == null) {
            if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
                share.setStatus(ShareStatusEnum.SUCCESS.getValue());
            } else {
                share.setStatus(ShareStatusEnum.ING.getValue());
            }
        }

        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setData("");
        share.setSignSwitch(1);
        share.setSignCount(0);
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setShareSource("");
        // Copies the document fields and overrides several values set above: share type DOC,
        // signing off, type 0, status ING, and an immediate send at the current time.
        if (doc != null) {
            share.setDocId(doc.getId());
            share.setDocName(doc.getFileName());
            share.setDocPath(doc.getFilePath());
            share.setDocType(doc.getFileType());
            share.setDocSize(doc.getFileSize());
            share.setShareType(ShareTypeEnum.DOC.getValue());
            share.setSignSwitch(0);
            share.setType(0);
            share.setStatus(ShareStatusEnum.ING.getValue());
            share.setSendType(0);
            share.setSendTime(new Date().getTime());
        }
        // The share and the logged-in user go to NewShareService. Its outcome returns through the
        // success and failure broadcasts registered in onCreate.
        Intent shareintent = new Intent(ClassSendNoticeActivity.this, NewShareService.class);
        shareintent.putExtra("share", share);
        shareintent.putExtra("loginedUser", getLoginedUser());
        startService(shareintent);
        // A document share returns at once to the activity registered as MyDocumentActivity,
        // without waiting for the success broadcast.
        if (doc != null) {
            ActivityManager.backToActivity("MyDocumentActivity");
        }

    }

    private void initPopupWindow() {
        // Item order matches listener order: the first item selects immediate sending, and the
        // second opens the date and time pickers.
        String[] items = new String[] {"立即发送", "定时发送"};
        List<PopupWindowUtils.OnPopupItemClick> onItemListeners = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        onItemListeners.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // The trailing space does no harm, because every comparison with this label trims
                // the text first.
                chooseTimer.setText("立即发送 ");
                timerDialog.dismiss();
            }
        });
        onItemListeners.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                pickDate();
            }
        });
        timerDialog = PopupWindowUtils.show(this, items, onItemListeners, "", null, true);
    }

    private void pickDate() {

        // The Calendar captured when the dialog opens supplies the initial date, the minimum date,
        // and the initial hour and minute of the time picker.
        final Calendar cal = Calendar.getInstance();
        final DatePickerDialog mDialog = new DatePickerDialog(ClassSendNoticeActivity.this,
            AlertDialog.THEME_HOLO_LIGHT, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH));

        // The picker allows dates from now up to two months ahead.
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(new Date());
        maxCal.add(Calendar.MONTH, 2);
        mDialog.getDatePicker().setMaxDate(DateUtils.dateToLong(maxCal.getTime()));
        mDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                // 日期控件包装类
                DatePicker datePicker = mDialog.getDatePicker();
                year = datePicker.getYear();
                // DatePicker月份从0开始
                if ((datePicker.getMonth() + 1) < 10) {
                    // DatePicker months start at 0, so index 2 becomes month 3 and is padded to
                    // "03"; index 10 becomes "11" unchanged.
                    month = "0" + (datePicker.getMonth() + 1);
                } else {
                    month = "" + (datePicker.getMonth() + 1);
                }
                // Days are padded the same way, so 7 becomes "07".
                if (datePicker.getDayOfMonth() < 10) {
                    day = "0" + datePicker.getDayOfMonth();
                } else {
                    day = "" + datePicker.getDayOfMonth();
                }
                // The 24-hour time picker opens only after a date is confirmed, starting at the
                // hour and minute captured when the date dialog opened.
                TimePickerDialog dialog2 = new TimePickerDialog(ClassSendNoticeActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // Hours and minutes are padded the same way, so 9:05 gives "09" and "05".
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        } else {
                            hour = "" + hourOfDay;
                        }

                        if (minuteOfHour < 10) {
                            minute = "0" + minuteOfHour;
                        } else {
                            minute = "" + minuteOfHour;
                        }

                        // timeString用于校验定时时间
                        timeString = year + month + day + hour + minute;
                        LogUtils.debug("demo_user", "timeString:" + timeString);
                        // 让用户看的
                        chooseTimer.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);

                        // timeLong, later used as sendTime, is parsed from the same text shown on
                        // chooseTimer. That text is no longer "立即发送", so sendNotice and
                        // uploadNotice treat the notice as scheduled.
                        timeLong = DateUtils.stringToLong(year + "-" + month + "-" + day + " " + hour + ":" + minute,
                            "yyyy-MM-dd HH:mm");

                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                dialog2.show();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (REQUEST_CHOOSE_CLASS == requestCode) { // 选择班级，群组
            // Fields and the label change only when the returned ids differ from the current ones.
            if (!groupId.equals(data.getStringExtra(GROUP_ID))) {
                groupId = data.getStringExtra(GROUP_ID);
                groupName = data.getStringExtra(GROUP_NAME);
                className.setText(BaseActivityUtils.splitClassName(groupName));
            }
        } else if (2 == requestCode) {
            // Camera result: the photo path is read from the preference "take.pic.temp.url". A
            // missing path is logged and the result is ignored.
            String url = getPreferenceModel().getString("take.pic.temp.url", null);
            if (Validators.isEmpty(url)) {
                LogUtils.error("error.out", "拍照返回的结果result是null");
                return;
            }
            try {
                // The compressed copy gets a new UUID-based file name and is added only when
                // compressImage returns non-null. Exceptions are logged and do not escape.
                String sfImageFileName = com.selmelia.weike.android.util.FileUtils.getImageFileName(ClassSendNoticeActivity.this,
                    UUIDUtils.createId());
                if (ImageUtils.compressImage(ClassSendNoticeActivity.this, url, sfImageFileName) != null) {
                    selectedImageUrlList.add(sfImageFileName);
                }
                albumAdapter.notifyDataSetChanged();
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
            }
        } else if (1 == requestCode) {
            // Album result: a progress dialog stays up while a worker thread compresses each
            // picked image.
            final NewProgressDialog newProgressDialog = new NewProgressDialog(ClassSendNoticeActivity.this);
            newProgressDialog.show();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The temporary album selection is taken sorted, and TempAlbumResource is
                        // cleared in the same call.
                        List<ImageItem> allImage = TempAlbumResource.getAllImageItemAndSortAndClear();
                        Iterator<ImageItem> iterator = allImage.iterator();
                        while (iterator.hasNext()) {
                            ImageItem imageItem = iterator.next();
                            final String sfImageFileName = com.selmelia.weike.android.util.FileUtils.getImageFileName(ClassSendNoticeActivity.this,
                                UUIDUtils.createId());
                            if (ImageUtils.compressImage(ClassSendNoticeActivity.this, imageItem.imagePath,
                                sfImageFileName) != null) {
                                // List changes and adapter refreshes are posted to the main-thread
                                // handler, because the adapter reads the list there.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        selectedImageUrlList.add(sfImageFileName);
                                    }
                                });
                            } else {
                                // An image that fails to compress is dropped from the local list
                                // and reported by its path.
                                iterator.remove();
                                ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片地址["
                                    + imageItem.imagePath + "]选择失败");
                            }
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    albumAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片处理失败，请重新尝试");
                    } finally {
                        // Running the dismissal in finally closes the dialog even after an
                        // exception.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                newProgressDialog.dismiss();
                            }
                        });
                    }

                }
            });
            thread.setName("classSendPic");
            thread.start();
        }
    }

    /**
     * Launches the camera with request code 2, which onActivityResult matches, and then closes the
     * picture-source dialog.
     */
    private void takePhoto() {

        // 打开手机拍照
        ImageContextUtils.getImageFromCamera(ClassSendNoticeActivity.this, 2);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and unregisters both receivers registered in onCreate.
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
    }

    /**
     * Grid adapter showing the selected images, followed by an add cell while fewer than nine are
     * chosen.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 images give 4 cells, with index 3 as the add cell; 9 or more images
            // give exactly 9 cells and no add cell.
            int picSize = selectedImageUrlList.size();
            if (picSize >= 9) {
                return 9;
            } else {
                return picSize + 1;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ClassSendNoticeActivity.this).inflate(
                    R.layout.listview_share_item3, null);
                holder.albumItemLayout = (RelativeLayout)convertView.findViewById(R.id.album_item_Layout);
                holder.image = (ImageView)convertView.findViewById(R.id.album_item_photo);
                holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.album_item_delete_layout);
                holder.delete = (ImageButton)convertView.findViewById(R.id.album_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Sizes are set on every bind, because recycled views reach this point too.
            RelativeLayout.LayoutParams albumItemLayoutParams = new RelativeLayout.LayoutParams(px160, px160);
            holder.albumItemLayout.setLayoutParams(albumItemLayoutParams);

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
            imageLayoutParams.width = px150;
            imageLayoutParams.height = px150;
            holder.image.setLayoutParams(imageLayoutParams);

            RelativeLayout.LayoutParams imageButtonLayoutParams = (RelativeLayout.LayoutParams)holder.delete
                .getLayoutParams();
            imageButtonLayoutParams.width = px30;
            imageButtonLayoutParams.height = px30;
            holder.delete.setLayoutParams(imageButtonLayoutParams);

            final int len = selectedImageUrlList.size();
            // The add cell is the position equal to the list size, and it exists only below nine
            // images. With no images the grid drops to one column so only the add button shows;
            // image cells switch it back to four columns.
            if (len < 9 && (position == len)) {
                if (len == 0) {
                    albumDisplayView.setNumColumns(1);
                }
                holder.deleteLayout.setVisibility(View.GONE);
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundResource(R.drawable.btn_add_picture);
                holder.image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setSoftInputStatus(content, false);

                        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {

                            @Override
                            public void onNoDoubleClick(View v) { // 从相机选择
                                // 检测文件读写权限，用来保存或读取酷库等文件数据（文件写入）
                                if (!PermissionManager.checkReadExternalPermission(ClassSendNoticeActivity.this)) {
                                    ToastUtils.displayTextShort(ClassSendNoticeActivity.this, "没有文件读写权限，无法正常使用拍照");
                                    return;
                                }

                                // 检测相机权限
                                boolean cameraFlag = PermissionManager.checkPermission(ClassSendNoticeActivity.this,
                                    Manifest.permission.CAMERA);
                                // On the first tap without camera permission, the permission is
                                // requested, cameraClick is set, and the photo is taken from the
                                // grant callback. Later taps never request again: without
                                // permission they only toast, and with it they take the photo. A
                                // first tap with permission already granted also sets the flag and
                                // proceeds.
                                if (!cameraClick && !cameraFlag) {
                                    // 第一次点击相机，且没有相机权限的情况下，请求相机权限
                                    PermissionManager.cameraPermission(ClassSendNoticeActivity.this,
                                        new CheckRequestPermissionsListener() {

                                            @Override
                                            public void onAllPermissionOk(String[] allRequestPermissions,
                                                                          String[] needCheckPermissions) {
                                                takePhoto();
                                            }

                                            @Override
                                            public void onPermissionDenied(String[] refusePermissions) {
                                                ToastUtils
                                                    .displayTextShort(ClassSendNoticeActivity.this, "没有相机权限，无法正常使用拍照");
                                            }
                                        });
                                    cameraClick = true;
                                    return;
                                } else {
                                    if (!cameraClick) {
                                        cameraClick = true;
                                    }
                                    if (!cameraFlag) {
                                        ToastUtils.displayTextShort(ClassSendNoticeActivity.this, "没有相机权限，无法正常使用拍照");
                                        return;
                                    } else {
                                        takePhoto();
                                    }
                                }
                            }
                        }, new NoDoubleClickListener() { // 从相册选择

                                @Override
                                public void onNoDoubleClick(View v) {

                                    // 检测文件读写权限，用来保存或读取酷库等文件数据（文件写入）
                                    if (!PermissionManager.checkReadExternalPermission(ClassSendNoticeActivity.this)) {
                                        ToastUtils
                                            .displayTextShort(ClassSendNoticeActivity.this, "没有文件读写权限，无法正常使用相册");
                                        return;
                                    }

                                    // Remaining slots are passed as the pick limit. For example,
                                    // with 4 images chosen the album may return at most 5. The
                                    // result arrives under request code 1.
                                    int size = 9 - selectedImageUrlList.size();
                                    ImageContextUtils.getMediaStoreImageForMulti(ClassSendNoticeActivity.this,
                                        1, size);
                                }
                            });
                        dialog.show();
                    }
                });
            } else {
                albumDisplayView.setNumColumns(4);
                final String imageUrl = selectedImageUrlList.get(position);
                holder.image.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassSendNoticeActivity.this, ViewImageActivity.class);
                        // The whole list is passed with the tapped index, so the viewer can page
                        // through every selected image.
                        intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList
                            .size()]));
                        intent.putExtra("image_index", position);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });

                LocalImageLoaderFace.display80ForDegree(ClassSendNoticeActivity.this, holder.image, imageUrl, imageUrl);
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        // The position captured at bind is used for removal, and
                        // notifyDataSetChanged rebinds every cell, so later images get their
                        // shifted positions.
                        selectedImageUrlList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the cell's child views in the view tag, so recycled cells skip findViewById.
         */
        class ViewHolder {

            ImageButton delete;
            RelativeLayout albumItemLayout;
            ImageView image;
            RelativeLayout deleteLayout;
        }
    }

}
