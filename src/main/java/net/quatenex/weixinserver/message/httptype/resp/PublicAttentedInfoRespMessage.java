/*
 * Tags the followed-accounts answer with 0x80003007, which is PublicAttentedInfoMessage's command
 * with the high bit set. The body is plain JSON.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

/**
 * 已关注公众号的响应
 */
public class PublicAttentedInfoRespMessage extends HttpTypeResponse {

    public PublicAttentedInfoRespMessage() {
    }

    public PublicAttentedInfoRespMessage(String returnJson) {
        super(returnJson);
    }

    @Override
    public int getCommand() {
        return 0x80003007;
    }
}
