/*
 * Gives the JSON recall notice command 0x00003103. Its receipt, CancelRespMessage, uses the same
 * number with the high bit set.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发撤回消息 {cancelIds[]}，客户端以同一消息id回执 CancelRespMessage
 */
public class CancelMessage extends HttpTypeMessage {

    public CancelMessage() {
    }

    public CancelMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003103;
    }
}
