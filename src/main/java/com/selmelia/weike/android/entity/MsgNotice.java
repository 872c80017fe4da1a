package com.selmelia.weike.android.entity;

/**
 * 发现页的作业/口语消息提醒
 */
public class MsgNotice {
}
