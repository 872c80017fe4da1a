/*
 * Gives the JSON followed-accounts query command 0x00003007. PublicAttentedInfoRespMessage answers
 * under 0x80003007, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 查询已关注的公众号 {ver, oType, mType, cver}，响应 PublicAttentedInfoRespMessage
 */
public class PublicAttentedInfoMessage extends HttpTypeMessage {

    public PublicAttentedInfoMessage() {
    }

    public PublicAttentedInfoMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003007;
    }
}
