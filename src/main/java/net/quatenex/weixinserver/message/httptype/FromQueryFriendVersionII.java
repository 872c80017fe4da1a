/*
 * Gives the JSON friend-list query command 0x00003002. FromQueryFriendVersionIIResp answers under
 * 0x80003002, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 查询好友列表 {userId, friendHash, updateTime}，响应 FromQueryFriendVersionIIResp
 */
public class FromQueryFriendVersionII extends HttpTypeMessage {

    public FromQueryFriendVersionII() {
    }

    public FromQueryFriendVersionII(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003002;
    }
}
