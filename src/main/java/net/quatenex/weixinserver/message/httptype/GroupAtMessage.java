/*
 * Gives the JSON offline @-mention push command 0x00003102. GroupAtRespMessage answers under
 * 0x80003102, the same code with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发离线@消息 {atMsg:[{gId, msgId, text, time}]}，客户端回执 GroupAtRespMessage
 */
public class GroupAtMessage extends HttpTypeMessage {

    public GroupAtMessage() {
    }

    public GroupAtMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003102;
    }
}
