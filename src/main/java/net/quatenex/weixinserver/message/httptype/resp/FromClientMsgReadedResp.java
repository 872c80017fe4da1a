/*
 * Tags the read-receipt answer with 0x80003001, which is FromClientMsgReaded's command with the
 * high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 消息已读回执的响应 {isRead, userId}
 */
public class FromClientMsgReadedResp extends HttpTypeResponse {

    public FromClientMsgReadedResp() {
    }

    public FromClientMsgReadedResp(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003001;
    }
}
