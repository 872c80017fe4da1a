package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 可作为离线文本通知保存的消息的基类；消息体的编码、还原与命令号由子类实现
 */
public abstract class TextOfflineMessageAdapter extends AbstractMessage {
}
