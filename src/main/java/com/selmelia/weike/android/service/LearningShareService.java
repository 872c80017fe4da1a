/*
 * Sends one learning-circle share per start intent on the IntentService worker thread. send checks
 * the network and sensitive words, processes and uploads any pictures, voice or video, and then
 * post submits the share; each path shown ends in broadcast, which saves the status locally and
 * announces the share. The status starts as FAILURE; only a successful post raises it to SUCCESS,
 * and a forbidden-word result changes it to SENSITIVE. The protected hooks let subclasses change
 * the extra name, the video test or the whole send.
 */
package com.selmelia.weike.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LearningCircleDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 后台发送一条学习圈分享（文字图片、图片语音、网页、视频）：敏感词校验、上传图片/视频、提交到服务器，
 * 最后以最终状态发出 LEARNING_CIRCLE_SHARE_CHANGE 广播并更新本地记录。
 */
public class LearningShareService extends IntentService {

    public static final String TAG = "LearningShareService";

    public static final String LOGINED_USER = "loginedUser";
    public static final String LEARNING_CIRCLE = "learningCircle";

    /**
     * Fetched once when the service is constructed, and used by broadcast to persist each share's
     * final status.
     */
    private final LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();

    public LearningShareService() {
        // TAG also names the IntentService worker thread, and intents are handled one at a time on
        // that thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINED_USER);
        LearningCircle share = (LearningCircle) intent.getSerializableExtra(getShareExtraName());
        // A missing user or share ends the intent without any broadcast, so no local status is
        // written.
        if (loginedUser == null || share == null) {
            return;
        }
        send(loginedUser, share);
    }

    /**
     * Extra key the share is read from; UploadLearingVideoService returns "share" instead.
     */
    protected String getShareExtraName() {
        return LEARNING_CIRCLE;
    }

    protected void send(final LoginedUser loginedUser, final LearningCircle share) {
        // Set before any check, so each early return below broadcasts FAILURE unless another
        // status is chosen first.
        share.setStatus(ShareStatusEnum.FAILURE.getValue());

        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            broadcast(share);
            return;
        }

        if (!Validators.isEmpty(share.getWords())) {
            // 校验文字敏感词
            Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(this, loginedUser, share.getWords());
            // A forbidden-word result marks the share SENSITIVE. Any other unsuccessful result
            // keeps FAILURE and only shows the server message.
            if (!results.isSuccess()) {
                if (results.isForbidden()) {
                    share.setStatus(ShareStatusEnum.SENSITIVE.getValue());
                    ToastUtils.displayTextShort2Ui(this, "文字中含有敏感词，禁止发送");
                } else {
                    ToastUtils.displayTextShort2Ui(this, results.getMessage());
                }
                broadcast(share);
                return;
            }
        }

        // Commons-lang split returns null for null pics and drops empty tokens, so "a.jpg,,b.jpg"
        // gives two paths.
        String[] picArray = StringUtils.split(share.getPics(), ",");
        // A video share keeps its video path in sounds, so isVideo decides which one of videoPath
        // and soundPath can be non-empty.
        final String videoPath = isVideo(share) ? share.getSounds() : "";
        final String soundPath = isVideo(share) ? "" : share.getSounds();
        // 网页分享和纯文字分享没有要上传的文件
        if (Validators.isEmpty(picArray) && Validators.isEmpty(videoPath) && Validators.isEmpty(soundPath)) {
            post(loginedUser, share, share.getPics(), "");
            return;
        }

        Results results = ImageUtils.dealPic(this, picArray, FileUtils.getImageRootDir(this));
        if (!results.isSuccess()) {
            if (!Validators.isEmpty(results.getMessage())) {
                ToastUtils.displayTextShort2Ui(this, results.getMessage());
            }
            broadcast(share);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> picMap = (Map<String, String>) results.getObject();
        // Only a single picture takes the picTip from dealPic; with several pictures picsTip is
        // left as it was.
        if (picArray != null && picArray.length == 1) {
            share.setPicsTip(picMap.get("picTip"));
        }

        FileUploadModel.uploadPicAndSounds(new WeakReference<android.content.Context>(this), loginedUser, "/upload/learning/",
                picMap.get("picPaths"), soundPath, videoPath, new CommonCallback() {
                    @Override
                    public void onSuccess(Results results) {
                        String pics = "", media = "";
                        @SuppressWarnings("unchecked")
                        Map<String, String> resultMap = (Map<String, String>) results.getObject();
                        if (resultMap != null) {
                            pics = resultMap.get("pics");
                            // The media key read from the upload result follows the share type:
                            // video for video shares, sound otherwise. A null result map leaves
                            // both pics and media empty.
                            media = isVideo(share) ? resultMap.get("video") : resultMap.get("sound");
                        }
                        final String fPics = pics, fMedia = media;
                        // 上传回调可能在主线程，提交放到后台线程
                        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    post(loginedUser, share, fPics, fMedia);
                                }
                            }, TAG).start();
                        } else {
                            post(loginedUser, share, fPics, fMedia);
                        }
                    }

                    @Override
                    public void onFailed(Results results) {
                        if (results != null && !Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort2Ui(LearningShareService.this, results.getMessage());
                        }
                        // An upload failure keeps the FAILURE status set at the start of send.
                        broadcast(share);
                    }
                });
    }

    protected boolean isVideo(LearningCircle share) {
        return share.getShareType() == com.selmelia.weike.android.enums.ShareTypeEnum.VIDEO.getValue();
    }

    /**
     * 提交分享：/usershare/share.htm
     */
    private void post(LoginedUser loginedUser, LearningCircle share, String pics, String media) {
        // Builds the form, adding optional fields only when they are non-empty, posts it, and sets
        // SUCCESS only when the JSON reply has success "1".
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/share.htm";
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", share.getId());
        data.put("userId", loginedUser.getUserId());
        data.put("senderName", loginedUser.getNickName());
        if (!Validators.isEmpty(share.getWords())) {
            data.put("words", share.getWords());
        }
        data.put("shareType", String.valueOf(share.getShareType()));
        data.put("timeLength", String.valueOf(share.getTimeLength()));
        // storeType is the integer yunMode read through NoticeDB under "upYun".
        data.put("storeType", String.valueOf(new NoticeDB(this, "upYun").getIntegerValue("yunMode")));
        if (!Validators.isEmpty(pics)) {
            data.put("pics", pics);
        }
        if (!Validators.isEmpty(share.getPicsTip())) {
            data.put("picsTip", share.getPicsTip());
        }
        // 语音或视频上传后的路径都放在 sounds 中
        if (!Validators.isEmpty(media)) {
            data.put("sounds", media);
        }
        if (!Validators.isEmpty(share.getDocId())) {
            data.put("docs", share.getDocId());
        }
        // 网页分享
        if (!Validators.isEmpty(share.getWebUrl())) {
            data.put("title", share.getWebTitle());
            data.put("remark", share.getWebRemark());
            data.put("linkUrl", share.getWebUrl());
            data.put("coverPic", share.getWebCoverPic());
            if (!Validators.isEmpty(share.getWebParam())) {
                data.put("publicId", share.getWebParam());
            }
        }
        // salt is the current time in milliseconds, so each submission carries a different value.
        data.put("salt", String.valueOf(new Date().getTime()));
        data.put("ticket", loginedUser.getTicket());

        try {
            String result = HttpUtils.requestURLPost(url, data, loginedUser.getTicket());
            LogUtils.debug(TAG, result);
            if (StringUtils.isEmpty(result)) {
                ToastUtils.displayTextShort2Ui(this, "服务器返回错误");
            } else {
                JSONObject jsonObj = new JSONObject(result);
                if ("1".equals(JsonUtils.getString(jsonObj, "success"))) {
                    share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                    // On success the local record switches to the uploaded picture addresses; on
                    // failure it keeps the local paths.
                    if (!Validators.isEmpty(pics)) {
                        share.setPics(pics);
                    }
                } else if (!Validators.isEmpty(JsonUtils.getString(jsonObj, "message"))) {
                    ToastUtils.displayTextShort2Ui(this, JsonUtils.getString(jsonObj, "message"));
                } else {
                    ToastUtils.displayTextShort2Ui(this, "分享失败");
                }
            }
        } catch (Throwable e) {
            // Any network or JSON error is only logged. The status stays FAILURE and the share is
            // still broadcast below.
            LogUtils.error(TAG, e.getMessage(), e);
        }
        broadcast(share);
    }

    private void broadcast(LearningCircle share) {
        // The database is updated before the broadcast, so receivers that read the stored record
        // see the new status.
        learningCircleDao.modifyLearningCircleStatus(share.getStatus(), share.getId());
        Intent intent = new Intent(Constants.LEARNING_CIRCLE_SHARE_CHANGE);
        intent.putExtra("learningCircle", share);
        sendBroadcast(intent);
    }
}
