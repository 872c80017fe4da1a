package com.selmelia.weike.android.service;

/**
 * 后台上传学习圈视频分享（SendVideoActivity 以 "share" 传入 LearningCircle，视频路径在 sounds 中），
 * 上传与提交同 LearningShareService。
 */
public class UploadLearingVideoService extends LearningShareService {

    public static final String SHARE = "share";

    @Override
    protected String getShareExtraName() {
        return SHARE;
    }
}
