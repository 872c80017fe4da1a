// Replacement of the maker's library (wpcf socket client), written from the app's calls: told when the connection to the chat server is lost.
package com.selmelia.base.wpcf.listener;

/**
 * 连接断开（会话关闭、连接失败、网络恢复时仍未登录）时由WpcfClient在单独线程中调用；
 * destroy()之后不再调用。
 */
public interface DisconnectedListener {

    void onDisconnected();
}
