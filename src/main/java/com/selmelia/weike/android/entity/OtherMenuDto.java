package com.selmelia.weike.android.entity;

/**
 * 通讯录中的其他功能入口项
 */
public class OtherMenuDto extends BaseMenuDto {
}
