package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发圈子未读消息 {isSpace, circleId, shareUserId, realName, summary, shareTime, shareId, commentList[], praiseList[]}，客户端以同一消息id回执 CircleUnReadRespMessage
 */
public class CircleUnReadMessage extends HttpTypeMessage {

    public CircleUnReadMessage() {
    }

    public CircleUnReadMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003106;
    }
}
