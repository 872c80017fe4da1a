/*
 * Gives the JSON group create or add-members request command 0x00003003. GroupCreateVerisonIIResp
 * answers under 0x80003003, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 建群/加群成员 {groupId, groupName, isNew, masterId, memberIds[]}，响应 GroupCreateVerisonIIResp
 */
public class GroupCreateVerisonII extends HttpTypeMessage {

    public GroupCreateVerisonII() {
    }

    public GroupCreateVerisonII(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003003;
    }
}
