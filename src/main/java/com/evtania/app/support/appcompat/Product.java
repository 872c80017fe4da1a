package com.evtania.app.support.appcompat;

/**
 * 文档处理产品
 */
public enum Product {
    /** WPS 专业版 */
    OFFICE_WPS,
    /** WPS 企业版 */
    OFFICE_ENT,
    /** WPS 个人版（启动版） */
    OFFICE_STARTUP,
    /** 永中 */
    OFFICE_YOZO
}
