/*
 * Gives the client's JSON read receipt command 0x00003001. The answer, FromClientMsgReadedResp,
 * uses 0x80003001, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 消息已读回执(客户端发往服务端) {isRead, msgIds[], userId}，响应 FromClientMsgReadedResp
 */
public class FromClientMsgReaded extends HttpTypeMessage {

    public FromClientMsgReaded() {
    }

    public FromClientMsgReaded(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003001;
    }
}
