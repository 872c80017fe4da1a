/*
 * Stand-in for the app server's circle paths (/circle/*.json). It holds the circles, their members (with who may write
 * topics), join requests (each also a system notice to the admin) and notice switches that tests put in and that
 * earlier requests posted, and answers each path from them; the member list of a chat group's settings page comes
 * from the chat groups the app server holds.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CircleRoutes {

    /** Circles by id: id, name, brief, headIcon, adminId, sequence, auditEnable (1: a join waits for the admin's audit). */
    public final Map<String, JSONObject> circles = new ConcurrentHashMap<String, JSONObject>();
    /** Members by circle id, each by userId: userId, realName, avatarUrl, circleId, canWriteTopic, updatestamp. */
    public final Map<String, Map<String, JSONObject>> members = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** Users waiting for the admin's audit, by circle id. */
    public final Map<String, List<JSONObject>> applicants = new ConcurrentHashMap<String, List<JSONObject>>();
    /** New-topic notice switches by circleId + "/" + userId ("1" on, "0" off). */
    public final Map<String, String> noticeSwitches = new ConcurrentHashMap<String, String>();

    /** Topics by id, in CircleShare's names: id, circleId, userId, realName, words, pics, signSwitch, creationTime,
     * status (0 sent), praiseNum, commentNum, praiseList [{userId, avatarUrl}], commentList [{commentId, topId, userId,
     * realName, word, toUserId, toUserName, creationTime}] newest first, and signs (the userIds that signed). */
    public final Map<String, JSONObject> shares = new ConcurrentHashMap<String, JSONObject>();

    private final AppServer server;
    private long clock = System.currentTimeMillis();

    public CircleRoutes(AppServer server) {
        this.server = server;
        server.route("/circle/create.json", this::create);
        server.route("/circle/my_circle.json", this::myCircles);
        server.route("/circle/search.json", this::search);
        server.route("/circle/detail.json", this::detail);
        server.route("/circle/modify_circle_name.json", form -> modify(form, "name"));
        server.route("/circle/modify_circle_brief.json", form -> modify(form, "brief"));
        server.route("/circle/modify_circle_logopath.json", this::modifyLogo);
        server.route("/circle/member.json", this::memberList);
        server.route("/circle/member_in.json", this::memberIn);
        server.route("/circle/member_out.json", this::memberOut);
        server.route("/circle/member_remove.json", this::memberRemove);
        server.route("/circle/member_invite.json", this::memberInvite);
        server.route("/circle/topic_permission.json", this::topicPermission);
        server.route("/circle/member_audit.json", this::memberAudit);
        server.route("/circle/admin_transfer.json", this::adminTransfer);
        server.route("/circle/audit_setting.json", this::auditSetting);
        server.route("/circle/disband.json", this::disband);
        server.route("/circle/share.json", this::share);
        server.route("/circle/share_list.json", this::shareList);
        server.route("/circle/praise_comment_list.json", this::praiseCommentList);
        server.route("/circle/praise.json", this::praise);
        server.route("/circle/praise_cancel.json", this::praiseCancel);
        server.route("/circle/comment.json", form -> comment(form, "commentTime"));
        server.route("/circle/reply.json", form -> comment(form, "replyTime"));
        server.route("/circle/comment_remove.json", form -> removeComment(form.get("commentId")));
        server.route("/circle/reply_remove.json", form -> removeComment(form.get("replyId")));
        server.route("/circle/sign.json", this::sign);
        server.route("/circle/share_remove.json", form -> shares.remove(String.valueOf(form.get("shareId"))) == null
            ? AppServer.fail("该话题已删除") : ok("删除成功"));
        server.route("/circle/check_notice_enable.json", form -> {
            String value = noticeSwitches.get(form.get("circleId") + "/" + form.get("userId"));
            return ok("").fluentPut("noticeEnable", value == null ? "1" : value);
        });
        server.route("/circle/notice_setting.json", form -> {
            if (circle(form) == null) {
                return AppServer.fail("该圈子已解散");
            }
            noticeSwitches.put(form.get("circleId") + "/" + form.get("userId"), form.get("noticeSwitch"));
            return ok("设置成功");
        });
    }

    private synchronized long stamp() {
        return ++clock;
    }

    private static JSONObject ok(String message) {
        return AppServer.ok().fluentPut("message", message);
    }

    private JSONObject circle(Map<String, String> form) {
        String id = form.get("circleId");
        return id == null ? null : circles.get(id);
    }

    private boolean isAdmin(JSONObject circle, Map<String, String> form) {
        return circle.getString("adminId").equals(form.get("userId"));
    }

    private JSONObject addMember(String circleId, String userId, String realName, int canWriteTopic) {
        JSONObject user = server.users.get(userId);
        JSONObject member = new JSONObject(true).fluentPut("userId", userId)
            .fluentPut("realName", realName != null ? realName : user == null ? "" : user.getString("realName"))
            .fluentPut("avatarUrl", "").fluentPut("circleId", circleId).fluentPut("canWriteTopic", canWriteTopic)
            .fluentPut("updatestamp", stamp());
        members.get(circleId).put(userId, member);
        return member;
    }

    /** The circle as the list replies carry it (MyCircle's names, plus logoPath and memberState for the socket's parser). */
    private JSONObject listItem(JSONObject circle, String userId) {
        JSONObject member = members.get(circle.getString("id")).get(userId);
        int canWrite = member == null ? 0 : member.getIntValue("canWriteTopic");
        return new JSONObject(true).fluentPut("id", circle.getString("id")).fluentPut("name", circle.getString("name"))
            .fluentPut("headIcon", circle.getString("headIcon")).fluentPut("logoPath", circle.getString("headIcon"))
            .fluentPut("allowSendTopic", canWrite).fluentPut("memberState", canWrite == 1 ? 2 : 3)
            .fluentPut("updatestamp", circle.getLongValue("updatestamp"));
    }

    /** Holds a new circle with its admin as the first member; joining needs no audit. */
    public JSONObject addCircle(String id, String name, String adminId) {
        JSONObject circle = new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("brief", "")
            .fluentPut("headIcon", "").fluentPut("adminId", adminId)
            .fluentPut("sequence", String.valueOf(10000 + circles.size() + 1)).fluentPut("auditEnable", 0)
            .fluentPut("updatestamp", stamp());
        circles.put(id, circle);
        members.put(id, new LinkedHashMap<String, JSONObject>());
        applicants.put(id, new ArrayList<JSONObject>());
        addMember(id, adminId, null, 1);
        return circle;
    }

    /** Adds a member to a held circle (as a join without audit does). */
    public JSONObject addMember(String circleId, String userId) {
        return addMember(circleId, userId, null, 1);
    }

    private JSONObject create(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("请重新登录");
        }
        String id = form.get("circleId");
        if (id == null || id.isEmpty() || form.get("name") == null || form.get("name").isEmpty()) {
            return AppServer.fail("请输入圈子名称");
        }
        if (circles.containsKey(id)) {
            return AppServer.fail("圈子已存在");
        }
        JSONObject circle = addCircle(id, form.get("name"), user.getString("userId"));
        circle.fluentPut("brief", form.get("brief") == null ? "" : form.get("brief"))
            .fluentPut("headIcon", form.get("logoPath") == null ? "" : form.get("logoPath"));
        return ok("创建成功").fluentPut("logoPath", circle.getString("headIcon"));
    }

    private JSONObject myCircles(Map<String, String> form) {
        String userId = form.get("userId");
        JSONArray list = new JSONArray();
        for (JSONObject circle : circles.values()) {
            if (members.get(circle.getString("id")).containsKey(userId)) {
                list.add(listItem(circle, userId));
            }
        }
        return ok("").fluentPut("code", "10000").fluentPut("updatestamp", stamp()).fluentPut("circleList", list);
    }

    private JSONObject search(Map<String, String> form) {
        String keyword = form.get("keyword") == null ? "" : form.get("keyword").trim();
        JSONArray list = new JSONArray();
        for (JSONObject circle : circles.values()) {
            if (!keyword.isEmpty() && (circle.getString("name").contains(keyword)
                    || keyword.equals(circle.getString("sequence")))) {
                list.add(listItem(circle, form.get("userId")));
            }
        }
        return ok("").fluentPut("circleList", list);
    }

    private JSONObject detail(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            // An empty name tells the app the circle has been disbanded.
            return ok("").fluentPut("circleInfo", new JSONObject());
        }
        Map<String, JSONObject> in = members.get(circle.getString("id"));
        JSONObject admin = in.get(circle.getString("adminId"));
        JSONObject me = in.get(form.get("userId"));
        JSONObject info = new JSONObject(true);
        info.putAll(circle);
        info.fluentPut("memberNum", in.size()).fluentPut("adminName", admin == null ? "" : admin.getString("realName"))
            .fluentPut("in", me == null ? 0 : 1).fluentPut("allowTopic", me == null ? "0" : me.getString("canWriteTopic"));
        return ok("").fluentPut("circleInfo", info);
    }

    private JSONObject modify(Map<String, String> form, String field) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!isAdmin(circle, form)) {
            return AppServer.fail("只有圈主可以修改");
        }
        String value = form.get(field) == null ? "" : form.get(field).trim();
        if ("name".equals(field) && value.isEmpty()) {
            return AppServer.fail("圈子名称不能为空");
        }
        circle.fluentPut(field, value).fluentPut("updatestamp", stamp());
        return ok("修改成功");
    }

    private JSONObject modifyLogo(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        circle.fluentPut("headIcon", form.get("logoPath")).fluentPut("updatestamp", stamp());
        return ok("修改成功").fluentPut("logoPath", form.get("logoPath"));
    }

    private JSONObject memberList(Map<String, String> form) {
        JSONObject circle = circle(form);
        JSONObject group = server.chatGroups.get(String.valueOf(form.get("circleId")));
        if (circle == null && group != null) {
            // a chat group's settings page lists its members the same way, with who may post
            JSONArray list = new JSONArray();
            for (String userId : group.getJSONArray("memberIds").toJavaList(String.class)) {
                JSONObject user = server.users.get(userId);
                list.add(new JSONObject(true).fluentPut("userId", userId)
                    .fluentPut("realName", user == null ? "" : user.getString("realName")).fluentPut("avatarUrl", "")
                    .fluentPut("circleId", group.getString("groupId"))
                    .fluentPut("canWriteTopic", ChatRoutes.allowTopic(group, userId) ? 1 : 0));
            }
            return ok("").fluentPut("memberList", list);
        }
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        return ok("").fluentPut("memberList", new JSONArray(new ArrayList<Object>(members.get(circle.getString("id")).values())));
    }

    private JSONObject memberIn(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (server.user(form) == null) {
            return AppServer.fail("请重新登录");
        }
        String circleId = circle.getString("id");
        String userId = form.get("userId");
        if (members.get(circleId).containsKey(userId)) {
            return AppServer.fail("你已经是圈子成员");
        }
        if (circle.getIntValue("auditEnable") == 1) {
            applicants.get(circleId).add(new JSONObject(true).fluentPut("userId", userId)
                .fluentPut("realName", form.get("realName")));
            // 给圈主写一条入圈申请(系统通知)，由 /circle/member_audit.json 同意或拒绝
            server.addSystemNotice(circle.getString("adminId"), "circle", "圈子通知", 6, form.get("realName")
                + "申请加入圈子“" + circle.getString("name") + "”", new JSONObject(true).fluentPut("userId", userId)
                .fluentPut("circleId", circleId).fluentPut("auditStatus", 1));
            return ok("申请成功").fluentPut("isApply", true).fluentPut("allowTopic", 0);
        }
        addMember(circleId, userId, form.get("realName"), 1);
        return ok("加入成功").fluentPut("isApply", false).fluentPut("allowTopic", 1);
    }

    private JSONObject memberOut(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (isAdmin(circle, form)) {
            return AppServer.fail("圈主不能退出圈子，请先转让管理权");
        }
        if (members.get(circle.getString("id")).remove(form.get("userId")) == null) {
            return AppServer.fail("你不是圈子成员");
        }
        return ok("退出成功");
    }

    /** A member brings accounts in: each one not in the circle yet joins it. */
    private JSONObject memberInvite(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!members.get(circle.getString("id")).containsKey(form.get("userId"))) {
            return AppServer.fail("你不是圈子成员");
        }
        for (String memberId : String.valueOf(form.get("memberIds")).split(",")) {
            if (server.users.containsKey(memberId) && !members.get(circle.getString("id")).containsKey(memberId)) {
                addMember(circle.getString("id"), memberId, null, 1);
            }
        }
        return ok("邀请成功");
    }

    /** The admin chooses the members who may write topics: the chosen ones may, the others (but the admin) may not. */
    private JSONObject topicPermission(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!isAdmin(circle, form)) {
            return AppServer.fail("只有圈主可以设置");
        }
        List<String> chosen = Arrays.asList(String.valueOf(form.get("memberIds")).split(","));
        for (JSONObject member : members.get(circle.getString("id")).values()) {
            if (!member.getString("userId").equals(circle.getString("adminId"))) {
                member.fluentPut("canWriteTopic", chosen.contains(member.getString("userId")) ? 1 : 0)
                    .fluentPut("updatestamp", stamp());
            }
        }
        return ok("设置成功");
    }

    private JSONObject memberRemove(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!isAdmin(circle, form)) {
            return AppServer.fail("只有圈主可以移除成员");
        }
        for (String memberId : String.valueOf(form.get("memberId")).split(",")) {
            if (!memberId.equals(circle.getString("adminId"))) {
                members.get(circle.getString("id")).remove(memberId);
            }
        }
        return ok("移除成功");
    }

    private JSONObject memberAudit(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        List<JSONObject> waiting = applicants.get(circle.getString("id"));
        for (JSONObject applicant : new ArrayList<JSONObject>(waiting)) {
            if (applicant.getString("userId").equals(form.get("memberId"))) {
                waiting.remove(applicant);
                if ("1".equals(form.get("pass"))) {
                    addMember(circle.getString("id"), applicant.getString("userId"), applicant.getString("realName"), 1);
                }
                JSONObject notice = server.systemNotice(form.get("msgId"));
                if (notice != null) {
                    AppServer.markRequest(notice, "1".equals(form.get("pass")) ? 2 : 3);
                }
                return ok("操作成功");
            }
        }
        return AppServer.fail("该申请已处理");
    }

    private JSONObject adminTransfer(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!isAdmin(circle, form)) {
            return AppServer.fail("只有圈主可以转让管理权");
        }
        if (!members.get(circle.getString("id")).containsKey(form.get("newAdminId"))) {
            return AppServer.fail("该用户不是圈子成员");
        }
        circle.fluentPut("adminId", form.get("newAdminId")).fluentPut("updatestamp", stamp());
        return ok("转让成功");
    }

    private JSONObject auditSetting(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        circle.fluentPut("auditEnable", Integer.parseInt(form.get("auditEnable"))).fluentPut("updatestamp", stamp());
        return ok("设置成功");
    }

    private JSONObject disband(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        if (!isAdmin(circle, form)) {
            return AppServer.fail("只有圈主可以解散圈子");
        }
        String id = circle.getString("id");
        circles.remove(id);
        members.remove(id);
        applicants.remove(id);
        return ok("解散成功");
    }

    private JSONObject share(Map<String, String> form) {
        JSONObject circle = circle(form);
        if (circle == null) {
            return AppServer.fail("该圈子已解散");
        }
        JSONObject member = members.get(circle.getString("id")).get(form.get("userId"));
        if (member == null || member.getIntValue("canWriteTopic") != 1) {
            return AppServer.fail("圈主已禁止您在该圈子发话题");
        }
        String words = form.get("words") == null ? "" : form.get("words");
        String pics = form.get("pics") == null ? "" : form.get("pics");
        String linkUrl = form.get("linkUrl") == null ? "" : form.get("linkUrl");
        if (words.trim().isEmpty() && pics.isEmpty() && linkUrl.isEmpty()) {
            return AppServer.fail("请填写话题内容");
        }
        JSONObject share = new JSONObject(true).fluentPut("id", form.get("id")).fluentPut("circleId", circle.getString("id"))
            .fluentPut("userId", member.getString("userId")).fluentPut("realName", member.getString("realName"))
            .fluentPut("words", words).fluentPut("pics", pics).fluentPut("picsTip", form.get("picsTip"))
            .fluentPut("title", form.get("title")).fluentPut("squarePic", form.get("squarePic"))
            .fluentPut("remark", form.get("remark")).fluentPut("linkUrl", linkUrl).fluentPut("publicId", form.get("publicId"))
            .fluentPut("signSwitch", form.get("signSwitch") == null ? 0 : Integer.parseInt(form.get("signSwitch")))
            .fluentPut("shareType", form.get("shareType") == null ? 1 : Integer.parseInt(form.get("shareType")))
            .fluentPut("creationTime", stamp()).fluentPut("status", 0).fluentPut("praiseNum", 0)
            .fluentPut("commentNum", 0).fluentPut("praiseList", new JSONArray()).fluentPut("commentList", new JSONArray())
            .fluentPut("signs", new JSONArray());
        shares.put(share.getString("id"), share);
        return ok("发送成功").fluentPut("id", share.getString("id")).fluentPut("creationTime", share.getLongValue("creationTime"));
    }

    private JSONObject shareList(Map<String, String> form) {
        JSONArray list = new JSONArray();
        for (JSONObject share : shares.values()) {
            if (share.getString("circleId").equals(form.get("circleId"))) {
                list.add(share);
            }
        }
        list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("creationTime"), ((JSONObject) a).getLongValue("creationTime")));
        return ok("").fluentPut("shareList", list);
    }

    private JSONObject praiseCommentList(Map<String, String> form) {
        JSONObject share = shares.get(String.valueOf(form.get("shareId")));
        if (share == null) {
            // An empty share tells the app the topic is gone.
            return ok("").fluentPut("circleShare", new JSONObject()).fluentPut("praiseList", new JSONArray())
                .fluentPut("commentList", new JSONArray());
        }
        JSONArray comments = share.getJSONArray("commentList");
        long salt = form.get("salt") == null ? 0 : Long.parseLong(form.get("salt"));
        JSONArray page = new JSONArray();
        for (Object item : comments) {
            if (salt == 0 || ((JSONObject) item).getLongValue("creationTime") < salt) {
                page.add(item);
            }
        }
        JSONObject reply = ok("");
        if ("1".equals(form.get("needShare"))) {
            reply.put("circleShare", share);
        }
        return reply.fluentPut("praiseList", share.getJSONArray("praiseList")).fluentPut("commentList", page);
    }

    private JSONObject praise(Map<String, String> form) {
        JSONObject share = shares.get(String.valueOf(form.get("shareId")));
        if (share == null) {
            return AppServer.fail("该话题已删除");
        }
        JSONArray praises = share.getJSONArray("praiseList");
        for (Object item : praises) {
            if (((JSONObject) item).getString("userId").equals(form.get("userId"))) {
                return AppServer.fail("你已经赞过了");
            }
        }
        praises.add(0, new JSONObject(true).fluentPut("userId", form.get("userId")).fluentPut("avatarUrl", ""));
        share.put("praiseNum", praises.size());
        return ok("");
    }

    private JSONObject praiseCancel(Map<String, String> form) {
        JSONObject share = shares.get(String.valueOf(form.get("shareId")));
        if (share == null) {
            return AppServer.fail("该话题已删除");
        }
        JSONArray praises = share.getJSONArray("praiseList");
        praises.removeIf(item -> ((JSONObject) item).getString("userId").equals(form.get("userId")));
        share.put("praiseNum", praises.size());
        return ok("");
    }

    private JSONObject comment(Map<String, String> form, String timeName) {
        JSONObject share = shares.get(String.valueOf(form.get("shareId")));
        if (share == null) {
            return AppServer.fail("该话题已删除");
        }
        String words = form.get("words") == null ? "" : form.get("words").trim();
        if (words.isEmpty()) {
            return AppServer.fail("亲，写点啥呗");
        }
        JSONObject user = server.users.get(String.valueOf(form.get("userId")));
        JSONObject toUser = form.get("toUserId") == null ? null : server.users.get(form.get("toUserId"));
        long time = stamp();
        String id = "cm" + time;
        share.getJSONArray("commentList").add(0, new JSONObject(true).fluentPut("commentId", id)
            .fluentPut("topId", share.getString("id")).fluentPut("userId", form.get("userId"))
            .fluentPut("realName", user == null ? "" : user.getString("realName")).fluentPut("avatarUrl", "")
            .fluentPut("word", words).fluentPut("toUserId", toUser == null ? "" : toUser.getString("userId"))
            .fluentPut("toUserName", toUser == null ? "" : toUser.getString("realName")).fluentPut("creationTime", time));
        share.put("commentNum", share.getJSONArray("commentList").size());
        return ok("").fluentPut("id", id).fluentPut(timeName, time);
    }

    private JSONObject removeComment(String commentId) {
        for (JSONObject share : shares.values()) {
            JSONArray comments = share.getJSONArray("commentList");
            if (comments.removeIf(item -> ((JSONObject) item).getString("commentId").equals(commentId))) {
                share.put("commentNum", comments.size());
                return ok("删除成功");
            }
        }
        return AppServer.fail("该评论已删除");
    }

    private JSONObject sign(Map<String, String> form) {
        JSONObject share = shares.get(String.valueOf(form.get("shareId")));
        if (share == null) {
            return AppServer.fail("该话题已删除");
        }
        JSONArray signs = share.getJSONArray("signs");
        if (!signs.contains(form.get("userId"))) {
            signs.add(form.get("userId"));
        }
        return ok("");
    }
}
