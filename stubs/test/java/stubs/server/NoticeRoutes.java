/*
 * Stand-in for the app server's notice paths (/schoolNotice/*, /system/notice/*, /notice/*, the class join approval
 * /group/2/auditGroupUser.json, and the department tree /user/deptList.htm). It holds the unit notices written
 * through the app (a notice sent is in its writer's sent list and each receiver's received list; a timed one waits in
 * the writer's unsent list), the departments and their members, the system notices by category, the classes a
 * notice can go to and their members (those approved among them), and the official announcements. The rights to
 * write unit notices are the account's "schoolNoticeAuth" (as AccountRoutes answers them). /circle/member_audit.json is CircleRoutes' (it holds the circles);
 * /system/notice/getNoticeTemplete.htm and /notice/latestNotice.htm are HomeRoutes' (the home page's start).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoticeRoutes {

    /** Rows a list answers at once (the app pages on with the last row's time as salt). */
    public static final int PAGE_SIZE = 10;

    /** The kinds of a common receiver: a department (as the department chooser sends) or one person. */
    private static final String NOTICE_OBJECT_DEPT = "2";
    private static final String NOTICE_OBJECT_USER = "4";
    /** A notice to classes reaches their students and (or) their students' parents, as its ownerTypes say. */
    private static final String NOTICE_OBJECT_CLASS = "3";

    private final AppServer server;

    /** Unit notices by id: the fields posted, plus "receivers" (userIds), "sent" and "readers". */
    public final Map<String, JSONObject> notices = new ConcurrentHashMap<String, JSONObject>();

    /** SMS reminders sent: noticeId, and the receivers who had not read it. */
    public final List<JSONObject> smsSent = new CopyOnWriteArrayList<JSONObject>();

    /** Departments by id: {id, name, parentId ("" at the top), schoolId, members: [userId]}. */
    public final Map<String, JSONObject> depts = new ConcurrentHashMap<String, JSONObject>();

    /** The server's system and app notices. */
    public final List<JSONObject> systemNotices;

    /** Members by class (group) id: the app server's class members (ClassRoutes'), those approved among them. */
    public final Map<String, List<String>> groupMembers;

    /** Classes by id: {id, name, schoolId}; their members are in groupMembers. */
    public final Map<String, JSONObject> classes = new ConcurrentHashMap<String, JSONObject>();

    /** Official announcements: {id, name, beginTime, endTime, noticeUrl, deviceType, ...}. */
    public final List<JSONObject> announcements = new CopyOnWriteArrayList<JSONObject>();

    public NoticeRoutes(AppServer server) {
        this.server = server;
        this.systemNotices = server.systemNotices;
        this.groupMembers = server.classMembers;
        server.route("/schoolNotice/schoolNoticeAuth.htm", form -> {
            JSONObject user = server.user(form);
            return user == null ? AppServer.fail("用户未登录")
                : AppServer.ok().fluentPut("schoolNoticeAuth", user.getString("schoolNoticeAuth"));
        });
        server.route("/schoolNotice/sendSchoolNotice.htm", this::send);
        server.route("/schoolNotice/schoolNoticeList4Received.htm", form -> list(form, "received"));
        server.route("/schoolNotice/schoolNoticeList4Sended.htm", form -> list(form, "sended"));
        server.route("/schoolNotice/schoolNoticeList4Unsend.htm", form -> list(form, "unsend"));
        server.route("/schoolNotice/schoolNoticeList.htm", form -> list(form, "received"));
        server.route("/schoolNotice/sendSchoolNotice4Now.htm", this::sendNow);
        server.route("/schoolNotice/sendSchoolNoticeSms.htm", this::sendSms);
        server.route("/schoolNotice/removeSchoolNotice.htm", this::remove);
        server.route("/schoolNotice/customReceiverList.htm", this::customReceivers);
        server.route("/schoolNotice/commonReceiverList.htm", this::commonReceivers);
        server.route("/schoolNotice/classList.htm", this::classList);
        server.route("/user/deptList.htm", this::deptList);
        server.route("/system/notice/getNoticeList.htm", this::systemNoticeList);
        server.route("/system/notice/modifyNoticeReaded.htm", form -> {
            List<String> categoryIds = Arrays.asList(form.get("categoryId").split(","));
            for (JSONObject notice : systemNotices) {
                if (notice.getString("userId").equals(form.get("userId"))
                    && categoryIds.contains(notice.getString("categoryId"))) {
                    notice.put("readed", 1);
                }
            }
            return AppServer.ok();
        });
        server.route("/group/2/auditGroupUser.json", this::audit);
        server.route("/notice/noticeList.htm", this::announcementList);
    }

    /**
     * Gives an account unit notice rights [{authType, authName}] (1 common, 2 department, 3 class, 4 custom, 5 write,
     * 6 delete), e.g. grant("t1", "2", "部门", "5", "写通知").
     */
    public void grant(String userId, String... typeAndName) {
        JSONArray auth = new JSONArray();
        for (int i = 0; i + 1 < typeAndName.length; i += 2) {
            auth.add(new JSONObject(true).fluentPut("authType", Integer.valueOf(typeAndName[i]))
                .fluentPut("authName", typeAndName[i + 1]));
        }
        server.users.get(userId).put("schoolNoticeAuth", auth.toJSONString());
    }

    public JSONObject addDept(String id, String name, String parentId, String schoolId, String... memberIds) {
        JSONObject dept = new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("parentId", parentId)
            .fluentPut("schoolId", schoolId).fluentPut("members", new JSONArray(new ArrayList<Object>(
                java.util.Arrays.asList((Object[]) memberIds))));
        depts.put(id, dept);
        return dept;
    }

    /** Holds a class of a school with its members (students, and parents or teachers who joined it). */
    public JSONObject addClass(String id, String name, String schoolId, String... memberIds) {
        JSONObject clazz = new JSONObject(true).fluentPut("id", id).fluentPut("name", name)
            .fluentPut("schoolId", schoolId);
        classes.put(id, clazz);
        groupMembers.put(id, new CopyOnWriteArrayList<String>(Arrays.asList(memberIds)));
        return clazz;
    }

    /** The notices a user sees in one list: "received", "sended" or "unsend". */
    public List<JSONObject> noticesOf(String userId, String list) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject notice : notices.values()) {
            boolean mine = userId.equals(notice.getString("userId"));
            boolean sent = notice.getBooleanValue("sent");
            if ("received".equals(list) ? sent && notice.getJSONArray("receivers").contains(userId)
                : mine && ("sended".equals(list) == sent)) {
                found.add(notice);
            }
        }
        final String timeField = "unsend".equals(list) ? "creationTime" : "sendTime";
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(timeField), a.getLongValue(timeField));
            }
        });
        return found;
    }

    private JSONObject send(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("请重新登录");
        }
        String receiverObjets = form.get("receiverObjets");
        if (receiverObjets == null || receiverObjets.isEmpty()) {
            return AppServer.fail("请先选择发送对象");
        }
        JSONObject notice = new JSONObject(true);
        notice.putAll(form);
        notice.remove("ticket");
        long now = System.currentTimeMillis();
        notice.put("creationTime", now);
        boolean timed = "1".equals(form.get("sendType"));
        notice.put("sendTime", timed ? Long.parseLong(form.get("sendTime")) : now);
        notice.put("sent", !timed);
        notice.put("schoolName", user.getString("schoolName"));
        notice.put("receivers", receiversOf(receiverObjets, form.get("noticeObjectType"), form.get("ownerTypes")));
        notice.put("readers", new JSONArray());
        notices.put(form.get("id"), notice);
        return AppServer.ok();
    }

    /**
     * The users a notice reaches: a department id stands for its members, a class id (of a notice to classes) for its
     * members of the ownerTypes and, for parents, the parents of its students; any other id for that user.
     */
    private JSONArray receiversOf(String receiverObjets, String noticeObjectType, String ownerTypes) {
        Set<String> ids = new LinkedHashSet<String>();
        List<String> types = Arrays.asList(String.valueOf(ownerTypes).split(","));
        for (String id : receiverObjets.split(",")) {
            JSONObject dept = depts.get(id);
            if (dept != null) {
                for (Object member : dept.getJSONArray("members")) {
                    ids.add(String.valueOf(member));
                }
            } else if (NOTICE_OBJECT_CLASS.equals(noticeObjectType)) {
                List<String> in = groupMembers.get(id);
                for (String memberId : in == null ? new ArrayList<String>() : new ArrayList<String>(in)) {
                    JSONObject member = server.users.get(memberId);
                    if (member != null && types.contains(member.getString("ownerType"))) {
                        ids.add(memberId);
                    }
                    if (member != null && member.getIntValue("ownerType") == 1 && types.contains("3")) {
                        ids.addAll(parentsOf(memberId));
                    }
                }
            } else if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return new JSONArray(new ArrayList<Object>(ids));
    }

    /** The parents whose children (the login reply's chilList) include the student. */
    private List<String> parentsOf(String studentId) {
        List<String> parents = new ArrayList<String>();
        for (JSONObject user : server.users.values()) {
            JSONArray children = user.getJSONArray("chilList");
            for (int i = 0; children != null && i < children.size(); i++) {
                if (studentId.equals(children.getJSONObject(i).getString("userId"))) {
                    parents.add(user.getString("userId"));
                }
            }
        }
        return parents;
    }

    /** The classes of the writer's school: list[]{id, name}. */
    private JSONObject classList(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("用户未登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject clazz : classes.values()) {
            if (String.valueOf(form.get("schoolId")).equals(clazz.getString("schoolId"))) {
                list.add(new JSONObject(true).fluentPut("id", clazz.getString("id"))
                    .fluentPut("name", clazz.getString("name")));
            }
        }
        return AppServer.ok().fluentPut("list", list);
    }

    private JSONObject list(Map<String, String> form, String list) {
        if (server.user(form) == null) {
            return AppServer.fail("请重新登录");
        }
        String userId = form.get("userId");
        long salt = parseLong(form.get("salt"));
        boolean pageUp = "1".equals(form.get("eventType")) && salt > 0;
        String timeField = "unsend".equals(list) ? "creationTime" : "sendTime";
        JSONArray page = new JSONArray();
        for (JSONObject notice : noticesOf(userId, list)) {
            if (page.size() == PAGE_SIZE) {
                break;
            }
            if (pageUp && notice.getLongValue(timeField) >= salt) {
                continue;
            }
            if ("received".equals(list)) {
                notice.getJSONArray("readers").add(userId);
            }
            JSONObject row = new JSONObject(true);
            row.putAll(notice);
            row.remove("receivers");
            row.remove("readers");
            row.remove("sent");
            row.put("type", "received".equals(list) ? 0 : "unsend".equals(list) ? 1 : 2);
            page.add(row);
        }
        return AppServer.ok().fluentPut("schoolNoticeList", page);
    }

    /** The writer's own notice for the request, or null. */
    private JSONObject own(Map<String, String> form) {
        JSONObject notice = notices.get(String.valueOf(form.get("noticeId")));
        return server.user(form) != null && notice != null && notice.getString("userId").equals(form.get("userId"))
            ? notice : null;
    }

    private JSONObject sendNow(Map<String, String> form) {
        JSONObject notice = own(form);
        if (notice == null || notice.getBooleanValue("sent")) {
            return AppServer.fail("通知不存在或已发送");
        }
        notice.put("sent", true);
        notice.put("sendTime", System.currentTimeMillis());
        return AppServer.ok();
    }

    private JSONObject sendSms(Map<String, String> form) {
        JSONObject notice = own(form);
        if (notice == null || !notice.getBooleanValue("sent")) {
            return AppServer.fail("通知不存在");
        }
        if (notice.getIntValue("showSendSms") != 2) {
            return AppServer.fail("已给未读家长和老师下发短信");
        }
        JSONArray unread = new JSONArray();
        for (Object receiver : notice.getJSONArray("receivers")) {
            if (!notice.getJSONArray("readers").contains(receiver)) {
                unread.add(receiver);
            }
        }
        notice.put("showSendSms", 1);
        smsSent.add(new JSONObject(true).fluentPut("noticeId", notice.getString("id")).fluentPut("to", unread));
        return AppServer.ok().fluentPut("message", "已给" + unread.size() + "位未读家长和老师下发短信");
    }

    private JSONObject remove(Map<String, String> form) {
        JSONObject notice = own(form);
        if (notice == null) {
            return AppServer.fail("通知不存在");
        }
        notices.remove(notice.getString("id"));
        return AppServer.ok();
    }

    /** Anyone of the writer's school may be picked one by one: list[]{userId, name, ownerType}. */
    private JSONObject customReceivers(Map<String, String> form) {
        JSONObject writer = server.user(form);
        if (writer == null) {
            return AppServer.fail("用户未登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (!user.getString("userId").equals(writer.getString("userId"))
                && String.valueOf(form.get("schoolId")).equals(user.getString("schoolId"))) {
                list.add(new JSONObject(true).fluentPut("userId", user.getString("userId"))
                    .fluentPut("name", user.getString("realName")).fluentPut("ownerType", user.getIntValue("ownerType")));
            }
        }
        return AppServer.ok().fluentPut("list", list);
    }

    /** The writer's common receivers, the ones earlier notices went to: list[]{id, name, type}. */
    private JSONObject commonReceivers(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("用户未登录");
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject notice : notices.values()) {
            if (notice.getString("userId").equals(form.get("userId"))) {
                for (String id : notice.getString("receiverObjets").split(",")) {
                    ids.add(id);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject dept = depts.get(id);
            JSONObject user = server.users.get(id);
            if (dept != null) {
                list.add(new JSONObject(true).fluentPut("id", id).fluentPut("name", dept.getString("name"))
                    .fluentPut("type", Integer.valueOf(NOTICE_OBJECT_DEPT)));
            } else if (user != null) {
                list.add(new JSONObject(true).fluentPut("id", id).fluentPut("name", user.getString("realName"))
                    .fluentPut("type", Integer.valueOf(NOTICE_OBJECT_USER)));
            }
        }
        return AppServer.ok().fluentPut("list", list);
    }

    private JSONObject deptList(Map<String, String> form) {
        String deptId = String.valueOf(form.get("deptId"));
        String schoolId = form.get("schoolId");
        // the all-zero id is the school itself: its departments are those with no parent
        String parentId = deptId.matches("0+") ? "" : deptId;
        JSONArray subDepts = new JSONArray();
        for (JSONObject dept : depts.values()) {
            if (parentId.equals(dept.getString("parentId")) && String.valueOf(schoolId).equals(
                dept.getString("schoolId"))) {
                subDepts.add(new JSONObject(true).fluentPut("id", dept.getString("id")).fluentPut("name",
                    dept.getString("name")).fluentPut("userCount", dept.getJSONArray("members").size()));
            }
        }
        JSONArray users = new JSONArray();
        JSONObject dept = depts.get(String.valueOf(deptId));
        if (dept != null) {
            for (Object memberId : dept.getJSONArray("members")) {
                JSONObject member = server.users.get(String.valueOf(memberId));
                if (member != null) {
                    users.add(new JSONObject(true).fluentPut("id", member.getString("userId"))
                        .fluentPut("realName", member.getString("realName"))
                        .fluentPut("avatarurl", member.getString("userIcon")));
                }
            }
        }
        return AppServer.ok().fluentPut("depts", subDepts).fluentPut("users", users);
    }

    private JSONObject systemNoticeList(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("请重新登录");
        }
        long salt = parseLong(form.get("salt"));
        boolean pageUp = "1".equals(form.get("eventType")) && salt > 0;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject notice : systemNotices) {
            if (notice.getString("userId").equals(form.get("userId"))
                && notice.getString("categoryId").equals(form.get("categoryId"))
                && (!pageUp || notice.getLongValue("creationTime") < salt)) {
                found.add(notice);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime"));
            }
        });
        JSONArray page = new JSONArray();
        page.addAll(found.subList(0, Math.min(PAGE_SIZE, found.size())));
        return AppServer.ok().fluentPut("noticeList", page);
    }

    /** A class join request answered: the request's notice takes the new status; an approval adds the member. */
    private JSONObject audit(Map<String, String> form) {
        boolean agree = "2".equals(form.get("auditStatus"));
        JSONObject request = server.systemNotice(form.get("msgId"));
        if (request == null) {
            return AppServer.fail("申请不存在");
        }
        JSONObject remark = JSONObject.parseObject(request.getString("contentJson")).getJSONObject("remark");
        if (remark.getIntValue("auditStatus") != 1) {
            return AppServer.fail("该申请已处理");
        }
        AppServer.markRequest(request, agree ? 2 : 3);
        if (agree) {
            List<String> in = groupMembers.computeIfAbsent(form.get("groupId"), k -> new CopyOnWriteArrayList<String>());
            if (!in.contains(form.get("userId"))) {
                in.add(form.get("userId"));
            }
        }
        return AppServer.ok();
    }

    private List<JSONObject> announcementsNewestFirst() {
        List<JSONObject> found = new ArrayList<JSONObject>(announcements);
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("beginTime"), a.getLongValue("beginTime"));
            }
        });
        return found;
    }

    private JSONObject announcementList(Map<String, String> form) {
        long salt = parseLong(form.get("salt"));
        JSONArray page = new JSONArray();
        for (JSONObject notice : announcementsNewestFirst()) {
            if (page.size() < PAGE_SIZE && (salt == 0 || notice.getLongValue("beginTime") < salt)) {
                page.add(notice);
            }
        }
        return AppServer.ok().fluentPut("noticeList", page);
    }

    private static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
