package com.selmelia.weike.android.enums;

/**
 * 班级圈分享类型
 */
public enum ShareTypeEnum {

    /** 文字 */
    TEW(0),
    /** 图片语音 */
    SHARE(1),
    /** 通知 */
    NOTICE(2),
    /** 评论 */
    COMMENT(3),
    /** 点赞 */
    PRAISE(4),
    /** 网页 */
    WEB(5),
    /** 文档 */
    DOC(6),
    /** 视频 */
    VIDEO(8),
    /** 投票 */
    VOTE(9);

    private int value;

    private ShareTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
