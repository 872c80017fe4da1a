/*
 * Tags the dissolve answer with 0x80003006, which is GroupReleasedMessage's command with the high
 * bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 解散群的响应 {success, message}
 */
public class GroupReleasedRespMessage extends HttpTypeResponse {

    public GroupReleasedRespMessage() {
    }

    public GroupReleasedRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003006;
    }
}
