// Replacement of the maker's library (wpcf socket client), written from the app's calls: receives what the chat server sends.
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * WpcfClient收到帧时在MINA的IO线程上回调。
 */
public interface WpcfClientHandler {

    /**
     * 服务器主动发来的消息（帧类型MESSAGE）。
     *
     * @param addr    发送方地址（帧的from）
     * @param fsId    消息id
     * @param msgCode 命令字
     */
    void receivedMessage(IoSession session, String addr, String fsId, int msgCode, byte[] body);

    /**
     * 对本端请求的应答（帧类型RESPONSE），fsId等于请求的消息id。
     */
    void messageResponsed(String addr, String fsId, int msgCode, byte[] body);

    /**
     * 服务器通知本账号在别处登录，随后连接被关闭。
     */
    void kickedOutByServer();
}
