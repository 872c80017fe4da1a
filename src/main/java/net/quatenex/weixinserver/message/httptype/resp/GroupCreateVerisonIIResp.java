/*
 * Tags the group-create answer with 0x80003003, which is GroupCreateVerisonII's command with the
 * high bit set. The body is plain JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 建群/加群成员的响应
 */
public class GroupCreateVerisonIIResp extends HttpTypeResponse {

    public GroupCreateVerisonIIResp() {
    }

    public GroupCreateVerisonIIResp(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003003;
    }
}
