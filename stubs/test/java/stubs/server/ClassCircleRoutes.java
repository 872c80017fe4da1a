/*
 * Stand-in server paths of the class circle (班级圈): classes and their members, the shares posted to them with their
 * comments, praises, signs and votes, the forbidden words, SMS reminders, the upload tokens (the files go to
 * UploadServer; a share's or comment's sounds are listed at the address where it serves them), and the bureau's
 * unit tree for the data view. Everything is answered from what tests put in and what earlier requests posted.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassCircleRoutes {

    private final AppServer server;
    public final UploadServer upload;
    public String bucket = "weike";

    /** Classes by id: {id, name, members: [userId]}. */
    public final Map<String, JSONObject> groups = new ConcurrentHashMap<String, JSONObject>();
    /** Shares by id, in posting order: the share's fields plus signedBy [userId]. */
    public final Map<String, JSONObject> shares = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final List<String> forbiddenWords = Collections.synchronizedList(new ArrayList<String>());
    /** SMS reminders sent: {groupId, shareId, userId, content, targetIds}. */
    public final List<JSONObject> smsSent = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The bureau's units by parent id (the units of one section: "parentId/section"): [{levelId, levelName}]. */
    public final Map<String, List<JSONObject>> units = new ConcurrentHashMap<String, List<JSONObject>>();

    private int sequence;

    public ClassCircleRoutes(AppServer server) throws IOException {
        this.server = server;
        this.upload = UploadServer.shared();
        server.route("/getQiNiuToken.htm", form -> AppServer.ok().fluentPut("qiniuToken", upload.issueToken(bucket)));
        server.route("/getQiNiuRefreshToken.htm", form -> {
            upload.revoke(form.get("upToken"));
            return AppServer.ok().fluentPut("qiniuToken", upload.issueToken(bucket));
        });
        server.route("/forbiddenWords/filtering.htm", form -> {
            String content = String.valueOf(form.get("content"));
            synchronized (forbiddenWords) {
                for (String word : forbiddenWords) {
                    if (content.contains(word)) {
                        return AppServer.fail("含有敏感词：" + word);
                    }
                }
            }
            return AppServer.ok();
        });
        server.route("/group/sendGroupNotice.htm", this::post);
        server.route("/usershare/share.htm", this::post);
        server.route("/group/getShareContentByGroupId.htm", form -> list(form, 0));
        server.route("/group/getGroupShareList4Unsend.htm", form -> list(form, 1));
        server.route("/group/getShareContentById.htm", form -> {
            JSONObject share = shares.get(form.get("id"));
            return share == null ? AppServer.fail("该分享已被删除") : AppServer.ok().fluentPut("groupShare",
                view(share, form.get("userId")));
        });
        server.route("/group/sendGroupShare4Now.htm", form -> {
            JSONObject share = shares.get(form.get("shareId"));
            if (share == null) {
                return AppServer.fail("该分享已被删除");
            }
            share.fluentPut("type", 0).fluentPut("sendType", 0).fluentPut("sendTime", System.currentTimeMillis());
            return AppServer.ok();
        });
        server.route("/group/share.htm", this::comment);
        server.route("/group/praise.htm", this::praise);
        server.route("/group/removeGroupShare.htm", this::remove);
        server.route("/group/delShare.htm", this::remove);
        server.route("/group/sign.htm", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("请重新登录");
            }
            for (String id : String.valueOf(form.get("shareId")).split(",")) {
                JSONObject share = shares.get(id);
                if (share != null && !share.getJSONArray("signedBy").contains(user.getString("userId"))) {
                    share.getJSONArray("signedBy").add(user.getString("userId"));
                }
            }
            return AppServer.ok();
        });
        server.route("/group/getSignList.htm", this::signList);
        server.route("/group/2/addVoteCheckOption.htm", this::vote);
        server.route("/group/getMessage4Me.htm", this::messages);
        server.route("/group/modifyCommentPraiseReaded.htm", form -> AppServer.ok());
        server.route("/message/previewSms.json", form -> {
            JSONObject share = shares.get(form.get("shareId"));
            int num = share == null ? unsigned(form.get("groupId"), null).size()
                : unsigned(share.getString("groupId"), share).size();
            String content = "【班级通知】" + form.get("content");
            return AppServer.ok().fluentPut("content", content).fluentPut("sendContent", content).fluentPut("num", num);
        });
        server.route("/message/sendSMS4Group.json", form -> {
            smsSent.add(new JSONObject(true).fluentPut("groupId", form.get("groupId"))
                .fluentPut("shareId", form.get("shareId")).fluentPut("userId", form.get("userId"))
                .fluentPut("content", form.get("content")).fluentPut("targetIds", form.get("targetIds")));
            return AppServer.ok();
        });
        server.route("/group/2/childUnitList.htm", form -> {
            String section = form.get("section");
            List<JSONObject> list = units.get(form.get("parentId") + (section == null ? "" : "/" + section));
            return AppServer.ok().fluentPut("powerList", list == null ? new JSONArray() : new JSONArray(
                new ArrayList<Object>(list)));
        });
    }

    /** The upload configuration the version reply carries (verInfo.upYunOption, answered by HomeRoutes). */
    public JSONObject upYunOption() {
        return new JSONObject(true).fluentPut("enable", true).fluentPut("yunMode", 2)
            .fluentPut("fileDomain", upload.url()).fluentPut("apiDomain", upload.url()).fluentPut("bucket", bucket);
    }

    /** Adds a class with its members (userIds of the server's accounts). */
    public JSONObject addGroup(String groupId, String name, String... userIds) {
        JSONArray members = new JSONArray();
        Collections.addAll(members, (Object[]) userIds);
        JSONObject group = new JSONObject(true).fluentPut("id", groupId).fluentPut("name", name)
            .fluentPut("members", members);
        groups.put(groupId, group);
        return group;
    }

    /** Posts a share as its sender would: a text notice with signing on, or with options (a JSON array) a vote. */
    public JSONObject addShare(String groupId, String userId, String words, String voteOptions) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("id", nextId());
        form.put("groupId", groupId);
        form.put("userId", userId);
        form.put("words", words);
        form.put("shareType", voteOptions == null ? "1" : "9");
        form.put("signSwitch", "1");
        if (voteOptions != null) {
            form.put("optionContent", voteOptions);
        }
        post(form);
        return shares.get(form.get("id"));
    }

    /** Adds a unit of the bureau's tree under a parent (a city, county or school; "parent/section" for a section's). */
    public void addUnit(String parentId, String levelId, String levelName) {
        units.computeIfAbsent(parentId, k -> Collections.synchronizedList(new ArrayList<JSONObject>()))
            .add(new JSONObject(true).fluentPut("levelId", levelId).fluentPut("levelName", levelName));
    }

    private synchronized String nextId() {
        return "s" + (++sequence);
    }

    private JSONObject post(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("请重新登录");
        }
        String[] groupIds = String.valueOf(form.get("groupId")).split(",");
        String[] ids = form.get("id") == null ? new String[0] : form.get("id").split(",");
        long now = System.currentTimeMillis();
        for (int i = 0; i < groupIds.length; i++) {
            if (!groups.containsKey(groupIds[i])) {
                return AppServer.fail("班级不存在");
            }
        }
        for (int i = 0; i < groupIds.length; i++) {
            boolean timed = "1".equals(form.get("sendType"));
            JSONObject share = new JSONObject(true).fluentPut("id", i < ids.length ? ids[i] : nextId())
                .fluentPut("groupId", groupIds[i]).fluentPut("userId", user.getString("userId"))
                .fluentPut("realName", user.getString("realName")).fluentPut("headIconUrl", user.getString("headIcon"))
                .fluentPut("words", form.get("words")).fluentPut("shareType", intOf(form.get("shareType")))
                .fluentPut("pics", form.get("pics")).fluentPut("picsTip", form.get("picsTip"))
                .fluentPut("sounds", form.get("sounds")).fluentPut("timeLength", intOf(form.get("timeLength")))
                .fluentPut("urgent", form.get("isUrgentMsg")).fluentPut("signSwitch", intOf(form.get("signSwitch")))
                .fluentPut("sendType", timed ? 1 : 0).fluentPut("type", timed ? 1 : 0).fluentPut("status", 0)
                .fluentPut("creationTime", now)
                .fluentPut("sendTime", timed ? Long.parseLong(form.get("sendTime")) : now)
                .fluentPut("docs", form.get("docs")).fluentPut("docName", form.get("title"))
                .fluentPut("title", form.get("title")).fluentPut("remark", form.get("remark"))
                .fluentPut("linkUrl", form.get("linkUrl")).fluentPut("publicId", form.get("publicId"))
                .fluentPut("praiseList", new JSONArray()).fluentPut("commentList", new JSONArray())
                .fluentPut("signedBy", new JSONArray());
            if (form.get("optionContent") != null) {
                JSONArray options = new JSONArray();
                JSONArray contents = JSONArray.parseArray(form.get("optionContent"));
                for (int seq = 0; seq < contents.size(); seq++) {
                    options.add(new JSONObject(true).fluentPut("optionSeq", String.valueOf(seq + 1))
                        .fluentPut("content", contents.getString(seq)).fluentPut("voteNum", 0));
                }
                share.put("vote", new JSONObject(true).fluentPut("optionList", options).fluentPut("voteUserNum", 0)
                    .fluentPut("state", 1).fluentPut("voteEnable", true).fluentPut("voters", new JSONObject()));
            }
            shares.put(share.getString("id"), share);
        }
        return AppServer.ok();
    }

    private JSONObject list(Map<String, String> form, int type) {
        String userId = form.get("userId");
        JSONObject group = groups.get(form.get("groupId"));
        if (group == null || !group.getJSONArray("members").contains(userId)) {
            return AppServer.fail("您不在该班级中");
        }
        long salt = form.get("salt") == null ? 0 : Long.parseLong(form.get("salt"));
        boolean older = "1".equals(form.get("eventType"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (shares) {
            for (JSONObject share : shares.values()) {
                if (share.getString("groupId").equals(group.getString("id")) && share.getIntValue("type") == type
                    && (type == 0 || userId.equals(share.getString("userId")))
                    && (!older || share.getLongValue("sendTime") < salt)) {
                    found.add(view(share, userId));
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("sendTime"), a.getLongValue("sendTime")));
        return AppServer.ok().fluentPut("groupShareList", new JSONArray(new ArrayList<Object>(found)));
    }

    /** A share as one user sees it: its sign state and count, the vote counts and the user's choice. */
    private JSONObject view(JSONObject share, String userId) {
        JSONObject view = (JSONObject) share.clone();
        view.remove("signedBy");
        view.put("sounds", served(share.getString("sounds")));
        JSONArray comments = new JSONArray();
        for (Object o : share.getJSONArray("commentList")) {
            JSONObject comment = (JSONObject) ((JSONObject) o).clone();
            comments.add(comment.fluentPut("sounds", served(comment.getString("sounds"))));
        }
        view.put("commentList", comments);
        JSONArray signedBy = share.getJSONArray("signedBy");
        view.put("signStatus", signedBy.contains(userId) ? 1 : 0);
        view.put("signCount", signedBy.size());
        JSONObject vote = share.getJSONObject("vote");
        if (vote != null) {
            JSONObject voteView = (JSONObject) vote.clone();
            voteView.remove("voters");
            String checked = vote.getJSONObject("voters").getString(userId);
            voteView.put("checkOptionSeq", checked == null ? "0" : checked); // 0：未投票
            voteView.put("voteEnable", checked == null);
            view.put("vote", voteView);
        }
        return view;
    }

    private JSONObject comment(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject share = shares.get(form.get("topId"));
        if (user == null) {
            return AppServer.fail("请重新登录");
        }
        if (share == null) {
            return AppServer.fail("该分享已被删除");
        }
        String id = nextId();
        share.getJSONArray("commentList").add(new JSONObject(true).fluentPut("id", id).fluentPut("topId",
            share.getString("id")).fluentPut("userId", user.getString("userId"))
            .fluentPut("realName", user.getString("realName")).fluentPut("words", form.get("words"))
            .fluentPut("sounds", form.get("sounds")).fluentPut("timeLength", intOf(form.get("timeLength")))
            .fluentPut("replyUserId", form.get("replyUserId")).fluentPut("replyName", form.get("replyName"))
            .fluentPut("creationTime", System.currentTimeMillis()));
        return AppServer.ok().fluentPut("id", id);
    }

    private JSONObject praise(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject share = shares.get(form.get("topId"));
        if (user == null) {
            return AppServer.fail("请重新登录");
        }
        if (share == null) {
            return AppServer.fail("该分享已被删除");
        }
        JSONArray praises = share.getJSONArray("praiseList");
        synchronized (praises) {
            if (!praises.removeIf(p -> user.getString("userId").equals(((JSONObject) p).getString("userId")))) {
                praises.add(new JSONObject(true).fluentPut("userId", user.getString("userId"))
                    .fluentPut("realName", user.getString("realName")).fluentPut("topId", share.getString("id"))
                    .fluentPut("groupId", share.getString("groupId"))
                    .fluentPut("creationTime", System.currentTimeMillis()));
            }
        }
        return AppServer.ok().fluentPut("groupShare", view(share, user.getString("userId")))
            .fluentPut("praiseList", praises);
    }

    private JSONObject remove(Map<String, String> form) {
        if ("3".equals(form.get("shareType"))) { // 评论
            synchronized (shares) {
                for (JSONObject share : shares.values()) {
                    if (share.getJSONArray("commentList").removeIf(c -> form.get("id").equals(
                        ((JSONObject) c).getString("id")) && ((JSONObject) c).getString("userId").equals(form.get("userId")))) {
                        return AppServer.ok();
                    }
                }
            }
            return AppServer.fail("该评论已被删除");
        }
        JSONObject share = shares.get(form.get("id"));
        if (share == null) {
            return AppServer.fail("该分享已被删除");
        }
        if (!share.getString("userId").equals(form.get("userId")) && form.get("userId") != null) {
            return AppServer.fail("只能删除自己的分享");
        }
        shares.remove(form.get("id"));
        return AppServer.ok();
    }

    private List<JSONObject> unsigned(String groupId, JSONObject share) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject group = groups.get(groupId);
        if (group == null) {
            return list;
        }
        for (Object member : group.getJSONArray("members")) {
            JSONObject user = server.users.get(String.valueOf(member));
            if (user != null && user.getIntValue("ownerType") == 3
                && (share == null || !share.getJSONArray("signedBy").contains(member))) {
                list.add(user);
            }
        }
        return list;
    }

    private JSONObject signList(Map<String, String> form) {
        JSONObject share = shares.get(form.get("shareId"));
        JSONObject group = groups.get(form.get("groupId"));
        if (share == null || group == null) {
            return AppServer.fail("该通知已被删除");
        }
        int ownerType = intOf(form.get("ownerType"));
        JSONArray signList = new JSONArray();
        int signCount = 0;
        for (Object member : group.getJSONArray("members")) {
            JSONObject user = server.users.get(String.valueOf(member));
            if (user == null || user.getIntValue("ownerType") != ownerType) {
                continue;
            }
            boolean signed = share.getJSONArray("signedBy").contains(member);
            signCount += signed ? 1 : 0;
            signList.add(new JSONObject(true).fluentPut("userId", member).fluentPut("username",
                user.getString("realName")).fluentPut("signStatus", signed ? 1 : 0));
        }
        boolean reminded = false;
        synchronized (smsSent) {
            for (JSONObject sms : smsSent) {
                reminded |= share.getString("id").equals(sms.getString("shareId"));
            }
        }
        return AppServer.ok().fluentPut("message", reminded ? "已发送过短信提醒" : "")
            .fluentPut("signDto", new JSONObject(true).fluentPut("signList", signList)
                .fluentPut("signCount", signCount).fluentPut("unsignCount", signList.size() - signCount)
                .fluentPut("supportSendSms", 1).fluentPut("isSendSms", reminded ? 1 : 0));
    }

    private JSONObject vote(Map<String, String> form) {
        JSONObject share = shares.get(form.get("id"));
        if (share == null || share.getJSONObject("vote") == null) {
            return AppServer.fail("该投票已被删除");
        }
        JSONObject vote = share.getJSONObject("vote");
        synchronized (vote) {
            JSONObject voters = vote.getJSONObject("voters");
            if (voters.containsKey(form.get("userId"))) {
                return AppServer.fail("您已投过票");
            }
            String seq = String.valueOf(form.get("checkOptionSeq"));
            boolean found = false;
            for (Object option : vote.getJSONArray("optionList")) {
                JSONObject o = (JSONObject) option;
                for (String checked : seq.split(",")) {
                    if (checked.equals(o.getString("optionSeq"))) {
                        o.put("voteNum", o.getIntValue("voteNum") + 1);
                        found = true;
                    }
                }
            }
            if (!found) {
                return AppServer.fail("请选择投票选项");
            }
            voters.put(form.get("userId"), seq);
            vote.put("voteUserNum", voters.size());
            return AppServer.ok().fluentPut("voteDto", new JSONObject(true)
                .fluentPut("voteOptionList", vote.getJSONArray("optionList")).fluentPut("voteNum", voters.size()));
        }
    }

    /** The comments and praises others made on the user's shares in a class, newest first. */
    private JSONObject messages(Map<String, String> form) {
        String userId = form.get("userId");
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (shares) {
            for (JSONObject share : shares.values()) {
                if (!userId.equals(share.getString("userId"))
                    || form.get("groupId") != null && !form.get("groupId").equals(share.getString("groupId"))) {
                    continue;
                }
                for (Object o : share.getJSONArray("commentList")) {
                    list.add(message(share, (JSONObject) o, 3));
                }
                for (Object o : share.getJSONArray("praiseList")) {
                    list.add(message(share, (JSONObject) o, 4));
                }
            }
        }
        list.removeIf(m -> userId.equals(m.getString("userId")));
        list.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        return AppServer.ok().fluentPut("messageList", new JSONArray(new ArrayList<Object>(list)));
    }

    private JSONObject message(JSONObject share, JSONObject item, int shareType) {
        String id = item.getString("id") == null ? share.getString("id") + "-praise-" + item.getString("userId")
            : item.getString("id");
        return new JSONObject(true).fluentPut("id", id).fluentPut("userId", item.getString("userId"))
            .fluentPut("realName", item.getString("realName")).fluentPut("words", item.getString("words"))
            .fluentPut("sounds", served(item.getString("sounds"))).fluentPut("timeLength", item.getLongValue("timeLength"))
            .fluentPut("shareType", shareType).fluentPut("topId", share.getString("id"))
            .fluentPut("groupId", share.getString("groupId")).fluentPut("topWords", share.getString("words"))
            .fluentPut("topPics", share.getString("pics")).fluentPut("topSounds", served(share.getString("sounds")))
            .fluentPut("topShareType", share.getIntValue("shareType"))
            .fluentPut("creationTime", item.getLongValue("creationTime"));
    }

    /** A key the app posted ("/upload/..."), listed at the address where the upload server serves it. */
    private String served(String key) {
        return key == null || !key.startsWith("/") ? key : upload.url() + key;
    }

    private static int intOf(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
