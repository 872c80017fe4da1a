/*
 * Stand-in server paths of the public accounts (公众号, /public/*; the bind paths are MediaRoutes'): the accounts
 * held, the ones each user follows (/public/changePublicAttention.htm adds or drops one, /public/getPublicInfos.htm
 * lists them), the search by name, the recommended ones, each account's messages and menus, and a message by id.
 * Everything is answered from what tests put in and what earlier requests posted. The accounts, follows and messages
 * are the app server's (AppServer.publics): the chat server answers the followed list and pushes messages from them.
 * /report/anonymousReport.htm keeps the reports users send of a message (or of other content) in `reports`.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionRoutes {

    /** A page of the search by name. */
    public static final int PAGE_SIZE = 10;

    private final AppServer server;

    /** Accounts by id: {id, name, iconUrl, introduction, publicCode, cancelEnable, fixedEnable, noticeEnable, creationTime}. */
    public final Map<String, JSONObject> accounts;
    /** The ids of the accounts each user follows, in following order. */
    public final Map<String, Set<String>> follows;
    /** Each account's messages, oldest first: the fields of a message (id, publicId, msgType, title, remark, ...). */
    public final Map<String, List<JSONObject>> messages;
    /** Each account's menu: {menuEnable, updatestamp, appoint, subMenuList[{menuName, eventType, content}]}. */
    public final Map<String, JSONObject> menus = new ConcurrentHashMap<String, JSONObject>();

    /** The public accounts, who follows which and their messages: held by the app server (AppServer.publics). */
    public static class Store {
        public final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
        public final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();
        public final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<String, List<JSONObject>>();

        public boolean follows(String userId, String publicId) {
            Set<String> ids = follows.get(userId);
            return ids != null && ids.contains(publicId);
        }

        /** The accounts a user follows, in following order. */
        public List<JSONObject> followed(String userId) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            Set<String> ids = follows.get(userId);
            for (String id : ids == null ? new ArrayList<String>() : new ArrayList<String>(ids)) {
                if (accounts.containsKey(id)) {
                    found.add(accounts.get(id));
                }
            }
            return found;
        }

        /** An account's messages, oldest first, in the entity's field names (createTime), but those whose ids are given. */
        public JSONArray msgList(String publicId, Set<String> except) {
            JSONArray msgList = new JSONArray();
            List<JSONObject> held = messages.get(publicId);
            for (JSONObject msg : held == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(held)) {
                if (!except.contains(msg.getString("id"))) {
                    msgList.add(((JSONObject) msg.clone()).fluentPut("createTime", msg.getLongValue("creationTime")));
                }
            }
            return msgList;
        }
    }

    public SubscriptionRoutes(AppServer server) {
        this.server = server;
        this.accounts = server.publics.accounts;
        this.follows = server.publics.follows;
        this.messages = server.publics.messages;
        server.route("/public/getPublicInfos.htm", this::followed);
        server.route("/public/getPublicInfoById.htm", this::info);
        server.route("/public/getRecommedPublicInfos.htm", this::recommended);
        server.route("/public/getPublicsByName.htm", this::search);
        server.route("/public/changePublicAttention.htm", this::attention);
        server.route("/public/getPublicMsg.htm", form -> msgs(form, false));
        server.route("/public/getBeforeMsgs.htm", form -> msgs(form, true));
        server.route("/public/getPublicMenu.htm", this::menu);
        server.route("/public/getMsgById.htm", this::msgById);
        server.route("/report/anonymousReport.htm", form -> {
            if (form.get("contentId") == null || form.get("contentId").isEmpty() || form.get("reason") == null
                    || form.get("reason").isEmpty()) {
                return AppServer.fail("请选择举报原因");
            }
            reports.add(new JSONObject(true).fluentPutAll(form));
            return AppServer.ok();
        });
    }

    /** The anonymous reports sent (of a message, source GZH, or of other content): contentId, source, reason, userId. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Adds an account that users may unfollow. */
    public JSONObject addAccount(String id, String name, String introduction) {
        JSONObject account = new JSONObject(true).fluentPut("id", id).fluentPut("name", name)
            .fluentPut("iconUrl", "").fluentPut("introduction", introduction).fluentPut("publicCode", "gh_" + id)
            .fluentPut("cancelEnable", 1).fluentPut("fixedEnable", 0).fluentPut("noticeEnable", 1)
            .fluentPut("creationTime", System.currentTimeMillis());
        accounts.put(id, account);
        return account;
    }

    /** Adds a message to an account (msgType as SubscriptionTypeEnum: 1 text, 3 article, ...). */
    public JSONObject addMessage(String publicId, String id, int msgType, String title, String remark, String contentUrl) {
        JSONObject msg = new JSONObject(true).fluentPut("id", id).fluentPut("publicId", publicId)
            .fluentPut("msgType", msgType).fluentPut("title", title).fluentPut("remark", remark)
            .fluentPut("contentUrl", contentUrl).fluentPut("picsUrl", "").fluentPut("share", true)
            .fluentPut("creationTime", System.currentTimeMillis());
        messages.computeIfAbsent(publicId, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(msg);
        return msg;
    }

    public boolean follows(String userId, String publicId) {
        return server.publics.follows(userId, publicId);
    }

    private JSONObject followed(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        JSONArray infos = new JSONArray();
        infos.addAll(server.publics.followed(user.getString("userId")));
        return AppServer.ok().fluentPut("infos", infos);
    }

    private JSONObject info(Map<String, String> form) {
        JSONObject account = accounts.get(form.get("publicId"));
        if (account == null) {
            return AppServer.fail("公众号不存在");
        }
        JSONObject info = (JSONObject) account.clone();
        info.put("lookStatus", follows(form.get("userId"), account.getString("id")) ? 1 : 0);
        return AppServer.ok().fluentPut("info", info);
    }

    private JSONObject recommended(Map<String, String> form) {
        JSONArray infos = new JSONArray();
        int order = 0;
        synchronized (accounts) {
            for (JSONObject account : accounts.values()) {
                if (!follows(form.get("userId"), account.getString("id"))) {
                    infos.add(((JSONObject) account.clone()).fluentPut("displayOrder", ++order));
                }
            }
        }
        return AppServer.ok().fluentPut("publicInfos", infos);
    }

    private JSONObject search(Map<String, String> form) {
        String name = form.get("name") == null ? "" : form.get("name").trim();
        int pageIndex = form.get("pageIndex") == null ? 0 : Integer.parseInt(form.get("pageIndex"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (accounts) {
            for (JSONObject account : accounts.values()) {
                if (account.getString("name").contains(name)) {
                    found.add(account);
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = pageIndex * PAGE_SIZE; i < found.size() && i < (pageIndex + 1) * PAGE_SIZE; i++) {
            page.add(((JSONObject) found.get(i).clone()).fluentPut("title", found.get(i).getString("name")));
        }
        return AppServer.ok().fluentPut("infoList", page);
    }

    /** type 1 follows, 2 unfollows (refused for an account that may not be unfollowed). */
    private JSONObject attention(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject account = accounts.get(form.get("publicId"));
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        if (account == null) {
            return AppServer.fail("公众号不存在");
        }
        Set<String> ids = follows.computeIfAbsent(user.getString("userId"),
            k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
        if ("2".equals(form.get("type"))) {
            if (account.getIntValue("cancelEnable") != 1) {
                return AppServer.fail("该公众号不能取消关注");
            }
            ids.remove(account.getString("id"));
            return AppServer.ok().fluentPut("message", "已取消关注");
        }
        ids.add(account.getString("id"));
        return AppServer.ok().fluentPut("message", "关注成功");
    }

    /** The account's messages, newest first; the older ones (before salt) for getBeforeMsgs. */
    private JSONObject msgs(Map<String, String> form, boolean before) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        if (!follows(user.getString("userId"), form.get("publicId"))) {
            return AppServer.fail("您未关注该公众号");
        }
        long salt = form.get("salt") == null ? Long.MAX_VALUE : Long.parseLong(form.get("salt"));
        JSONArray msgs = new JSONArray();
        List<JSONObject> held = messages.get(form.get("publicId"));
        if (held != null) {
            synchronized (held) {
                for (int i = held.size() - 1; i >= 0; i--) {
                    if (!before || held.get(i).getLongValue("creationTime") < salt) {
                        msgs.add(held.get(i));
                    }
                }
            }
        }
        return AppServer.ok().fluentPut("msgs", msgs);
    }

    private JSONObject menu(Map<String, String> form) {
        JSONObject menu = menus.get(form.get("publicId"));
        if (menu == null) {
            return AppServer.ok().fluentPut("subData", new JSONObject(true).fluentPut("menuEnable", 0)
                .fluentPut("updatestamp", "0").fluentPut("subMenuList", new JSONArray()));
        }
        // 本地菜单与服务器一致时 updatestamp 为 "0"
        JSONObject subData = (JSONObject) menu.clone();
        if (menu.getString("updatestamp").equals(form.get("updatestamp"))) {
            subData.put("updatestamp", "0");
        }
        return AppServer.ok().fluentPut("subData", subData);
    }

    /** A held message by id, in the entity's field names (createTime). */
    private JSONObject msgById(Map<String, String> form) {
        for (List<JSONObject> held : messages.values()) {
            synchronized (held) {
                for (JSONObject msg : held) {
                    if (msg.getString("id").equals(form.get("msgId"))) {
                        return AppServer.ok().fluentPut("msg", ((JSONObject) msg.clone())
                            .fluentPut("createTime", msg.getLongValue("creationTime")));
                    }
                }
            }
        }
        return AppServer.fail("消息不存在");
    }
}
