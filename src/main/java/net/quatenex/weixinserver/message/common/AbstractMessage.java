/*
 * Base for binary message bodies, together with the registry that maps command numbers back to
 * message classes. A sender calls getBytes, or splitBigMessage when the body may exceed
 * SPLIT_SIZE. A receiver hands the command and body to fromBytes, which looks up the class in the
 * lazily built Commands table, creates it with its no-argument constructor and lets valueOf fill
 * it. Subclasses build bodies in a ByteBuffer and finish with toArray, so the returned array is as
 * long as what was written, not the allocated capacity. Every registered class therefore needs an
 * accessible no-argument constructor and a getCommand that works before any field is set.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.weixinserver.message.FileUploadMessage;
import net.quatenex.weixinserver.message.FriendRemarkNameModifyMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.FromWebChatMsg;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.OpenNoticeMessage;
import net.quatenex.weixinserver.message.SysAndAppNewsMessage;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.WebChatMsg;
import net.quatenex.weixinserver.message.httptype.CancelMessage;
import net.quatenex.weixinserver.message.httptype.CircleInfoMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.FromQueryFriendVersionII;
import net.quatenex.weixinserver.message.httptype.GroupAtMessage;
import net.quatenex.weixinserver.message.httptype.GroupCreateVerisonII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.GroupMasterChange;
import net.quatenex.weixinserver.message.httptype.GroupReleasedMessage;
import net.quatenex.weixinserver.message.httptype.PublicAttentedInfoMessage;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.PublicOnlineMsgMessage;
import net.quatenex.weixinserver.message.httptype.SyncCPCMessage;
import net.quatenex.weixinserver.message.httptype.ToClientMsgStatusMessage;
import net.quatenex.weixinserver.message.httptype.resp.CancelRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.CircleUnReadRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.FromClientMsgReadedResp;
import net.quatenex.weixinserver.message.httptype.resp.FromQueryFriendVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupAtRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupMasterChangeResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupReleasedRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicAttentedInfoRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicOnlineMsgRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.ToClientMsgStatusRespMessage;
import net.quatenex.weixinserver.message.resp.FileUploadRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.SysAndAppNewsRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientBigBagMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientNoticeRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.message.resp.WebChatRespMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息基类：每个消息有自己的命令号(command)，并负责把自己的消息体编码成字节(getBytes)、从字节还原(valueOf)。
 * 消息头(消息id、命令号、目标id)由传输层(WpcfClient)负责，这里只管消息体。
 * 服务端对请求的响应命令号为 0x80000000 | 请求命令号。
 */
public abstract class AbstractMessage {

    /**
     * Static logger for the registry and the static helpers; instance code uses log below instead.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AbstractMessage.class);

    /**
     * 大消息按此字节数切成 SplitedMessage 片段发送
     */
    public static final int SPLIT_SIZE = 8 * 1024;

    /**
     * 命令号到消息类的表。放在内部类里，第一次还原消息时才建立：若在本类的静态初始化中实例化子类，
     * 两个线程分别初始化本类和某个子类时会互相等待
     */
    private static final class Commands {
        /**
         * Written only while the holder class initializes. The JVM runs that once and finishes it
         * before any other thread can read the map, so this plain HashMap needs no locking
         * afterwards.
         */
        private static final Map<Integer, Class<? extends AbstractMessage>> COMMAND_MAP = new HashMap<Integer, Class<? extends AbstractMessage>>();

        static {
            // Registered like any other message so that fragments arriving on the wire can also be
            // decoded through fromBytes.
            register(SplitedMessage.class);
            register(LoginReadyMessage.class);
            register(FromClientMsgMessage.class);
            register(FromClientMsgRespMessage.class);
            register(ToClientMsgMessage.class);
            register(ToClientMsgRespMessage.class);
            register(ToClientBigBagMsgMessage.class);
            register(ToClientBigBagMsgRespMessage.class);
            register(ToClientNoticeMessage.class);
            register(ToClientNoticeRespMessage.class);
            register(OpenNoticeMessage.class);
            register(FromRequestFriendMessage.class);
            register(ToRequestFriendMessage.class);
            register(ToRequestFriendRespMessage.class);
            register(ToClientRequestHandledMessage.class);
            register(ToClientRequestHandledRespMessage.class);
            register(GroupCreateMessage.class);
            register(GroupCreateRespMessage.class);
            register(GroupExitMessage.class);
            register(GroupExitRespMessage.class);
            register(GroupDetailRespMessage.class);
            register(GroupNameModifyMessage.class);
            register(ToClientGroupNameModifiedMessage.class);
            register(FriendRemarkNameModifyMessage.class);
            register(FromQueryFriendRespMessage.class);
            register(FileUploadMessage.class);
            register(FileUploadRespMessage.class);
            register(SysAndAppNewsMessage.class);
            register(SysAndAppNewsRespMessage.class);
            register(WebChatMsg.class);
            register(WebChatRespMsg.class);
            // FromWebChatRespMsg 与 FromWebChatMsg 同一命令号，只能按请求还原
            register(FromWebChatMsg.class);
            // httptype：JSON 消息体
            register(FromClientMsgReaded.class);
            register(FromClientMsgReadedResp.class);
            register(FromQueryFriendVersionII.class);
            register(FromQueryFriendVersionIIResp.class);
            register(GroupCreateVerisonII.class);
            register(GroupCreateVerisonIIResp.class);
            register(GroupDetailVersionII.class);
            register(GroupDetailVersionIIResp.class);
            register(GroupMasterChange.class);
            register(GroupMasterChangeResp.class);
            register(GroupReleasedMessage.class);
            register(GroupReleasedRespMessage.class);
            register(PublicAttentedInfoMessage.class);
            register(PublicAttentedInfoRespMessage.class);
            register(ToClientMsgStatusMessage.class);
            register(ToClientMsgStatusRespMessage.class);
            register(GroupAtMessage.class);
            register(GroupAtRespMessage.class);
            register(CancelMessage.class);
            register(CancelRespMessage.class);
            register(SyncCPCMessage.class);
            register(CircleInfoMessage.class);
            register(CircleUnReadMessage.class);
            register(CircleUnReadRespMessage.class);
            register(PublicOnlineMsgMessage.class);
            register(PublicOnlineMsgRespMessage.class);
            register(PublicMsgDetailsMessage.class);
            register(PublicMsgDetailsRespMessage.class);
        }

        private static void register(Class<? extends AbstractMessage> clazz) {
            try {
                // Each class is instantiated once just to read its command. A class whose
                // constructor or getCommand throws is logged and left out, so fromBytes later
                // reports its command as unknown and returns null.
                int command = clazz.newInstance().getCommand();
                // The first registration for a command wins: registering A and then B with the
                // same command keeps A, and B can never be produced by fromBytes. The order of the
                // register calls above therefore decides which class decodes a shared command.
                if (!COMMAND_MAP.containsKey(command)) {
                    COMMAND_MAP.put(command, clazz);
                }
            } catch (Exception e) {
                LOG.error("register " + clazz.getName(), e);
            }
        }
    }

    /**
     * Per-instance logger named after the concrete subclass, so its output shows the real message
     * type.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 消息体字节
     */
    public abstract byte[] getBytes();

    /**
     * 从消息体字节还原本消息的各字段，返回本消息
     */
    public abstract AbstractMessage valueOf(byte[] bytes);

    /**
     * 命令号
     */
    public abstract int getCommand();

    /**
     * 按命令号还原消息；未知命令号或消息体不完整时返回null
     */
    public static AbstractMessage fromBytes(int command, byte[] bytes) {
        // The first access to Commands here is what builds the table; later calls only read it.
        Class<? extends AbstractMessage> clazz = Commands.COMMAND_MAP.get(command);
        // Unknown commands return null instead of throwing, so callers must check the result.
        if (clazz == null) {
            LOG.error("unknown command: " + command);
            return null;
        }
        try {
            // A fresh instance per call means decoded fields are never shared between two received
            // messages.
            AbstractMessage message = clazz.newInstance();
            // A null body is decoded as an empty array. A message whose valueOf reads fields then
            // fails with an underflow and ends up as null below, while one that reads nothing
            // still decodes.
            return message.valueOf(bytes == null ? new byte[0] : bytes);
        } catch (Exception e) {
            LOG.error("fromBytes " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * 把一个大消息切成若干 SplitedMessage，片段共用同一个消息id发送；第一个片段带原长度、md5及原命令号。
     * 不超过 SPLIT_SIZE 的消息原样返回。
     */
    public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
        // getBytes is called once, and the same array feeds both the slices and the md5, so the
        // two always match.
        byte[] bytes = message.getBytes();
        // A body of exactly SPLIT_SIZE (8192) bytes still counts as small and comes back unsplit
        // in a one-element array.
        if (bytes.length <= SPLIT_SIZE) {
            return new AbstractMessage[] { message };
        }
        // Ceiling division: a 20000-byte body gives (20000 + 8191) / 8192 = 3 fragments of 8192,
        // 8192 and 3616 bytes.
        int splitedNum = (bytes.length + SPLIT_SIZE - 1) / SPLIT_SIZE;
        // The hash covers the whole unsplit body, not each slice.
        String md5 = md5Hex(bytes);
        AbstractMessage[] messages = new AbstractMessage[splitedNum];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < splitedNum; i++) {
            // Every slice is SPLIT_SIZE bytes except the last, which takes whatever remains; the
            // loop count guarantees the buffer is empty afterwards.
            byte[] body = new byte[Math.min(SPLIT_SIZE, buffer.remaining())];
            buffer.get(body);
            // Every fragment's constructor gets the same total length, md5 and original command,
            // along with its own index i and the fragment count.
            messages[i] = new SplitedMessage(i, splitedNum, bytes.length, md5, message.getCommand(), body);
        }
        return messages;
    }

    /**
     * 小写十六进制md5，32个字符
     */
    private static String md5Hex(byte[] bytes) {
        try {
            // MD5 is an algorithm every Java platform must provide, so the catch below is not
            // expected to run; if it does, it rethrows unchecked instead of returning a partial
            // hash.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives an int from 0 to 255, so each byte prints as exactly two hex
                // digits: byte -1 gives ff and byte 10 gives 0a, so 16 digest bytes give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 写完后按实际写入的字节数取出
     */
    protected static byte[] toArray(ByteBuffer buffer) {
        ((Buffer) buffer).flip();
        // The flip above goes through Buffer so that it binds to a method every JDK has, not to a
        // ByteBuffer override that older runtimes lack. After the flip, remaining equals the bytes
        // written: a buffer allocated at 64 but filled with 40 returns 40 bytes.
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        return bb;
    }
}
