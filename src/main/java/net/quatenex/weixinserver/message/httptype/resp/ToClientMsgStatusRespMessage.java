/*
 * Tags the read-status receipt with 0x80003101, which is ToClientMsgStatusMessage's command with
 * the high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对消息已读未读状态的回执 {isRead, msgIds[]}
 */
public class ToClientMsgStatusRespMessage extends HttpTypeResponse {

    public ToClientMsgStatusRespMessage() {
    }

    public ToClientMsgStatusRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003101;
    }
}
