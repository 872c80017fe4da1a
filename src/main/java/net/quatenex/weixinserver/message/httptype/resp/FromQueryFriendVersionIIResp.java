/*
 * Tags the friend-list answer with 0x80003002, which is FromQueryFriendVersionII's command with
 * the high bit set. The body is plain HttpTypeResponse JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 查询好友列表的响应
 */
public class FromQueryFriendVersionIIResp extends HttpTypeResponse {

    public FromQueryFriendVersionIIResp() {
    }

    public FromQueryFriendVersionIIResp(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003002;
    }
}
