package com.evtania.app.service;

import android.os.Message;

/**
 * 服务组中各服务的消息和状态监听器
 */
public interface ServiceListener {

    /**
     * 服务回复的消息
     *
     * @param name 服务在组中的名称
     * @param id   服务的 action
     */
    void handleMessage(String name, String id, Message message);

    void onStatusChanged(String name, String id, BasicServiceConnector.Status status);
}
