/*
 * The learning circle's paths: /usershare/share.htm keeps each share a user posts, /usershare/userShareList.htm
 * lists the shares held (newest first) with their comments, their sounds at the address where UploadServer serves
 * them, /usershare/comment.htm adds a comment to a held share,
 * /usershare/unReadShareCount.htm counts the shares of others newer than the user's last look at the list, and the
 * comments and praises others made on the user's shares since then.
 * The favorites: /collect/list.json lists (newest first, paged by createTime) and /collect/remove.json drops what
 * WebRoutes' /collect/add.json keeps in its collects.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class LearningRoutes {

    private final AppServer server;

    /** The shares posted, newest first: the form /usershare/share.htm was sent plus realName, creationTime, commentList. */
    public final List<JSONObject> shares = new CopyOnWriteArrayList<JSONObject>();

    /** When each user last listed the shares. */
    private final Map<String, Long> lastLook = new ConcurrentHashMap<String, Long>();

    private final AtomicLong clock = new AtomicLong(System.currentTimeMillis());

    private final WebRoutes web;

    /** The web routes answer /collect/add.json and hold the collects listed and removed here. */
    public LearningRoutes(AppServer server, WebRoutes web) {
        this.server = server;
        this.web = web;
        server.route("/collect/list.json", this::collects);
        server.route("/collect/remove.json", this::uncollect);
        server.route("/usershare/share.htm", this::share);
        server.route("/usershare/userShareList.htm", this::list);
        server.route("/usershare/comment.htm", this::comment);
        server.route("/usershare/unReadShareCount.htm", this::unread);
    }

    /** A share by id, or null. */
    public JSONObject share(String id) {
        for (JSONObject share : shares) {
            if (share.getString("id").equals(id)) {
                return share;
            }
        }
        return null;
    }

    private JSONObject share(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        JSONObject share = new JSONObject(true);
        share.putAll(form);
        share.put("realName", user.getString("nickName"));
        share.put("headIconUrl", user.getString("headIcon"));
        share.put("creationTime", clock.incrementAndGet());
        share.put("commentList", new JSONArray());
        share.put("praiseList", new JSONArray());
        shares.add(0, share);
        return AppServer.ok().fluentPut("id", share.getString("id"));
    }

    private JSONObject list(Map<String, String> form) throws IOException {
        if (server.user(form) == null) {
            return AppServer.fail("用户不存在");
        }
        lastLook.put(form.get("userId"), clock.get());
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject share : shares) {
            if (form.get("shareUserId") == null || form.get("shareUserId").equals(share.getString("userId"))) {
                list.add(served(share));
            }
        }
        return AppServer.ok().fluentPut("userShareList", list);
    }

    /** A share as listed: its and its comments' sounds at the address where the upload server serves them. */
    private static JSONObject served(JSONObject share) throws IOException {
        JSONObject view = (JSONObject) share.clone();
        JSONArray comments = new JSONArray();
        for (Object o : share.getJSONArray("commentList")) {
            comments.add(served((JSONObject) ((JSONObject) o).clone(), "sounds"));
        }
        return served(view, "sounds").fluentPut("commentList", comments);
    }

    private static JSONObject served(JSONObject item, String key) throws IOException {
        String value = item.getString(key);
        return value == null || !value.startsWith("/") ? item : item.fluentPut(key, UploadServer.shared().url() + value);
    }

    private JSONObject comment(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject share = share(String.valueOf(form.get("topId")));
        if (user == null || share == null) {
            return AppServer.fail(user == null ? "用户不存在" : "分享已删除");
        }
        JSONObject comment = new JSONObject(true);
        comment.putAll(form);
        comment.put("commentId", "c" + clock.incrementAndGet());
        comment.put("realName", user.getString("nickName"));
        comment.put("showName", user.getString("nickName"));
        comment.put("creationTime", clock.get());
        share.getJSONArray("commentList").add(comment);
        return AppServer.ok().fluentPut("id", comment.getString("commentId"));
    }

    private JSONObject unread(Map<String, String> form) {
        String userId = form.get("userId");
        long since = lastLook.containsKey(userId) ? lastLook.get(userId) : 0;
        int count = 0, messages = 0;
        String avatar = null;
        for (JSONObject share : shares) {
            if (!share.getString("userId").equals(userId)) {
                if (share.getLongValue("creationTime") > since) {
                    count++;
                    avatar = avatar == null ? share.getString("headIconUrl") : avatar;
                }
                continue;
            }
            for (String list : new String[] {"commentList", "praiseList"}) {
                for (Object o : share.getJSONArray(list)) {
                    JSONObject item = (JSONObject) o;
                    if (item.getLongValue("creationTime") > since && !userId.equals(item.getString("userId"))) {
                        messages++;
                    }
                }
            }
        }
        return AppServer.ok().fluentPut("shareCount", count).fluentPut("newMessageCount", messages)
            .fluentPut("latestAvatarUrl", avatar).fluentPut("needRefresh", "0");
    }

    private JSONObject collects(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("用户不存在");
        }
        String eventType = String.valueOf(form.get("eventType"));
        String salt = form.get("salt");
        long cursor = salt == null || salt.isEmpty() ? 0 : Long.parseLong(salt);
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (web.collects) {
            for (JSONObject collect : web.collects) {
                long time = collect.getLongValue("createTime");
                boolean inPage = "1".equals(eventType) ? time < cursor : !"2".equals(eventType) || time > cursor;
                if (form.get("userId").equals(collect.getString("userId")) && inPage) {
                    JSONObject row = new JSONObject(true);
                    row.putAll(collect);
                    String ext = collect.getString("ext");
                    if (ext != null && ext.startsWith("{")) {
                        row.putAll(JSONObject.parseObject(ext));
                    }
                    row.put("creationTime", time);
                    list.add(0, row);
                }
            }
        }
        return AppServer.ok().fluentPut("collectList", list);
    }

    private JSONObject uncollect(Map<String, String> form) {
        synchronized (web.collects) {
            for (JSONObject collect : web.collects) {
                if (collect.getString("id").equals(form.get("id"))
                    && collect.getString("userId").equals(form.get("userId"))) {
                    web.collects.remove(collect);
                    return AppServer.ok();
                }
            }
        }
        return AppServer.fail("收藏不存在");
    }
}
