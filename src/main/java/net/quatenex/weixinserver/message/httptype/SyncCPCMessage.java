package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * PC端消息同步 {msgId, fromUserId, toId, toType, msgType, content, sendTime, ext, groupMemberHash, groupName}，无回执
 */
public class SyncCPCMessage extends HttpTypeMessage {

    public SyncCPCMessage() {
    }

    public SyncCPCMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003104;
    }
}
