package com.selmelia.weike.android.entity;

/**
 * 科目（作业所选的科目）
 */
public class Subject {
}
