/*
 * Tags the recall receipt with 0x80003103, which is CancelMessage's command with the high bit set.
 * The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对撤回消息的回执(原样返回)
 */
public class CancelRespMessage extends HttpTypeResponse {

    public CancelRespMessage() {
    }

    public CancelRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003103;
    }
}
