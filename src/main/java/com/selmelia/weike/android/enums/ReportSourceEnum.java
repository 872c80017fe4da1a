package com.selmelia.weike.android.enums;

/**
 * 举报/收藏内容的来源（以name()传给服务器）：BJQ 班级圈，GZH 公众号
 */
public enum ReportSourceEnum {
    BJQ, GZH
}
