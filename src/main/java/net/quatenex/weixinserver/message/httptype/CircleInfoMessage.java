/*
 * Gives JSON circle-list pushes command 0x00003105 and otherwise keeps HttpTypeMessage's
 * length-prefixed UTF-8 body unchanged.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeMessage;

/**
 * 服务端下发圈子列表 {circleList:[{id, name, logoPath, memberState}], version}，无回执
 */
public class CircleInfoMessage extends HttpTypeMessage {

    public CircleInfoMessage() {
    }

    public CircleInfoMessage(String paramsJson) {
        super(paramsJson);
    }

    @Override
    public int getCommand() {
        return 0x00003105;
    }
}
