/*
 * Abstract callback that receives a connector status; subclasses implement onStatusChanged.
 */
package com.evtania.app.service;

/**
 * 服务连接状态回调
 */
public abstract class ServiceStatusCallback {

    public abstract void onStatusChanged(BasicServiceConnector.Status status);
}
