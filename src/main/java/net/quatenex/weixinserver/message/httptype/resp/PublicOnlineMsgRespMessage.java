/*
 * Tags the online-message receipt with 0x80003107, which is PublicOnlineMsgMessage's command with
 * the high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对公众号在线消息的回执 {publicId, timestamp}
 */
public class PublicOnlineMsgRespMessage extends HttpTypeResponse {

    public PublicOnlineMsgRespMessage() {
    }

    public PublicOnlineMsgRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003107;
    }
}
