/*
 * Serializable type with no instance fields, so its instances carry no data.
 */
package com.selmelia.weike.android.entity.attendance;

import java.io.Serializable;

/**
 * 打卡记录所附的申请信息（随ClockInfo一起序列化）
 */
public class ApplyInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
