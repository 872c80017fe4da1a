// Replacement of the maker's library (wpcf socket client), written from the app's calls: the wire framing shared by
// WpcfClient and a chat server (MINA codec).
package com.selmelia.base.wpcf;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Framing of the chat connection (both directions, all integers big-endian, strings UTF-8):
 * <pre>
 * frame   := int32 length            -- number of bytes that follow (at most MAX_FRAME_LENGTH)
 *            int8  type              -- TYPE_*
 *            str   from              -- sender address: the client's login name; a server uses its own
 *                                       name or the id of the user the message comes from
 *            str   to                -- target address: the toId given to WpcfClient.sendMessage; may be ""
 *            str   id                -- message id (fsId, 32-char UUID); a reply carries the request's id
 *            int32 command           -- message command; 0 in LOGIN, LOGIN_OK, LOGIN_FAIL, KICK_OUT, HEARTBEAT
 *            int32 bodyLength, body  -- message body (the app's AbstractMessage bytes)
 * str     := uint16 byteLength, UTF-8 bytes   (null is written as "")
 * </pre>
 * Types:
 * <ul>
 * <li>LOGIN (C->S), first frame of a connection: from = login name, to = service name ("weixinserver"),
 *     body = LoginBody: str password, str token, int32 extLength, ext bytes (the extended information).</li>
 * <li>LOGIN_OK / LOGIN_FAIL (S->C): id = the LOGIN frame's id; LOGIN_FAIL's body = UTF-8 reason.</li>
 * <li>MESSAGE: a request or a push. The client gives it to WpcfClientHandler.receivedMessage.</li>
 * <li>RESPONSE: a reply, id = the id of the message it answers. The client gives it to
 *     WpcfClientHandler.messageResponsed. WpcfClient sends a frame as RESPONSE when its command has
 *     the RESPONSE_FLAG bit (0x80000000) set, else as MESSAGE.</li>
 * <li>KICK_OUT (S->C): the account logged in elsewhere; the server then closes the connection.</li>
 * <li>HEARTBEAT: sent by the client after heartbeat seconds without input; the server answers with a
 *     HEARTBEAT frame.</li>
 * </ul>
 */
public final class WpcfCodec {

    public static final byte TYPE_LOGIN = 1;
    public static final byte TYPE_LOGIN_OK = 2;
    public static final byte TYPE_LOGIN_FAIL = 3;
    public static final byte TYPE_MESSAGE = 4;
    public static final byte TYPE_RESPONSE = 5;
    public static final byte TYPE_KICK_OUT = 6;
    public static final byte TYPE_HEARTBEAT = 7;

    public static final int RESPONSE_FLAG = 0x80000000;
    public static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] EMPTY = new byte[0];

    private WpcfCodec() {
    }

    /**
     * One frame.
     */
    public static class Frame {

        public final byte type;
        public final String from;
        public final String to;
        public final String id;
        public final int command;
        public final byte[] body;

        public Frame(byte type, String from, String to, String id, int command, byte[] body) {
            this.type = type;
            this.from = from == null ? "" : from;
            this.to = to == null ? "" : to;
            this.id = id == null ? "" : id;
            this.command = command;
            this.body = body == null ? EMPTY : body;
        }

        @Override
        public String toString() {
            return "Frame{type=" + type + ", from=" + from + ", to=" + to + ", id=" + id + ", command=0x"
                    + Integer.toHexString(command) + ", body=" + body.length + "B}";
        }
    }

    /**
     * Body of a LOGIN frame.
     */
    public static class LoginBody {

        public final String password;
        public final String token;
        public final byte[] ext;

        public LoginBody(String password, String token, byte[] ext) {
            this.password = password == null ? "" : password;
            this.token = token == null ? "" : token;
            this.ext = ext == null ? EMPTY : ext;
        }

        public byte[] toBytes() {
            byte[] p = password.getBytes(UTF8);
            byte[] t = token.getBytes(UTF8);
            ByteBuffer bb = ByteBuffer.allocate(2 + p.length + 2 + t.length + 4 + ext.length);
            putString(bb, p);
            putString(bb, t);
            bb.putInt(ext.length).put(ext);
            return bb.array();
        }

        public static LoginBody fromBytes(byte[] bytes) {
            ByteBuffer bb = ByteBuffer.wrap(bytes);
            String password = getString(bb);
            String token = getString(bb);
            return new LoginBody(password, token, getBytes(bb));
        }
    }

    private static byte[] utf8(String s) {
        byte[] b = s.getBytes(UTF8);
        if (b.length > 0xFFFF) {
            throw new IllegalArgumentException("string too long for a frame: " + b.length + " bytes");
        }
        return b;
    }

    private static void putString(ByteBuffer bb, byte[] b) {
        bb.putShort((short) b.length).put(b);
    }

    private static String getString(ByteBuffer bb) {
        byte[] b = new byte[bb.getShort() & 0xFFFF];
        bb.get(b);
        return new String(b, UTF8);
    }

    private static byte[] getBytes(ByteBuffer bb) {
        int len = bb.getInt();
        if (len < 0 || len > bb.remaining()) {
            throw new IllegalArgumentException("bad length " + len);
        }
        byte[] b = new byte[len];
        bb.get(b);
        return b;
    }

    /**
     * The whole frame, length field included.
     */
    public static byte[] encode(Frame frame) {
        byte[] from = utf8(frame.from);
        byte[] to = utf8(frame.to);
        byte[] id = utf8(frame.id);
        int length = 1 + 2 + from.length + 2 + to.length + 2 + id.length + 4 + 4 + frame.body.length;
        ByteBuffer bb = ByteBuffer.allocate(4 + length);
        bb.putInt(length).put(frame.type);
        putString(bb, from);
        putString(bb, to);
        putString(bb, id);
        bb.putInt(frame.command).putInt(frame.body.length).put(frame.body);
        return bb.array();
    }

    /**
     * A frame from the bytes after the length field.
     */
    public static Frame decode(byte[] payload) {
        ByteBuffer bb = ByteBuffer.wrap(payload);
        byte type = bb.get();
        String from = getString(bb);
        String to = getString(bb);
        String id = getString(bb);
        int command = bb.getInt();
        return new Frame(type, from, to, id, command, getBytes(bb));
    }

    /**
     * MINA codec: writes Frame objects, reads Frame objects.
     */
    public static ProtocolCodecFactory codecFactory() {
        final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {

            @Override
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                out.write(IoBuffer.wrap(WpcfCodec.encode((Frame) message)));
            }
        };
        final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {

            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
                    throws Exception {
                if (in.remaining() < 4) {
                    return false;
                }
                int length = in.getInt(in.position());
                if (length < 1 || length > MAX_FRAME_LENGTH) {
                    throw new ProtocolDecoderException("bad frame length " + length);
                }
                if (in.remaining() < 4 + length) {
                    return false;
                }
                in.getInt();
                byte[] payload = new byte[length];
                in.get(payload);
                try {
                    out.write(WpcfCodec.decode(payload));
                } catch (RuntimeException e) {
                    throw new ProtocolDecoderException("bad frame", e);
                }
                return true;
            }
        };
        return new ProtocolCodecFactory() {

            @Override
            public ProtocolEncoder getEncoder(IoSession session) {
                return encoder;
            }

            @Override
            public ProtocolDecoder getDecoder(IoSession session) {
                return decoder;
            }
        };
    }
}
