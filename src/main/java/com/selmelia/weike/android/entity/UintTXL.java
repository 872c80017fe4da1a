package com.selmelia.weike.android.entity;

/**
 * 通讯录中的单位通讯录入口项
 */
public class UintTXL extends BaseMenuDto {
}
