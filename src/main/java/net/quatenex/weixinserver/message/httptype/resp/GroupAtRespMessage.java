/*
 * Tags the @-mention receipt with 0x80003102, which is GroupAtMessage's command with the high bit
 * set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对@消息的回执 {atMsg:[{gId, msgId}]}
 */
public class GroupAtRespMessage extends HttpTypeResponse {

    public GroupAtRespMessage() {
    }

    public GroupAtRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003102;
    }
}
