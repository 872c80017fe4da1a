/*
 * Gives the JSON group-details query command 0x00003004. GroupDetailVersionIIResp answers under
 * 0x80003004, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 查询群资料 {groupId, memberHash, updateTime, isFromQrcode}，响应 GroupDetailVersionIIResp
 */
public class GroupDetailVersionII extends HttpTypeMessage {

    public GroupDetailVersionII() {
    }

    public GroupDetailVersionII(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003004;
    }
}
