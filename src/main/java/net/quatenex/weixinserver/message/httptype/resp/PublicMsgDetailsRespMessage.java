/*
 * Tags the message-details receipt with 0x80003108, which is PublicMsgDetailsMessage's command
 * with the high bit set. The body is plain JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对公众号消息详情的回执
 */
public class PublicMsgDetailsRespMessage extends HttpTypeResponse {

    public PublicMsgDetailsRespMessage() {
    }

    public PublicMsgDetailsRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003108;
    }
}
