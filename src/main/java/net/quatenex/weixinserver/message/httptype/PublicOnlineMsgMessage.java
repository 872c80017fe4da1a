/*
 * Gives the JSON account online-message push command 0x00003107. PublicOnlineMsgRespMessage
 * answers under 0x80003107, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发公众号在线消息，客户端以同一消息id回执 PublicOnlineMsgRespMessage
 */
public class PublicOnlineMsgMessage extends HttpTypeMessage {

    public PublicOnlineMsgMessage() {
    }

    public PublicOnlineMsgMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003107;
    }
}
