/*
 * Sends one school notice per start intent. The IntentService worker reads the extras into fields,
 * processes pictures with ImageUtils and uploads pictures and sound through FileUploadModel, then
 * uploadNotice submits the form on a ThreadUtils thread. The fields notice, loginedUser, imgPaths
 * and voicePath are shared by the worker, the upload callbacks and that thread, so the latch sent
 * holds each next intent until broadcastResult has finished with the previous notice.
 * broadcastResult is the only place that releases the latch, and each path shown ends there.
 */
package com.selmelia.weike.android.service.clazzcircle;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 后台发送单位通知：上传图片和语音，再提交到 /schoolNotice/sendSchoolNotice.htm，
 * 成功或失败都发广播（SCHOOL_WRITE_NOTICE_SUCCESS / SCHOOL_WRITE_NOTICE_FAILED），
 * 成功时另发 SCHOOL_SHARE_CHANGE 让单位通知列表插入该条。敏感词已由发送页校验。
 */
public class SchoolNoticeService extends IntentService {

    public static final String TAG = "SchoolNoticeService";

    public static final String LOGINED_USER = "loginedUser";
    public static final String SHARE = "share";

    /**
     * The current notice, replaced per intent. broadcastResult also updates its picture and sound
     * addresses before announcing it.
     */
    private SchoolNotice notice;
    private LoginedUser loginedUser;
    /**
     * Uploaded picture addresses, reset to empty per intent and filled only by a successful
     * upload.
     */
    private String imgPaths = "";
    /**
     * Uploaded sound address, null until an upload returns one.
     */
    private String voicePath;
    /** 前一条通知在别的线程上提交完之前，下一条不改动上面的字段 */
    private CountDownLatch sent = new CountDownLatch(0);

    public SchoolNoticeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The initial latch has count 0, so the first intent passes at once and later intents
            // wait here for the previous countDown. An interrupt is only logged, and the intent
            // carries on.
            sent.await();
        } catch (InterruptedException e) {
            LogUtils.error(TAG, e);
        }
        // A fresh latch is set before any field is overwritten. From here every path must reach
        // broadcastResult, or the next intent waits here forever.
        sent = new CountDownLatch(1);
        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINED_USER);
        notice = (SchoolNotice) intent.getSerializableExtra(SHARE);
        imgPaths = "";
        voicePath = null;
        if (loginedUser == null || notice == null) {
            // With a null notice the failure branch of broadcastResult is taken, and that branch
            // never touches notice.
            broadcastResult(false);
            return;
        }

        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            broadcastResult(false);
            return;
        }

        String[] picArray = StringUtils.split(notice.getPicUrl(), ",");
        // Commons-lang split returns null for a null picUrl and an empty array for an empty one.
        boolean hasPics = !Validators.isEmpty(picArray);
        boolean hasSound = !Validators.isEmpty(notice.getSoundUrl());
        if (!hasPics && !hasSound) {
            uploadNotice();
            return;
        }

        // 图片处理
        Results results = ImageUtils.dealPic(this, picArray, FileUtils.getClassCircleImageDir(this));
        if (!results.isSuccess()) {
            if (!Validators.isEmpty(results.getMessage())) {
                ToastUtils.displayTextShort2Ui(this, results.getMessage());
            }
            broadcastResult(false);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> resultMap = (Map<String, String>) results.getObject();
        // Only a single picture sends its picTip. hasPics is checked first because picArray can be
        // null.
        if (hasPics && picArray.length == 1 && resultMap != null) {
            notice.setPicTip(resultMap.get("picTip"));
        }
        String picPaths = resultMap == null ? null : resultMap.get("picPaths");

        FileUploadModel.uploadPicAndSounds(new WeakReference<>(this), loginedUser, "/upload/school/", picPaths,
                notice.getSoundUrl(), "", new CommonCallback() {

                    @Override
                    public void onSuccess(Results results) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (Map<String, String>) results.getObject();
                        // A null or empty result map leaves imgPaths empty and voicePath null, so
                        // the notice is submitted without picture or sound fields.
                        if (map != null && !map.isEmpty()) {
                            imgPaths = map.get("pics");
                            voicePath = map.get("sound");
                        }
                        uploadNotice();
                    }

                    @Override
                    public void onFailed(Results results) {
                        if (results != null && !Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort2Ui(SchoolNoticeService.this, results.getMessage());
                        }
                        broadcastResult(false);
                    }
                });
    }

    private void uploadNotice() {
        // The HTTP post runs on a ThreadUtils thread, so onHandleIntent may already have returned;
        // the latch keeps the next intent from changing the fields in the meantime.
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/schoolNotice/sendSchoolNotice.htm";
                Map<String, String> data = new HashMap<String, String>();
                data.put("id", notice.getId());
                data.put("userId", loginedUser.getUserId());
                data.put("schoolId", notice.getSchoolId());
                data.put("sender", notice.getSender());
                data.put("content", notice.getContent());
                data.put("isUrgent", String.valueOf(notice.getIsUrgent()));
                data.put("isShowSender", String.valueOf(notice.getIsShowSender()));
                data.put("showSendSms", String.valueOf(notice.getShowSendSms()));
                data.put("sendType", String.valueOf(notice.getSendType()));
                data.put("sendTime", String.valueOf(notice.getSendTime()));
                data.put("receiverObjets", notice.getReceiverObjets());
                if (!Validators.isEmpty(notice.getOwnerTypes())) {
                    data.put("ownerTypes", notice.getOwnerTypes());
                }
                data.put("noticeObjectType", String.valueOf(notice.getNoticeObjectType()));
                if (!Validators.isEmpty(imgPaths)) {
                    data.put("picUrl", imgPaths);
                }
                if (!Validators.isEmpty(notice.getPicTip())) {
                    data.put("picTip", notice.getPicTip());
                }
                // timeLength is sent only together with a sound address.
                if (!Validators.isEmpty(voicePath)) {
                    data.put("soundUrl", voicePath);
                    data.put("timeLength", String.valueOf(notice.getTimeLength()));
                }
                // storeType is the integer yunMode read through NoticeDB under "upYun".
                data.put("storeType", String.valueOf(new NoticeDB(SchoolNoticeService.this, "upYun").getIntegerValue("yunMode")));
                data.put("ticket", loginedUser.getTicket());

                // Stays false for an empty reply, a success value other than "1", or any thrown
                // error. Each of these shows a toast or writes a log and ends in the failure
                // broadcast.
                boolean success = false;
                try {
                    String result = HttpUtils.requestURLPost(url, data, loginedUser.getTicket());
                    LogUtils.debug(TAG, result);
                    if (StringUtils.isEmpty(result)) {
                        ToastUtils.displayTextShort2Ui(SchoolNoticeService.this, "服务器返回错误");
                    } else {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("1".equals(JsonUtils.getString(jsonObj, "success"))) {
                            success = true;
                        } else if (!Validators.isEmpty(JsonUtils.getString(jsonObj, "message"))) {
                            ToastUtils.displayTextShort2Ui(SchoolNoticeService.this, JsonUtils.getString(jsonObj, "message"));
                        } else {
                            ToastUtils.displayTextShort2Ui(SchoolNoticeService.this, "发送失败");
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.error(TAG, e.getMessage(), e);
                }
                broadcastResult(success);
            }
        });
    }

    private void broadcastResult(boolean success) {
        // Failure sends only SCHOOL_WRITE_NOTICE_FAILED and never reads notice, which may be null
        // here.
        if (!success) {
            sendBroadcast(new Intent(Constants.SCHOOL_WRITE_NOTICE_FAILED));
            sent.countDown();
            return;
        }
        // 发送成功后列表中显示上传后的地址
        if (!Validators.isEmpty(imgPaths)) {
            notice.setPicUrl(imgPaths);
        }
        if (!Validators.isEmpty(voicePath)) {
            notice.setSoundUrl(voicePath);
        }
        Intent changeIntent = new Intent(Constants.SCHOOL_SHARE_CHANGE);
        changeIntent.putExtra(UnitNoticeActivity.PARAM_NOTICE, notice);
        sendBroadcast(changeIntent);
        sendBroadcast(new Intent(Constants.SCHOOL_WRITE_NOTICE_SUCCESS));
        // Counted down only after the last use of notice and the path fields, so the waiting
        // worker cannot replace them while they are being broadcast.
        sent.countDown();
    }
}
