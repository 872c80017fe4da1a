/*
 * Gives the JSON account message-details push command 0x00003108. PublicMsgDetailsRespMessage
 * answers under 0x80003108, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发公众号消息详情，客户端以同一消息id回执 PublicMsgDetailsRespMessage
 */
public class PublicMsgDetailsMessage extends HttpTypeMessage {

    public PublicMsgDetailsMessage() {
    }

    public PublicMsgDetailsMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003108;
    }
}
