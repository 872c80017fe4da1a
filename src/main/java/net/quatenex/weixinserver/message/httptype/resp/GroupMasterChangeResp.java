/*
 * Tags the owner-transfer answer with 0x80003005, which is GroupMasterChange's command with the
 * high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 转让群主的响应 {success, message}
 */
public class GroupMasterChangeResp extends HttpTypeResponse {

    public GroupMasterChangeResp() {
    }

    public GroupMasterChangeResp(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003005;
    }
}
