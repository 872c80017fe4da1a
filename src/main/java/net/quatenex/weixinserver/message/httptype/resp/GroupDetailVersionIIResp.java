/*
 * Tags the group-details answer with 0x80003004, which is GroupDetailVersionII's command with the
 * high bit set. The body is plain JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 查询群资料的响应
 */
public class GroupDetailVersionIIResp extends HttpTypeResponse {

    public GroupDetailVersionIIResp() {
    }

    public GroupDetailVersionIIResp(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003004;
    }
}
