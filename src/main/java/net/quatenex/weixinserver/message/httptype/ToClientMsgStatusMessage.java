/*
 * Gives the JSON read or unread status push command 0x00003101. ToClientMsgStatusRespMessage
 * answers under 0x80003101, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发消息已读未读状态 {isRead, msgIds[]}，客户端回执 ToClientMsgStatusRespMessage
 */
public class ToClientMsgStatusMessage extends HttpTypeMessage {

    public ToClientMsgStatusMessage() {
    }

    public ToClientMsgStatusMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003101;
    }
}
