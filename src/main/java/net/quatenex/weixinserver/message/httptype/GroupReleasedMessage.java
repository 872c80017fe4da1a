/*
 * Gives the JSON group dissolve request command 0x00003006. GroupReleasedRespMessage answers under
 * 0x80003006, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 解散群 {groupId, userId}，响应 GroupReleasedRespMessage
 */
public class GroupReleasedMessage extends HttpTypeMessage {

    public GroupReleasedMessage() {
    }

    public GroupReleasedMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003006;
    }
}
