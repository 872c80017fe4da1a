/*
 * Stand-in for the chat server (the WebsiteConfig weixinServerUrl, "host:port"), started in-process on 127.0.0.1 by
 * the tests and by the start command. It speaks the framing of com.selmelia.base.wpcf.WpcfCodec over Apache MINA and
 * the app's message bodies (net.quatenex.weixinserver.message.**). It logs in the accounts the app server holds
 * (token = MD5 of the userId), relays chat messages (to a user, or to the members of a chat group it holds) to the
 * receiver's connection or keeps them for the offline batch sent after the receiver's LoginReadyMessage, answers the
 * requests the client waits for from what it holds (the groups with their members' nicknames, and the system and app
 * notices, are the app server's), and
 * pushes the notices and friend requests it is given. A friend request (FromRequestFriendMessage) goes to the asked user
 * as ToRequestFriendMessage; a request back to a user who asked first is the acceptance: both become friends and the
 * first asker gets ToClientRequestHandledMessage (AGREE). The followed public accounts, and after that list their
 * messages not yet acknowledged, come from the app server's SubscriptionRoutes.Store. A second login of an account
 * kicks the first one out. A body longer than AbstractMessage.SPLIT_SIZE goes out as SplitedMessage fragments. It
 * keeps every frame it was sent.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfCodec;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.util.SecurityUtils;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.SysAndAppNewsMessage;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.message.common.HttpTypeResponse;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.FromQueryFriendVersionII;
import net.quatenex.weixinserver.message.httptype.GroupCreateVerisonII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.GroupMasterChange;
import net.quatenex.weixinserver.message.httptype.GroupReleasedMessage;
import net.quatenex.weixinserver.message.httptype.PublicAttentedInfoMessage;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.resp.FromClientMsgReadedResp;
import net.quatenex.weixinserver.message.httptype.resp.FromQueryFriendVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupMasterChangeResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupReleasedRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicAttentedInfoRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.SysAndAppNewsRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientBigBagMsgRespMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {

    public static final String NAME = "weixinserver";
    /** Messages in one offline bag at most. */
    public static final int BAG_SIZE = 20;

    /** A chat message kept for a receiver who was offline. */
    public static class Kept {
        public final String msgId;
        public final String fromUserId;
        public final int msgType;
        public final byte[] content;
        public final Date sendTime;
        public final String ext;

        Kept(String msgId, String fromUserId, int msgType, byte[] content, Date sendTime, String ext) {
            this.msgId = msgId;
            this.fromUserId = fromUserId;
            this.msgType = msgType;
            this.content = content;
            this.sendTime = sendTime;
            this.ext = ext;
        }
    }

    private final AppServer app;
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();

    /** Every frame the clients sent, in order (logins, requests, acks). */
    public final List<WpcfCodec.Frame> received = Collections.synchronizedList(new ArrayList<WpcfCodec.Frame>());
    /** Chat groups: groupId -> {groupId, groupName, masterId, memberIds[], isHigher (1: a new-version group)}: the app
     * server's. */
    public final Map<String, JSONObject> groups;
    /** Chat messages kept for offline receivers: receiver's userId -> conversation (sender's userId or groupId) -> messages, oldest first. */
    public final Map<String, Map<String, List<Kept>>> kept = new ConcurrentHashMap<String, Map<String, List<Kept>>>();
    /** Pushes given for users who were offline, sent after their LoginReadyMessage. */
    public final Map<String, List<AbstractMessage>> pending = new ConcurrentHashMap<String, List<AbstractMessage>>();
    /** Friends of each user (answer of FromQueryFriendVersionII): the app server's. */
    public final Map<String, Set<String>> friends;
    /** Friend requests not answered yet: the asked user's userId -> the users who asked. */
    public final Map<String, Set<String>> requests = new ConcurrentHashMap<String, Set<String>>();
    /** Subscription accounts, who follows them and their messages (answer of PublicAttentedInfoMessage): the app server's. */
    public final SubscriptionRoutes.Store publicAccounts;
    /** Ids of the public accounts' messages each user has acknowledged (PublicMsgDetailsRespMessage). */
    public final Map<String, Set<String>> publicMsgsAcked = new ConcurrentHashMap<String, Set<String>>();
    /** Ids of the messages their receivers have read. */
    public final Set<String> readMsgIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    public ChatServer(AppServer app) {
        this.app = app;
        this.friends = app.friends;
        this.groups = app.chatGroups;
        this.publicAccounts = app.publics;
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(WpcfCodec.codecFactory()));
        acceptor.setHandler(new Handler());
    }

    public static ChatServer start(AppServer app) throws IOException {
        ChatServer server = new ChatServer(app);
        server.acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        return server;
    }

    /** "host:port", the form of WebsiteConfig.weixinServerUrl. */
    public String address() {
        InetSocketAddress a = acceptor.getLocalAddress();
        return a.getHostString() + ":" + a.getPort();
    }

    public void stop() {
        acceptor.unbind();
        acceptor.dispose(false);
    }

    public boolean isOnline(String userId) {
        IoSession s = sessions.get(userId);
        return s != null && s.isConnected();
    }

    /** Drops the user's connection (as a network fault would). */
    public void drop(String userId) {
        IoSession s = sessions.remove(userId);
        if (s != null) {
            s.closeNow();
        }
    }

    /** The received messages of a class, decoded. */
    public <T extends AbstractMessage> List<T> received(Class<T> type) {
        List<T> found = new ArrayList<T>();
        synchronized (received) {
            for (WpcfCodec.Frame f : received) {
                AbstractMessage m = AbstractMessage.fromBytes(f.command, f.body);
                if (type.isInstance(m)) {
                    found.add(type.cast(m));
                }
            }
        }
        return found;
    }

    /** Frames the clients sent with a command. */
    public List<WpcfCodec.Frame> frames(int command) {
        List<WpcfCodec.Frame> found = new ArrayList<WpcfCodec.Frame>();
        synchronized (received) {
            for (WpcfCodec.Frame f : received) {
                if (f.command == command) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    /** Pushes a notice (ToClientNoticeMessage) to a user now, or after the user's next login. */
    public void pushNotice(String userId, int noticeType, String targetId, String prompt, String ext) {
        ToClientNoticeMessage notice = new ToClientNoticeMessage(noticeType, targetId, prompt);
        notice.setExt(ext);
        push(userId, notice);
    }

    /** Pushes a friend request from one user to another. */
    public void pushFriendRequest(String toUserId, String fromUserId, String verifyMessage) {
        requests.computeIfAbsent(toUserId, k -> ConcurrentHashMap.newKeySet()).add(fromUserId);
        push(toUserId, new ToRequestFriendMessage(UUIDUtils.createId(), toUserId, fromUserId, new Date(), verifyMessage));
    }

    /**
     * Sends an online user the messages of each followed public account not acknowledged yet (PublicMsgDetailsMessage,
     * one an account); an offline user gets them after asking for the followed list at the next login.
     */
    public void pushPublicMsgs(String userId) {
        Set<String> acked = publicMsgsAcked.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
        for (JSONObject account : publicAccounts.followed(userId)) {
            String publicId = account.getString("id");
            JSONArray msgList = publicAccounts.msgList(publicId, acked);
            if (!msgList.isEmpty()) {
                send(userId, WpcfCodec.TYPE_MESSAGE, NAME, UUIDUtils.createId(), new PublicMsgDetailsMessage(
                    new JSONObject(true).fluentPut("publicId", publicId).fluentPut("msgList", msgList).toJSONString()));
            }
        }
    }

    /** Sends a push to the user if online, else keeps it for the user's next login. */
    public void push(String userId, AbstractMessage message) {
        if (!send(userId, WpcfCodec.TYPE_MESSAGE, NAME, UUIDUtils.createId(), message)) {
            list(pending, userId).add(message);
        }
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<T>());
            map.put(key, list);
        }
        return list;
    }

    /** Writes a message to a user's connection; a long body goes as SplitedMessage fragments under one id. */
    private boolean send(String userId, byte type, String from, String id, AbstractMessage message) {
        IoSession s = sessions.get(userId);
        if (s == null || !s.isConnected()) {
            return false;
        }
        for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
            s.write(new WpcfCodec.Frame(type, from, userId, id, part.getCommand(), part.getBytes()));
        }
        return true;
    }

    private void reply(IoSession s, WpcfCodec.Frame request, AbstractMessage response) {
        s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_RESPONSE, NAME, request.from, request.id, response.getCommand(),
            response.getBytes()));
    }

    private void login(IoSession s, WpcfCodec.Frame frame) {
        String userId = frame.from;
        WpcfCodec.LoginBody body = WpcfCodec.LoginBody.fromBytes(frame.body);
        String reason = null;
        if (!app.users.containsKey(userId)) {
            reason = "用户不存在";
        } else if (!body.token.equalsIgnoreCase(SecurityUtils.encodeByMD5(userId))) {
            reason = "token错误";
        }
        if (reason != null) {
            s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_LOGIN_FAIL, NAME, userId, frame.id, 0,
                reason.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return;
        }
        IoSession old = sessions.put(userId, s);
        if (old != null && old != s && old.isConnected()) {
            // 账号在别处登录：踢掉原来的连接
            old.write(new WpcfCodec.Frame(WpcfCodec.TYPE_KICK_OUT, NAME, userId, UUIDUtils.createId(), 0, null));
            old.closeOnFlush();
        }
        s.setAttribute("userId", userId);
        s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_LOGIN_OK, NAME, userId, frame.id, 0, null));
    }

    /** After LoginReadyMessage: the pushes kept for the user, then the first offline bag. */
    private void loginReady(String userId) {
        List<AbstractMessage> waiting = pending.remove(userId);
        if (waiting != null) {
            for (AbstractMessage m : waiting) {
                push(userId, m);
            }
        }
        sendNextBag(userId);
    }

    /** One bag of the newest kept messages of one conversation; the client acks it to get the next. */
    private synchronized void sendNextBag(String userId) {
        Map<String, List<Kept>> byFrom = kept.get(userId);
        if (byFrom == null || byFrom.isEmpty()) {
            return;
        }
        String conversation = byFrom.keySet().iterator().next();
        List<Kept> messages = byFrom.get(conversation);
        int total = messages.size();
        List<BagMsgMessage> bag = new ArrayList<BagMsgMessage>();
        for (int i = total - 1; i >= 0 && bag.size() < BAG_SIZE; i--) {
            Kept k = messages.remove(i);
            bag.add(new BagMsgMessage(k.msgId, k.fromUserId, k.msgType, k.content, k.sendTime, k.ext));
        }
        if (messages.isEmpty()) {
            byFrom.remove(conversation);
        }
        JSONObject group = groups.get(conversation);
        send(userId, WpcfCodec.TYPE_MESSAGE, NAME, UUIDUtils.createId(), group == null
            ? new ToClientBigBagMsgMessage(ToType.USER.getValue(), conversation, null, null, bag, total)
            : new ToClientBigBagMsgMessage(ToType.GROUP.getValue(), conversation, group.getString("groupName"),
                memberHash(group), bag, total));
    }

    /** A chat message: relayed to the receivers' connections or kept for the offline batch; the sender gets the receive time. */
    private void chat(IoSession s, WpcfCodec.Frame frame, String fromUserId, FromClientMsgMessage m) {
        Date now = new Date();
        String toId = m.getToId();
        JSONObject group = m.getToType() == ToType.GROUP ? groups.get(toId) : null;
        List<String> receivers = new ArrayList<String>();
        if (m.getToType() == ToType.USER && app.users.containsKey(toId)) {
            receivers.add(toId);
        } else if (group != null && members(group).contains(fromUserId)) {
            receivers.addAll(members(group));
            receivers.remove(fromUserId);
        } else {
            // 未知的接收者或不在群中：receiveTime为0表示发送失败
            reply(s, frame, new FromClientMsgRespMessage(frame.id, new Date(0), 0));
            return;
        }
        reply(s, frame, new FromClientMsgRespMessage(frame.id, now, 0));
        ToClientMsgMessage out = group == null
            ? new ToClientMsgMessage(fromUserId, ToType.USER.getValue(), null, null, null, m.getMsgType().getValue(),
                m.getContent(), m.getFileFormat(), m.getStoreType(), now, frame.id)
            : new ToClientMsgMessage(fromUserId, ToType.GROUP.getValue(), toId, memberHash(group),
                group.getString("groupName"), m.getMsgType().getValue(), m.getContent(), m.getFileFormat(),
                m.getStoreType(), now, frame.id);
        out.setExt(m.getExt());
        for (String receiver : receivers) {
            if (!send(receiver, WpcfCodec.TYPE_MESSAGE, fromUserId, UUIDUtils.createId(), out)) {
                Map<String, List<Kept>> byConversation = kept.get(receiver);
                if (byConversation == null) {
                    byConversation = Collections.synchronizedMap(new java.util.LinkedHashMap<String, List<Kept>>());
                    kept.put(receiver, byConversation);
                }
                list(byConversation, group == null ? fromUserId : toId).add(new Kept(frame.id, fromUserId,
                    m.getMsgType().getValue(), m.getContent(), now, m.getExt()));
            }
        }
    }

    private static List<String> members(JSONObject group) {
        return group.getJSONArray("memberIds").toJavaList(String.class);
    }

    /** The group's member hash: MD5 of its sorted member ids. */
    public static String memberHash(JSONObject group) {
        return SecurityUtils.encodeByMD5(String.valueOf(new TreeSet<String>(members(group))));
    }

    private static String result(boolean success, String message) {
        return new JSONObject(true).fluentPut("success", success ? 1 : 0).fluentPut("message", message).toJSONString();
    }

    /** The group requests: create or add members, detail, exit (or remove a member), dissolve, change the master. */
    private AbstractMessage group(String userId, AbstractMessage m) {
        if (m instanceof GroupExitMessage) {
            GroupExitMessage exit = (GroupExitMessage) m;
            JSONObject group = groups.get(exit.getGroupId());
            boolean allowed = group != null && (userId.equals(exit.getUserId()) || userId.equals(group.getString("masterId")));
            boolean success = allowed && group.getJSONArray("memberIds").remove(exit.getUserId());
            return new GroupExitRespMessage(success, exit.getGroupId(), exit.getUserId(),
                group == null ? "" : memberHash(group), "");
        }
        JSONObject p = JSON.parseObject(json(m));
        String groupId = p.getString("groupId");
        JSONObject group = groups.get(groupId);
        boolean master = group != null && userId.equals(group.getString("masterId"));
        if (m instanceof GroupCreateVerisonII) {
            if (group == null || p.getIntValue("isNew") == 1) {
                group = new JSONObject(true).fluentPut("groupId", groupId).fluentPut("groupName", p.getString("groupName"))
                    .fluentPut("masterId", p.getString("masterId")).fluentPut("memberIds", new JSONArray())
                    .fluentPut("isHigher", 1);
                groups.put(groupId, group);
            }
            JSONArray memberIds = group.getJSONArray("memberIds");
            for (String id : p.getJSONArray("memberIds").toJavaList(String.class)) {
                if (!memberIds.contains(id)) {
                    memberIds.add(id);
                }
            }
            return new GroupCreateVerisonIIResp(new JSONObject(true).fluentPut("success", 1).fluentPut("groupId", groupId)
                .fluentPut("groupName", group.getString("groupName")).fluentPut("memberHash", memberHash(group))
                .toJSONString());
        } else if (m instanceof GroupDetailVersionII) {
            long now = System.currentTimeMillis();
            JSONObject reply = new JSONObject(true).fluentPut("groupId", groupId).fluentPut("updateTime", now);
            JSONArray memberList = new JSONArray();
            if (group != null) {
                JSONObject nickNames = group.getJSONObject("nickNames");
                for (String id : members(group)) {
                    JSONObject user = app.users.get(id);
                    JSONObject member = new JSONObject(true).fluentPut("userId", id)
                        .fluentPut("realName", user == null ? "" : user.getString("realName"));
                    // 群昵称：只带上次请求(updateTime)以来改过的
                    if (nickNames != null && nickNames.containsKey(id)
                        && group.getJSONObject("nickNameTimes").getLongValue(id) >= p.getLongValue("updateTime")) {
                        member.put("nickName", nickNames.getString(id));
                    }
                    memberList.add(member);
                }
                reply.fluentPut("groupName", group.getString("groupName")).fluentPut("masterId", group.getString("masterId"))
                    .fluentPut("memberHash", memberHash(group)).fluentPut("summary", group.getString("summary"))
                    .fluentPut("isHigher", group.getIntValue("isHigher"))
                    .fluentPut("allowTopic", ChatRoutes.allowTopic(group, userId) ? 1 : 0);
            }
            // memberType 1：群成员；2：群已解散或已被移出
            return new GroupDetailVersionIIResp(reply.fluentPut("memberList", memberList)
                .fluentPut("memberType", group != null && members(group).contains(userId) ? 1 : 2).toJSONString());
        } else if (m instanceof GroupReleasedMessage) {
            if (master) {
                groups.remove(groupId);
            }
            return new GroupReleasedRespMessage(result(master, master ? "群已解散" : "只有群主可以解散群"));
        } else {
            String targetId = p.getString("targetId");
            boolean ok = master && members(group).contains(targetId);
            if (ok) {
                group.put("masterId", targetId);
            }
            return new GroupMasterChangeResp(result(ok, ok ? "转让成功" : "只有群主可以转让给群成员"));
        }
    }

    /**
     * The answer of SysAndAppNewsMessage: the user's notices (the app server's) as one category per categoryId, with its
     * newest notice and unread count, under sysNotice or appNotice by the notice's superType (8 system, 9 app; 8 when it
     * has none); each kind's version is its newest notice's time.
     */
    private String notices(String userId, long sysVersion, long appVersion) {
        Map<String, JSONObject> categories = new java.util.LinkedHashMap<String, JSONObject>();
        long[] versions = new long[2];
        for (JSONObject notice : app.systemNotices) {
            if (!notice.getString("userId").equals(userId)) {
                continue;
            }
            long time = notice.getLongValue("creationTime");
            int superType = notice.containsKey("superType") ? notice.getIntValue("superType") : 8;
            versions[superType - 8] = Math.max(versions[superType - 8], time);
            JSONObject category = categories.computeIfAbsent(notice.getString("categoryId"), id -> new JSONObject(true)
                .fluentPut("id", id).fluentPut("name", notice.getString("categoryName")).fluentPut("superType", superType)
                .fluentPut("lastMsgTime", 0L).fluentPut("msgUnread", 0));
            if (time >= category.getLongValue("lastMsgTime")) {
                category.fluentPut("lastMsg", JSON.parseObject(notice.getString("contentJson")).getString("content"))
                    .fluentPut("lastMsgTime", time);
            }
            category.put("msgUnread", category.getIntValue("msgUnread") + (notice.getIntValue("readed") == 1 ? 0 : 1));
        }
        JSONArray list = new JSONArray(new ArrayList<Object>(categories.values()));
        return new JSONObject(true).fluentPut("sysNotice", noticeKind(list, 8, versions[0], sysVersion))
            .fluentPut("appNotice", noticeKind(list, 9, versions[1], appVersion)).fluentPut("level2Notice", list)
            .fluentPut("templeteVersion", "0").toJSONString();
    }

    /** One kind (superType) of the categories, with its version and whether it differs from the one the app sent. */
    private static JSONObject noticeKind(JSONArray categories, int superType, long version, long sent) {
        JSONArray list = new JSONArray();
        for (Object category : categories) {
            if (((JSONObject) category).getIntValue("superType") == superType) {
                list.add(category);
            }
        }
        return new JSONObject(true).fluentPut("isNeedUpdate", version == sent ? 0 : 1).fluentPut("version", version)
            .fluentPut("categories", list);
    }

    private static String json(AbstractMessage m) {
        return ((HttpTypeResponse) m).getReturnJson();
    }

    private void message(IoSession s, WpcfCodec.Frame frame) {
        AbstractMessage m = AbstractMessage.fromBytes(frame.command, frame.body);
        String userId = (String) s.getAttribute("userId");
        if (m instanceof LoginReadyMessage) {
            loginReady(userId);
        } else if (m instanceof FromClientMsgMessage) {
            chat(s, frame, userId, (FromClientMsgMessage) m);
        } else if (m instanceof ToClientBigBagMsgRespMessage) {
            sendNextBag(userId);
        } else if (m instanceof FromClientMsgReaded) {
            JSONObject p = JSON.parseObject(json(m));
            JSONArray ids = p.getJSONArray("msgIds");
            if (p.getIntValue("isRead") == 1 && ids != null) {
                readMsgIds.addAll(ids.toJavaList(String.class));
            }
            reply(s, frame, new FromClientMsgReadedResp(new JSONObject(true).fluentPut("isRead", p.getIntValue("isRead"))
                .fluentPut("userId", userId).toJSONString()));
        } else if (m instanceof FromQueryFriendVersionII) {
            Set<String> ids = friends.get(userId);
            String version = SecurityUtils.encodeByMD5(String.valueOf(ids == null ? "" : new TreeSet<String>(ids)));
            JSONObject p = JSON.parseObject(json(m));
            reply(s, frame, new FromQueryFriendVersionIIResp(new JSONObject(true).fluentPut("version", version)
                .fluentPut("changed", !version.equals(p.getString("friendHash"))).toJSONString()));
        } else if (m instanceof PublicAttentedInfoMessage) {
            JSONArray array = new JSONArray();
            array.addAll(publicAccounts.followed(userId));
            reply(s, frame, new PublicAttentedInfoRespMessage(new JSONObject(true).fluentPut("publicList", array)
                .fluentPut("version", String.valueOf(array.size())).toJSONString()));
            pushPublicMsgs(userId);
        } else if (m instanceof PublicMsgDetailsRespMessage) {
            JSONArray ids = JSON.parseObject(json(m)).getJSONArray("msgIds");
            if (ids != null) {
                publicMsgsAcked.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).addAll(ids.toJavaList(String.class));
            }
        } else if (m instanceof SysAndAppNewsMessage) {
            SysAndAppNewsMessage asked = (SysAndAppNewsMessage) m;
            reply(s, frame, new SysAndAppNewsRespMessage(notices(userId, asked.getSysVersion(), asked.getAppVersion())));
        } else if (m instanceof GroupExitMessage || m instanceof GroupCreateVerisonII || m instanceof GroupDetailVersionII
            || m instanceof GroupReleasedMessage || m instanceof GroupMasterChange) {
            reply(s, frame, group(userId, m));
        } else if (m instanceof FromRequestFriendMessage) {
            FromRequestFriendMessage r = (FromRequestFriendMessage) m;
            Set<String> askedMe = requests.get(userId);
            if (askedMe != null && askedMe.remove(r.getToUserId())) {
                // 对方先申请过：视为同意，双方成为好友并告知申请人
                friends.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(r.getToUserId());
                friends.computeIfAbsent(r.getToUserId(), k -> ConcurrentHashMap.newKeySet()).add(userId);
                push(r.getToUserId(), new ToClientRequestHandledMessage(userId, FriendRequestStateType.AGREE.getValue()));
            } else if (app.users.containsKey(r.getToUserId())) {
                pushFriendRequest(r.getToUserId(), userId, r.getVerifyMessage());
            }
        }
    }

    private class Handler extends IoHandlerAdapter {

        @Override
        public void messageReceived(IoSession s, Object message) {
            WpcfCodec.Frame frame = (WpcfCodec.Frame) message;
            received.add(frame);
            switch (frame.type) {
                case WpcfCodec.TYPE_LOGIN:
                    login(s, frame);
                    break;
                case WpcfCodec.TYPE_HEARTBEAT:
                    s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_HEARTBEAT, NAME, frame.from, "", 0, null));
                    break;
                case WpcfCodec.TYPE_MESSAGE:
                case WpcfCodec.TYPE_RESPONSE:
                    if (s.getAttribute("userId") != null) {
                        message(s, frame);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void sessionClosed(IoSession s) {
            Object userId = s.getAttribute("userId");
            if (userId != null) {
                sessions.remove(userId, s);
            }
        }

        @Override
        public void exceptionCaught(IoSession s, Throwable cause) {
            s.closeNow();
        }
    }
}
