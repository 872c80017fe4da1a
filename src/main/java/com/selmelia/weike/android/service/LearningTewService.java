package com.selmelia.weike.android.service;

/**
 * 后台发送学习圈图片语音分享（LearningHairTewActivity 传入 loginedUser、learningCircle；图片在 pics，语音文件在 sounds），
 * 上传与提交同 LearningShareService。
 */
public class LearningTewService extends LearningShareService {
}
