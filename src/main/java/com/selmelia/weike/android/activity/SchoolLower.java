package com.selmelia.weike.android.activity;

import com.selmelia.weike.android.entity.BaseMenuDto;

/**
 * 通讯录中的"下级单位"入口项（单位类型为1的用户才有）
 */
public class SchoolLower extends BaseMenuDto {
}
