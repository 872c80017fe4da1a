/*
 * Callback pair for a document service being attached or detached, given the related file path.
 */
package com.evtania.app.support;

/**
 * 文档服务（WPS OfficeService）绑定、解绑事件
 */
public interface DocumentServiceBindEvents {

    void onAttached(String filePath);

    void onDetached(String filePath);
}
