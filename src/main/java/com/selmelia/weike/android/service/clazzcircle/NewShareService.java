/*
 * Takes one share per intent and carries it from a local draft row to the server, then publishes
 * the result through broadcasts and the home message list. onHandleIntent stores the intent's
 * share and user in fields and runs saveToLocal, the network check and the sensitive-word check.
 * It then dispatches by shareType, either straight to uploadNotice or through
 * dealPicSoundAndVideo, whose upload callback fills imgPaths and voicePath before calling
 * uploadNotice. uploadNotice posts on a ThreadUtils thread and ends in
 * broadcastClassCircle(boolean), which writes the final row, may call updateLatestMsg, and counts
 * down the sent latch that the next intent waits on.
 */
package com.selmelia.weike.android.service.clazzcircle;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Sends one class-circle share in the background. It runs the sensitive-word check, uploads media,
 * posts to the server and keeps the local share row and listeners in step. The per-send state
 * lives in fields that uploadNotice and the upload callback read on other threads, so the next
 * intent waits until the last broadcastClassCircle(boolean) of the one before has run.
 */
public class NewShareService extends IntentService {

    public static final String TAG = "NewShareService";

    public NewShareService() {
        super(TAG);
    }

    public static final String LOGINED_USER = "loginedUser";
    public static final String SHARE = "share";

    private GroupShare share;
    private LoginedUser loginedUser;
    private String imgPaths = "";
    private String voicePath;
    private int shareType;
    /**
     * Starts at count zero so the first intent's await returns at once. Each later intent replaces
     * it with a count-one latch that is released by broadcastClassCircle(boolean) or by the
     * default branch.
     */
    private CountDownLatch sent = new CountDownLatch(0);

    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The previous intent's work may still be running on the upload or ThreadUtils
            // threads, and it reads the fields reassigned below. Blocking here keeps one send from
            // overwriting another's share, user or paths; an interrupt is only logged and the
            // handler carries on.
            sent.await();
        } catch (InterruptedException e) {
            LogUtils.error(TAG, e);
        }
        sent = new CountDownLatch(1);
        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINED_USER);
        share = (GroupShare) intent.getSerializableExtra(SHARE);
        shareType = share.getShareType();
        // Clears the upload results of the previous send so a share without media does not post an
        // older intent's pics or sounds.
        imgPaths = "";
        voicePath = null;
        saveToLocal();

        // Failure is the default outcome; only a server answer of "1" in uploadNotice sets
        // SUCCESS. Every early return below therefore reports and persists a failed share.
        share.setStatus(ShareStatusEnum.FAILURE.getValue());

        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            broadcastClassCircle(false);
            return;
        }

        // Empty text skips the word check entirely. A forbidden result marks the share SENSITIVE,
        // and any other unsuccessful result shows the server's message; both paths stop before any
        // upload.
        if (!Validators.isEmpty(share.getWords())) {
            // 校验文字敏感词
            Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(this, loginedUser, share.getWords());

            if (!results.isSuccess()) {
                if (results.isForbidden()) {
                    LogUtils.error(TAG, "发现敏感词");
                    share.setStatus(ShareStatusEnum.SENSITIVE.getValue());
                    ToastUtils.displayTextShort2Ui(this, "文字中含有敏感词，禁止发送");
                    broadcastClassCircle(false);
                } else {
                    ToastUtils.displayTextShort2Ui(this, results.getMessage());
                    broadcastClassCircle(false);
                }
                return;
            }
        }

        // The literals are the share types handled here: 9 and 6 carry no media and go straight to
        // posting, while 1 and 8 need the media step first.
        switch (shareType) {
            case 9: // 投票
                uploadNotice();
                break;
            case 1: // 图片语音并包
                dealPicSoundAndVideo();
                break;
            case 6: // 文档分享
                uploadNotice();
                break;
            case 8: // 视频
                dealPicSoundAndVideo();
                break;
            default:
                // No later step runs for other types, so the latch is released here or the next
                // intent would wait forever. A row saved by saveToLocal keeps its in-progress
                // status.
                sent.countDown();
                break;
        }
    }

    /**
     * Shares of type SHARE are written only once the post succeeds, inside
     * broadcastClassCircle(boolean). Every other type is stored at once as in progress with both
     * times set to now, and a change broadcast lets lists show the pending item.
     */
    private void saveToLocal() {
        if (shareType != ShareTypeEnum.SHARE.getValue()) {
            share.setStatus(ShareStatusEnum.ING.getValue());
            share.setCreationTime(new Date().getTime());
            share.setSendTime(new Date().getTime());
            groupShareDao.addShareDataIfNotExists(share, loginedUser.getUserId(), share.getType());
            broadcastClassCircle();
        }
    }

    /**
     * Checks that the needed media exist, processes local pictures into the class-circle image
     * dir, then hands pictures plus a sound or video path to the uploader. The flow continues in
     * the async callback, not on this thread.
     */
    private void dealPicSoundAndVideo() {
        String[] picArray = StringUtils.split(share.getPics(), ",");

        boolean hasPics = !Validators.isEmpty(picArray);
        boolean hasSounds = !Validators.isEmpty(share.getSounds());

        // A video share keeps its video path in the sounds field, so an empty sounds value means
        // there is nothing to send and the share fails.
        if (shareType == ShareTypeEnum.VIDEO.getValue()) {
            if (!hasSounds) {// 视频不存在
                LogUtils.debug(TAG, "视频不存在");
                ToastUtils.displayTextShort2Ui(this, "视频不存在");
                broadcastClassCircle(false);
                return;
            }
        } else if (shareType == ShareTypeEnum.SHARE.getValue()) {
            // A SHARE with only text still posts, skipping picture processing and upload; imgPaths
            // and voicePath stay as reset in onHandleIntent.
            if (!hasPics && !hasSounds) {// 既无图片也无语音
                LogUtils.debug(TAG, "没有图片和语音");
                uploadNotice();
                return;
            }
        }

        // 图片处理
        Results results = ImageUtils.dealPic(this, picArray, FileUtils.getClassCircleImageDir(this));

        if (!results.isSuccess()) {
            String message = results.getMessage();
            if (!Validators.isEmpty(message)) {
                ToastUtils.displayTextShort2Ui(this, message);
            }
            broadcastClassCircle(false);
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, String> resultMap = (Map<String, String>) results.getObject();
        // The tip from picture processing is kept only for a single picture. With pics
        // "a.jpg,b.jpg" the array has two entries and picsTip stays unchanged.
        boolean hasOnlyOnePic = hasPics && picArray.length == 1;
        if (hasOnlyOnePic) {
            share.setPicsTip(resultMap.get("picTip"));
        }

        String picPaths = resultMap.get("picPaths");
        String soundPaths = "", videoPath = "";
        // Only one of the two paths is filled, chosen by type, so the uploader gets either sounds
        // or a video, never both from this method.
        if (shareType == ShareTypeEnum.VIDEO.getValue()) {
            videoPath = share.getSounds();
        } else if (shareType == ShareTypeEnum.SHARE.getValue()) {
            soundPaths = share.getSounds();
        }

        FileUploadModel.uploadPicAndSounds(new WeakReference<>(this), loginedUser, "/upload/class/", picPaths, soundPaths,
                videoPath, new CommonCallback() {

                    @Override
                    public void onSuccess(Results results) {
                        // The map keys are "pics" plus "sound" or "video". The video's remote path
                        // is stored in voicePath too, which uploadNotice sends as "sounds" for
                        // type 8.
                        @SuppressWarnings("unchecked")
                        Map<String, String> resultMap = (Map<String, String>) results.getObject();
                        // A null or empty map still leads to the post, with imgPaths left empty.
                        if (resultMap != null && !resultMap.isEmpty()) {
                            imgPaths = resultMap.get("pics");
                            if (shareType == ShareTypeEnum.SHARE.getValue()) {
                                voicePath = resultMap.get("sound");
                            } else if (shareType == ShareTypeEnum.VIDEO.getValue()) {
                                voicePath = resultMap.get("video");
                            }
                        }
                        uploadNotice();
                    }

                    @Override
                    public void onFailed(Results results) {
                        if (results != null && !Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort2Ui(NewShareService.this, results.getMessage());
                            LogUtils.debug(TAG, results.getMessage());
                        }
                        // Failure here releases the latch through broadcastClassCircle(boolean)
                        // and never reaches uploadNotice.
                        broadcastClassCircle(false);
                    }

                });
    }

    private void uploadNotice() {
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                // Builds the form for the group-notice endpoint from the share and user fields set
                // in onHandleIntent. storeType is read from the local "upYun" store, and the
                // ticket is sent both as a field and to requestURLPost.
                String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sendGroupNotice.htm";
                Map<String, String> data = new HashMap<String, String>();
                data.put("id", share.getId());
                data.put("groupId", share.getGroupId());
                data.put("userId", loginedUser.getUserId());
                data.put("senderName", loginedUser.getNickName());
                if (!Validators.isEmpty(share.getWords())) {
                    data.put("words", share.getWords());
                }
                data.put("shareType", String.valueOf(shareType));
                data.put("timeLength", String.valueOf(share.getTimeLength()));
                data.put("storeType", String.valueOf(new NoticeDB(NewShareService.this, "upYun").getIntegerValue("yunMode")));
                data.put("signSwitch", String.valueOf(share.getSignSwitch()));
                data.put("ticket", loginedUser.getTicket());

                switch (shareType) {
                    case 9:
                        data.put("optionContent", share.getVoteText());
                        break;
                    case 1:
                        data.put("isUrgentMsg", share.getUrgent());
                        if (!Validators.isEmpty(imgPaths)) {
                            data.put("pics", imgPaths);
                        }
                        if (!Validators.isEmpty(share.getPicsTip())) {
                            data.put("picsTip", share.getPicsTip());
                        }
                        if (!Validators.isEmpty(voicePath)) {
                            data.put("sounds", voicePath);
                        }

                        data.put("sendType", String.valueOf(share.getSendType()));
                        // A sendType of 1 passes the stored sendTime, which the server needs for a
                        // timed send. Other send types post without it.
                        if (share.getSendType() == 1) {
                            data.put("sendTime", String.valueOf(share.getSendTime()));
                        }
                        break;
                    case 6:
                        // Document shares replace the URL with the user-share endpoint. The salt
                        // is the current time in milliseconds, so two posts of the same doc differ
                        // in this field.
                        url = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/share.htm";
                        if (!Validators.isEmpty(share.getDocId())) {
                            data.put("docs", share.getDocId());
                            data.put("title", share.getDocName());
                        }
                        data.put("salt", String.valueOf(new Date().getTime()));
                        break;
                    case 8:
                        if (!Validators.isEmpty(imgPaths)) {
                            data.put("pics", imgPaths);
                        }
                        if (!Validators.isEmpty(share.getPicsTip())) {
                            data.put("picsTip", share.getPicsTip());
                        }
                        if (!Validators.isEmpty(voicePath)) {
                            data.put("sounds", voicePath);
                        }
                        break;
                    default:
                        break;
                }

                try {
                    String result = HttpUtils.requestURLPost(url, data, loginedUser.getTicket());
                    LogUtils.debug("debug.out", result);

                    if (StringUtils.isEmpty(result)) {
                        LogUtils.error("error.out", "分享数据上传失败，原因：服务器返回数据空");
                        ToastUtils.displayTextShort2Ui(NewShareService.this, "服务器返回错误");
                    } else {
                        JSONObject jsonObj = new JSONObject(result);
                        // Success is the string "1" under "success". A response that isn't JSON,
                        // or that lacks that key, throws into the catch below and the share keeps
                        // its FAILURE status.
                        if ("1".equals(jsonObj.getString("success"))) {
                            share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                            if (shareType == ShareTypeEnum.DOC.getValue()) {
                                ToastUtils.displayTextShort2Ui(NewShareService.this, "分享成功");
                            }
                        } else {// 分享失败
                            LogUtils.error("error.out", "服务返回失败");
                            // 非文档分享弹出提示
                            if (shareType == ShareTypeEnum.DOC.getValue()) {
                                ToastUtils.displayTextShort2Ui(NewShareService.this, "分享失败");
                            } else if (!Validators.isEmpty(JsonUtils.getString(jsonObj, "message"))) {
                                ToastUtils.displayTextShort2Ui(NewShareService.this, JsonUtils.getString(jsonObj, "message"));
                            }
                        }

                    }
                } catch (Throwable e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                }

                // Runs after every outcome, including the catch, so the latch is always released
                // once the post has been tried. The argument is true only when the status was set
                // to SUCCESS above.
                broadcastClassCircle(share.getStatus() == ShareStatusEnum.SUCCESS.getValue());
            }

        });
    }

    /**
     * Sends the whole current share object so receivers can redraw that item with its latest
     * status and times.
     */
    private void broadcastClassCircle() {
        Intent intent = new Intent(Constants.CLASS_CIRCLE_SHARE_CHANGE);
        intent.putExtra("groupShare", this.share);
        NewShareService.this.sendBroadcast(intent);
    }

    /**
     * The argument means the post succeeded, not that anything is deleted. false first sends the
     * failed-write broadcast that the write screen listens for.
     */
    private void broadcastClassCircle(boolean deleteStatus) {
        if (!deleteStatus) {
            // 表示落地失败，直接发送失败广播
            Intent failedIntent = new Intent(Constants.CLAZZ_WRITE_NOTICE_FAILED);
            NewShareService.this.sendBroadcast(failedIntent);
        }

        // 图片语音分享失败时不写入本地
        if (!deleteStatus && shareType == ShareTypeEnum.SHARE.getValue()) {
            sent.countDown();
            return;
        }

        if (shareType == ShareTypeEnum.SHARE.getValue()) {
            // Immediate sends (sendType 0) take now as the send time, while timed sends keep the
            // chosen time and leave the latest-message preview alone until that time.
            share.setCreationTime(new Date().getTime());
            if (share.getSendType() == 0) {
                share.setSendTime(new Date().getTime());
            }
            groupShareDao.addShareDataIfNotExists(share, loginedUser.getUserId(), share.getType());
            if (share.getSendType() == 0) {// 定时发送时间未到的不更新最近消息
                updateLatestMsg();
            }
            broadcastClassCircle();
            Intent succIntent = new Intent(Constants.CLAZZ_WRITE_NOTICE_SUCCESS);
            NewShareService.this.sendBroadcast(succIntent);
        } else {
            // The other types already have a row from saveToLocal, so it is updated in place with
            // the final status, times and data. The preview changes only on success; failures just
            // redraw the row.
            groupShareDao.modifyShareStatusMayBatch(share.getStatus(), share.getId(), loginedUser.getUserId(), share.getType());

            groupShareDao.modifyCreationTimeBatch(share.getId(), loginedUser.getUserId(), share.getType());
            groupShareDao.modifySendTimeBatch(share.getId(), loginedUser.getUserId(), share.getType());
            groupShareDao.modifyShareDataBatch(share, loginedUser.getUserId(), share.getType());
            if (deleteStatus) {
                updateLatestMsg();
            }
            broadcastClassCircle();
        }
        // Releases the next queued intent; any code after this point could race with
        // onHandleIntent replacing the fields.
        sent.countDown();
    }

    /**
     * 落地成功加更新最近消息
     */
    private void updateLatestMsg() {
        // Builds "nickname:" plus a tag or the share text. For example, a type-1 share with
        // pictures yields "nickname:[图片]", while a type-1 share with neither pictures nor sounds
        // appends its words.
        String latestMsg = loginedUser.getNickName() + ":";
        switch (shareType) {
            case 1:
                if (!Validators.isEmpty(share.getPics())) {
                    latestMsg += "[图片]";
                } else if (!Validators.isEmpty(share.getSounds())) {
                    latestMsg += "[语音]";
                } else {
                    latestMsg += share.getWords();
                }
                break;
            case 8:
                if (!Validators.isEmpty(share.getSounds())) {
                    latestMsg += "[视频]";
                } else {
                    latestMsg += share.getWords();
                }
                break;
            case 6:
                if (!Validators.isEmpty(share.getDocId())) {
                    latestMsg += "[文档]" + share.getDocName();
                } else {
                    latestMsg += share.getWords();
                }
                break;
            case 9:
                // The vote tag is used only when the vote has a non-empty option list; otherwise
                // the preview falls back to the plain text.
                if ((share.getVote() != null) && (share.getVote().getOptionList() != null) && (!Validators.isEmpty(share.getVote().getOptionList()))) {
                    latestMsg += "[投票]" + share.getWords();
                } else {
                    latestMsg += share.getWords();
                }
                break;
            default:
                break;
        }

        // groupId may list several groups separated by commas, and each gets its own row update.
        // For example, "g1,g2" updates the class-circle entry of both groups with the same text
        // and time.
        for (String groupId : StringUtils.split(share.getGroupId(), ",")) {
            homePageMsgListDaoAdapter.modifyModifyTime(groupId, NewMsgTypeEnum.BANJIQUAN.getValue(), loginedUser.getUserId(), new Date(), latestMsg);
        }

        // Tells the home page to reload its message list from the local database after the rows
        // above have changed.
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        sendBroadcast(intent);
    }

}
