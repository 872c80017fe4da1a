package com.selmelia.weike.android.entity;

/**
 * 列表菜单项的基类（通讯录、选人、班级圈等列表中的一行）
 */
public class BaseMenuDto {
}
