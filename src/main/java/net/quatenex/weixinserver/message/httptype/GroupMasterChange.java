/*
 * Gives the JSON group-owner transfer request command 0x00003005. GroupMasterChangeResp answers
 * under 0x80003005, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 转让群主 {groupId, targetId, targetName, userId, userName}，响应 GroupMasterChangeResp
 */
public class GroupMasterChange extends HttpTypeMessage {

    public GroupMasterChange() {
    }

    public GroupMasterChange(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003005;
    }
}
