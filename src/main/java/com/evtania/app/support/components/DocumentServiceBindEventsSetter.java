/*
 * Supplies the listener list that WPSServiceBoundEventsReceiverComponent reads on each broadcast;
 * a null list makes it skip dispatch.
 */
package com.evtania.app.support.components;

import com.evtania.app.support.DocumentServiceBindEvents;

import java.util.LinkedList;

/**
 * 提供文档服务绑定事件的监听器列表
 */
public interface DocumentServiceBindEventsSetter {

    LinkedList<DocumentServiceBindEvents> getDocumentServiceBindEvents();
}
