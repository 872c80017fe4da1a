/*
 * Sends a circle topic from a background intent. The share is first stored and broadcast as
 * received, then marked as a failure by default. Its pictures are compressed and uploaded, and the
 * topic is posted to the server. The same CircleShare object is mutated at every step: in
 * onHandleIntent, in the upload callback and in the scheduled post. Every outcome, success or
 * failure, ends in finishSend, which stores and broadcasts the final status.
 */
package com.selmelia.weike.android.service.mycircle;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台发送圈子话题：先存本地(发送中)，压缩并上传图片，再提交到服务器，最后更新本地状态并广播
 */
public class TopicService extends IntentService {

    public static final String TAG = "TopicService";

    public TopicService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras, "share" and "loginedUser", are required; if either is missing nothing is
        // stored or broadcast.
        final CircleShare share = (CircleShare) intent.getSerializableExtra("share");
        final LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        if (share == null || loginedUser == null) {
            return;
        }
        // Storing and broadcasting before any network work lets the circle page show the new item
        // right away.
        getCircleShareDao().addCircleShare(share);
        broadcast(share, false);

        // The status is preset to FAILURE before the early exits, so every failure path that calls
        // finishSend stores a failure; only postTopic switches it to SUCCESS.
        share.setStatus(ShareStatusEnum.FAILURE.getValue());
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            finishSend(share);
            return;
        }

        // The picture field is a comma-separated path list, e.g. "a.jpg,b.jpg" gives two paths;
        // when it yields nothing the topic is posted with an empty pics value.
        String[] picArray = StringUtils.split(share.getPics(), ",");
        if (Validators.isEmpty(picArray)) {
            postTopic(share, loginedUser, "");
            return;
        }
        // A failed result's message is shown and the share is finished with the FAILURE status set
        // above; on success the result object is a map read for "picTip" and "picPaths".
        Results results = ImageUtils.dealPic(this, picArray, FileUtils.getClassCircleImageDir(this));
        if (!results.isSuccess()) {
            ToastUtils.displayTextShort2Ui(this, results.getMessage());
            finishSend(share);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> picMap = (Map<String, String>) results.getObject();
        // The picture tip is copied onto the share only when exactly one picture was sent.
        if (picArray.length == 1) {
            share.setPicsTip(picMap.get("picTip"));
        }
        // onHandleIntent returns after starting the upload; the rest of the flow continues in this
        // callback, which either posts the topic or finishes the share as failed.
        FileUploadModel.uploadPicAndSounds(new WeakReference<android.content.Context>(this), loginedUser,
                "/upload/circle/", picMap.get("picPaths"), "", "", new CommonCallback() {

                    @Override
                    public void onSuccess(Results results) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> resultMap = (Map<String, String>) results.getObject();
                        // A null result map still posts the topic, just with an empty pics value.
                        postTopic(share, loginedUser, resultMap == null ? "" : resultMap.get("pics"));
                    }

                    @Override
                    public void onFailed(Results results) {
                        // A message is shown only when the failure carries a non-empty one;
                        // finishSend runs either way.
                        if (results != null && !Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort2Ui(TopicService.this, results.getMessage());
                        }
                        finishSend(share);
                    }
                });
    }

    private void postTopic(final CircleShare share, final LoginedUser loginedUser, final String pics) {
        // The POST runs inside a Runnable handed to ThreadUtils.schedule, and finishSend is called
        // from that Runnable once the request is done.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("id", share.getId());
                data.put("circleId", share.getCircleId());
                data.put("userId", loginedUser.getUserId());
                data.put("realName", loginedUser.getNickName());
                // Null words, pics and picsTip are sent as empty strings so every form field is
                // present.
                data.put("words", share.getWords() == null ? "" : share.getWords());
                data.put("pics", pics == null ? "" : pics);
                data.put("picsTip", share.getPicsTip() == null ? "" : share.getPicsTip());
                data.put("signSwitch", String.valueOf(share.getSignSwitch()));
                data.put("shareType", String.valueOf(share.getShareType()));
                try {
                    // The URL is the user's website config etoh URL plus "/circle/share.json", and
                    // the user's ticket goes with the request.
                    String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/circle/share.json", data, loginedUser.getTicket());
                    JSONObject json = new JSONObject(result);
                    // Success requires the "success" field to read as the string "1"; only then do
                    // the server-side picture paths, if non-empty, replace the local ones.
                    if ("1".equals(json.optString("success"))) {
                        share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                        if (!Validators.isEmpty(pics)) {
                            share.setPics(pics);
                        }
                    } else if (!Validators.isEmpty(json.optString("message"))) {
                        ToastUtils.displayTextShort2Ui(TopicService.this, json.optString("message"));
                    }
                } catch (Throwable e) {
                    LogUtils.error(TAG, "话题发送失败", e);
                }
                // Reached on every outcome, so the final status is always stored and broadcast.
                finishSend(share);
            }
        });
    }

    /** 保存最终状态并通知圈子页面 */
    private void finishSend(CircleShare share) {
        // The same addCircleShare call used at the start is reused to store the share with its
        // final status.
        getCircleShareDao().addCircleShare(share);
        broadcast(share, false);
    }

    private void broadcast(CircleShare share, boolean isDelete) {
        // Listeners of CIRCLE_DETAIL_UPDATE get the share under "circleShare"; every caller here
        // passes false for "isDelete".
        Intent intent = new Intent(Constants.CIRCLE_DETAIL_UPDATE);
        intent.putExtra("circleShare", share);
        intent.putExtra("isDelete", isDelete);
        sendBroadcast(intent);
    }

    private CircleShareDao getCircleShareDao() {
        return DBManager.getCircleShareDao();
    }
}
