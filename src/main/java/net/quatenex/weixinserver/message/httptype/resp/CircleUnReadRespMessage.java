/*
 * Tags the circle unread receipt with 0x80003106, which is CircleUnReadMessage's command with the
 * high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 客户端对圈子未读消息的回执 {circleId, timestamp}
 */
public class CircleUnReadRespMessage extends HttpTypeResponse {

    public CircleUnReadRespMessage() {
    }

    public CircleUnReadRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003106;
    }
}
