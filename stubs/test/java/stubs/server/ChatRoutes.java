/*
 * Stand-in for the app server's paths the chat socket code calls: the users a chat message or an offline batch names
 * that the app does not hold yet (/user/getUsersByUserIds.htm), answered from the server's accounts; and the chat
 * settings (/chat/user/*, /chat/group/*): each user's notice switch per chat, and on the chat groups the app server
 * shares with the chat server the members' nicknames, the summary, who may post and who is muted, and who keeps the
 * group in the contacts.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatRoutes {

    /** Notice switches ("1" on, "0" off) by userId + "/" + the chat's targetId or groupId; a chat not set is on. */
    public final Map<String, String> noticeSettings = new ConcurrentHashMap<String, String>();

    private final AppServer server;

    public ChatRoutes(AppServer server) {
        this.server = server;
        server.route("/user/getUsersByUserIds.htm", form -> {
            JSONArray list = new JSONArray();
            for (String userId : String.valueOf(form.get("userId")).split(",")) {
                JSONObject user = server.users.get(userId);
                if (user != null) {
                    list.add(new JSONObject(true).fluentPut("userId", userId).fluentPut("userName", user.get("userName"))
                        .fluentPut("realName", user.get("realName")).fluentPut("ownerType", user.get("ownerType"))
                        .fluentPut("headIconUrl", user.get("userIcon")));
                }
            }
            return AppServer.ok().fluentPut("userList", list);
        });
        server.route("/chat/user/get_notice_setting.json", form -> getNotice(form, "targetId"));
        server.route("/chat/group/get_notice_setting.json", form -> getNotice(form, "groupId"));
        server.route("/chat/user/notice_setting.json", form -> setNotice(form, "targetId"));
        server.route("/chat/group/notice_setting.json", form -> setNotice(form, "groupId"));
        server.route("/chat/group/updateIsAddValue.htm", form -> {
            JSONObject group = memberOf(form);
            if (group == null) {
                return AppServer.fail("你不在该群中");
            }
            JSONArray added = list(group, "addedBy");
            added.remove(form.get("userId"));
            if ("1".equals(form.get("isAdd"))) {
                added.add(form.get("userId"));
            }
            return AppServer.ok();
        });
        server.route("/chat/group/updateNickName.json", form -> {
            JSONObject group = memberOf(form);
            if (group == null) {
                return AppServer.fail("你不在该群中");
            }
            nickName(group, form.get("userId"), form.get("nickName"));
            return AppServer.ok();
        });
        server.route("/chat/group/updateSummary.json", form -> setByMaster(form, "summary", form.get("summary")));
        server.route("/chat/group/topic_permission.json", form -> setByMaster(form, "topicMemberIds", ids(form)));
        server.route("/chat/group/chat_forbidden.json", form -> setByMaster(form, "forbiddenIds", ids(form)));
    }

    /** Keeps a member's nickname in the group with the time it was set (the chat server's group detail sends it). */
    public static void nickName(JSONObject group, String userId, String nickName) {
        if (group.getJSONObject("nickNames") == null) {
            group.fluentPut("nickNames", new JSONObject()).put("nickNameTimes", new JSONObject());
        }
        group.getJSONObject("nickNames").put(userId, nickName);
        group.getJSONObject("nickNameTimes").put(userId, System.currentTimeMillis());
    }

    /** Whether a member may post in the group: the master always; the others unless the master chose who may. */
    public static boolean allowTopic(JSONObject group, String userId) {
        JSONArray allowed = group.getJSONArray("topicMemberIds");
        return userId.equals(group.getString("masterId")) || allowed == null || allowed.contains(userId);
    }

    private JSONObject getNotice(Map<String, String> form, String idKey) {
        if (server.user(form) == null) {
            return AppServer.fail("请重新登录");
        }
        String value = noticeSettings.get(form.get("userId") + "/" + form.get(idKey));
        return AppServer.ok().fluentPut("noticeEnable", value == null ? "1" : value);
    }

    private JSONObject setNotice(Map<String, String> form, String idKey) {
        if (server.user(form) == null) {
            return AppServer.fail("请重新登录");
        }
        String value = form.get("noticeEnable");
        if (!"1".equals(value) && !"0".equals(value)) {
            return AppServer.fail("参数错误");
        }
        if ("groupId".equals(idKey) ? memberOf(form) == null : !server.users.containsKey(form.get(idKey))) {
            return AppServer.fail("groupId".equals(idKey) ? "你不在该群中" : "用户不存在");
        }
        noticeSettings.put(form.get("userId") + "/" + form.get(idKey), value);
        return AppServer.ok();
    }

    /** The request's group when the requester is a member of it, or null. */
    private JSONObject memberOf(Map<String, String> form) {
        JSONObject group = server.chatGroups.get(String.valueOf(form.get("groupId")));
        return server.user(form) != null && group != null && list(group, "memberIds").contains(form.get("userId"))
            ? group : null;
    }

    private static JSONArray list(JSONObject group, String key) {
        if (group.getJSONArray(key) == null) {
            group.put(key, new JSONArray());
        }
        return group.getJSONArray(key);
    }

    private static JSONArray ids(Map<String, String> form) {
        JSONArray list = new JSONArray();
        for (String id : (form.get("memberIds") == null ? "" : form.get("memberIds")).split(",")) {
            if (!id.isEmpty()) {
                list.add(id);
            }
        }
        return list;
    }

    private JSONObject setByMaster(Map<String, String> form, String key, Object value) {
        JSONObject group = memberOf(form);
        if (group == null) {
            return AppServer.fail("你不在该群中");
        }
        if (!group.getString("masterId").equals(form.get("userId"))) {
            return AppServer.fail("只有群主可以修改");
        }
        group.put(key, value);
        return AppServer.ok();
    }
}
