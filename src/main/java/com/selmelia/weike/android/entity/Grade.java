package com.selmelia.weike.android.entity;

/**
 * 年级（班级通知所选的年级）
 */
public class Grade {
}
