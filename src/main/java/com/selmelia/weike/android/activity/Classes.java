package com.selmelia.weike.android.activity;

import com.selmelia.weike.android.entity.BaseMenuDto;

/**
 * 通讯录中的"班级"分组标题项（其后是各班级）
 */
public class Classes extends BaseMenuDto {
}
