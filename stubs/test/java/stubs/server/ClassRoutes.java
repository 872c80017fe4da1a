/*
 * Stand-in for the app server's children and classes paths (/group/2/*, /group/intoClass.htm, /group/outClass.htm,
 * /family/homework/addStudent.htm). It holds the parents' bound children with their relations, and the classes with
 * their members, that tests put in and that earlier requests posted; child accounts are accounts of the AppServer. A
 * join to a class that needs approval becomes a request (system notice) to its head teacher, which NoticeRoutes'
 * /group/2/auditGroupUser.json answers.
 * (/user/modifyPhoto.htm and /user/getChildListByUserId.htm are answered by ProfileRoutes and AccountRoutes.)
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassRoutes {

    /** The password keys the child screens encrypt with (placeholders, as the app's code holds them). */
    public static final String CREATE_KEY = "YOUR_16_BYTE_KEY";
    public static final String BIND_KEY = "REPLACE_WITH_KEY";

    /** Bound children by parent userId: childId to the relation code (51 father, 52 mother, ...). */
    public final Map<String, Map<String, String>> children = new ConcurrentHashMap<String, Map<String, String>>();
    /** Classes by id: id, name, brief, logoPath, subjectCode, teacherId, sequence (its number), unitName, needAudit
     * (true: a join waits for the head teacher's approval). */
    public final Map<String, JSONObject> classes = new ConcurrentHashMap<String, JSONObject>();
    /** Members of each class by class id: userIds in joining order (the app server's). */
    public final Map<String, List<String>> members;
    /** The subjects a teacher teaches in a class (codes joined by ","), by class id + "/" + userId. */
    public final Map<String, String> subjects = new ConcurrentHashMap<String, String>();

    private final AppServer server;
    private int numbers;

    public ClassRoutes(AppServer server) {
        this.server = server;
        this.members = server.classMembers;
        server.route("/group/2/createChildAccount.htm", this::createChild);
        server.route("/group/2/getChildToBind.htm", this::childToBind);
        server.route("/group/2/bindChild.htm", this::bindChild);
        server.route("/family/homework/addStudent.htm", this::addStudent);
        server.route("/group/2/modifyRelationShip.htm", this::modifyRelation);
        server.route("/group/2/getChildDetail.htm", this::childDetail);
        server.route("/group/2/modifyChildName.htm", this::modifyChildName);
        server.route("/group/2/modifyChildPassword.htm", this::modifyChildPassword);
        server.route("/group/2/unBindChildren.htm", this::unbind);
        server.route("/family/homework/unbindChild.htm", this::unbind);
        server.route("/group/2/createGroup.htm", this::createClass);
        server.route("/group/2/getUserGroupList.htm", this::myClasses);
        server.route("/group/2/getGroupInfo.htm", this::classInfo);
        server.route("/group/2/modifyGroupName.htm", form -> modifyClass(form, "className", "name"));
        server.route("/group/2/modifyGroupBrief.htm", form -> modifyClass(form, "brief", "brief"));
        server.route("/group/2/modify_group_logopath.json", form -> modifyClass(form, "logoPath", "logoPath"));
        server.route("/group/2/modifyGroupSubject.htm", this::modifySubject);
        server.route("/group/intoClass.htm", this::intoClass);
        server.route("/group/outClass.htm", form -> leave(form.get("groupId"), form.get("userId")));
        server.route("/group/2/exitClass.htm", this::exitClass);
        server.route("/group/getUserInGroup.htm", this::classMembers);
    }

    private synchronized String nextNumber() {
        return String.valueOf(20000 + ++numbers);
    }

    private static JSONObject ok(String message) {
        return AppServer.ok().fluentPut("message", message);
    }

    /** Holds a child account (ownerType 1) that logs in with its number; returns it. */
    public JSONObject addChild(String childId, String realName, String password) {
        JSONObject child = server.addUser(childId, "100" + nextNumber(), password, 1, realName);
        child.remove("phone");
        child.put("sequence", nextNumber());
        child.put("headIcon", "");
        return child;
    }

    /** Binds a child to a parent under a relation code (and keeps the parent's chilList, the login reply's, in step). */
    public void bind(String parentId, String childId, String relationship) {
        Map<String, String> bound = children.get(parentId);
        if (bound == null) {
            bound = new LinkedHashMap<String, String>();
            children.put(parentId, bound);
        }
        if (bound.put(childId, relationship) == null) {
            JSONObject parent = server.users.get(parentId);
            JSONObject child = server.users.get(childId);
            if (parent != null && child != null) {
                if (parent.getJSONArray("chilList") == null) {
                    parent.put("chilList", new JSONArray());
                }
                parent.getJSONArray("chilList").add(new JSONObject(true).fluentPut("userId", childId)
                    .fluentPut("realName", child.getString("realName")).fluentPut("cardNumber", child.getString("cardNumber")));
            }
        }
    }

    private void unbind(String parentId, String childId) {
        children.get(parentId).remove(childId);
        JSONArray held = server.users.get(parentId).getJSONArray("chilList");
        for (int i = 0; held != null && i < held.size(); i++) {
            if (childId.equals(held.getJSONObject(i).getString("userId"))) {
                held.remove(i);
                break;
            }
        }
    }

    private String relationOf(String parentId, String childId) {
        Map<String, String> bound = children.get(String.valueOf(parentId));
        return bound == null ? null : bound.get(String.valueOf(childId));
    }

    private String relationOf(Map<String, String> form) {
        return relationOf(form.get("userId"), form.get("childId"));
    }

    private JSONObject createChild(Map<String, String> form) {
        JSONObject parent = server.user(form);
        if (parent == null) {
            return AppServer.fail("请重新登录");
        }
        String name = form.get("realName") == null ? "" : form.get("realName").trim();
        String password = form.get("password") == null ? null : SecurityUtils.decrypt(form.get("password"), CREATE_KEY);
        if (name.isEmpty() || password == null || password.length() < 6) {
            return AppServer.fail("孩子姓名和6位以上的密码不能为空");
        }
        String childId = form.get("childId");
        if (childId == null || childId.isEmpty() || server.users.containsKey(childId)) {
            return AppServer.fail("孩子账号已存在");
        }
        JSONObject child = addChild(childId, name, password);
        child.put("headIcon", form.get("avatarUrl") == null ? "" : form.get("avatarUrl"));
        child.put("mapType", parent.getIntValue("mapType"));
        bind(parent.getString("userId"), childId, form.get("relationship"));
        return ok("创建成功").fluentPut("avatarUrl", child.getString("headIcon"));
    }

    /** The child account with this number and password, or null. */
    private JSONObject childByNumber(String sequence, String password) {
        for (JSONObject user : server.usersByName(String.valueOf(sequence))) {
            if (user.getIntValue("ownerType") == 1 && user.getString("password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject childToBind(Map<String, String> form) {
        String password = form.get("password") == null ? null : SecurityUtils.decrypt(form.get("password"), BIND_KEY);
        JSONObject child = childByNumber(form.get("sequence"), password);
        if (child == null) {
            return AppServer.fail("孩子账号或密码错误");
        }
        if (relationOf(form.get("userId"), child.getString("userId")) != null) {
            return AppServer.fail("你已经绑定了该孩子");
        }
        return ok("").fluentPut("child", new JSONObject(true).fluentPut("childId", child.getString("userId"))
            .fluentPut("childName", child.getString("realName")));
    }

    private JSONObject bindChild(Map<String, String> form) {
        JSONObject parent = server.user(form);
        JSONObject child = server.users.get(String.valueOf(form.get("childId")));
        if (parent == null || child == null || child.getIntValue("ownerType") != 1) {
            return AppServer.fail("孩子账号不存在");
        }
        bind(parent.getString("userId"), child.getString("userId"), form.get("relationship"));
        return ok("绑定成功").fluentPut("avatarUrl", child.getString("headIcon"));
    }

    private JSONObject addStudent(Map<String, String> form) {
        JSONObject parent = server.user(form);
        JSONObject child = null;
        // the app sends md5(account + password + "HHOO")
        for (JSONObject user : server.usersByName(String.valueOf(form.get("userName")))) {
            if (user.getIntValue("ownerType") == 1 && SecurityUtils.encodeByMD5(form.get("userName")
                + user.getString("password") + "HHOO").equals(form.get("password"))) {
                child = user;
            }
        }
        if (parent == null || child == null) {
            return AppServer.fail("孩子账号或密码错误");
        }
        bind(parent.getString("userId"), child.getString("userId"), form.get("relationship"));
        return ok("添加成功").fluentPut("user", new JSONObject(true).fluentPut("id", child.getString("userId"))
            .fluentPut("realName", child.getString("realName")).fluentPut("groupList", classesOf(child.getString("userId"))));
    }

    private JSONObject modifyRelation(Map<String, String> form) {
        if (relationOf(form) == null) {
            return AppServer.fail("你没有绑定该孩子");
        }
        bind(form.get("userId"), form.get("childId"), form.get("relationship"));
        return ok("修改成功");
    }

    private JSONObject childDetail(Map<String, String> form) {
        String relation = relationOf(form);
        JSONObject child = server.users.get(String.valueOf(form.get("childId")));
        if (relation == null || child == null) {
            return AppServer.fail("你没有绑定该孩子");
        }
        JSONArray classList = new JSONArray();
        for (Object item : classesOf(child.getString("userId"))) {
            classList.add(new JSONObject(true).fluentPut("classId", ((JSONObject) item).getString("id"))
                .fluentPut("className", ((JSONObject) item).getString("name")));
        }
        return ok("").fluentPut("childInfo", new JSONObject(true).fluentPut("childId", child.getString("userId"))
            .fluentPut("childName", child.getString("realName")).fluentPut("childHead", child.getString("headIcon"))
            .fluentPut("relationship", relation).fluentPut("mapType", child.getIntValue("mapType"))
            .fluentPut("weikeCode", child.getString("sequence"))).fluentPut("classList", classList);
    }

    private JSONObject modifyChildName(Map<String, String> form) {
        String name = form.get("realName") == null ? "" : form.get("realName").trim();
        if (relationOf(form) == null) {
            return AppServer.fail("你没有绑定该孩子");
        }
        if (name.isEmpty()) {
            return AppServer.fail("孩子姓名不能为空");
        }
        String childId = form.get("childId");
        server.users.get(childId).fluentPut("realName", name).fluentPut("userName", name).fluentPut("nickName", name);
        // every parent's chilList (the login reply's) shows the new name
        for (String parentId : children.keySet()) {
            JSONArray held = server.users.get(parentId).getJSONArray("chilList");
            for (int i = 0; held != null && i < held.size(); i++) {
                if (childId.equals(held.getJSONObject(i).getString("userId"))) {
                    held.getJSONObject(i).put("realName", name);
                }
            }
        }
        return ok("修改成功");
    }

    private JSONObject modifyChildPassword(Map<String, String> form) {
        String password = form.get("password") == null ? null : SecurityUtils.decrypt(form.get("password"), CREATE_KEY);
        if (relationOf(form) == null) {
            return AppServer.fail("你没有绑定该孩子");
        }
        if (password == null || password.length() < 6) {
            return AppServer.fail("请输入6位以上的孩子密码");
        }
        server.users.get(form.get("childId")).put("password", password);
        return ok("修改成功");
    }

    private JSONObject unbind(Map<String, String> form) {
        if (relationOf(form) == null) {
            return AppServer.fail("你没有绑定该孩子");
        }
        unbind(form.get("userId"), form.get("childId"));
        return ok("解绑成功");
    }

    /** The classes a user belongs to: id, name, unitName. */
    private JSONArray classesOf(String userId) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<String>> entry : members.entrySet()) {
            JSONObject clazz = classes.get(entry.getKey());
            if (clazz != null && entry.getValue().contains(userId)) {
                list.add(new JSONObject(true).fluentPut("id", clazz.getString("id")).fluentPut("name", clazz.getString("name"))
                    .fluentPut("unitName", clazz.getString("unitName")));
            }
        }
        return list;
    }

    /** Holds a class a teacher created (its head teacher and first member); returns it. */
    public JSONObject addClass(String id, String name, String teacherId) {
        JSONObject clazz = new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("brief", "")
            .fluentPut("logoPath", "").fluentPut("teacherId", teacherId).fluentPut("sequence", nextNumber())
            .fluentPut("unitName", "实验小学").fluentPut("version", 1);
        classes.put(id, clazz);
        List<String> in = new java.util.concurrent.CopyOnWriteArrayList<String>();
        in.add(teacherId);
        members.put(id, in);
        return clazz;
    }

    private JSONObject createClass(Map<String, String> form) {
        JSONObject teacher = server.user(form);
        if (teacher == null || teacher.getIntValue("ownerType") != 2) {
            return AppServer.fail("只有教师可以创建班级");
        }
        String name = form.get("className") == null ? "" : form.get("className").trim();
        String id = form.get("groupId");
        if (name.isEmpty() || id == null || id.isEmpty()) {
            return AppServer.fail("班级名称不能为空!");
        }
        if (classes.containsKey(id)) {
            return AppServer.fail("班级已存在");
        }
        JSONObject clazz = addClass(id, name, teacher.getString("userId"));
        clazz.fluentPut("brief", form.get("brief") == null ? "" : form.get("brief"))
            .fluentPut("logoPath", form.get("logoPath") == null ? "" : form.get("logoPath"));
        return ok("创建成功").fluentPut("logoPath", clazz.getString("logoPath"));
    }

    private JSONObject myClasses(Map<String, String> form) {
        JSONArray list = new JSONArray();
        for (Object item : classesOf(String.valueOf(form.get("userId")))) {
            JSONObject clazz = classes.get(((JSONObject) item).getString("id"));
            list.add(new JSONObject(true).fluentPut("classId", clazz.getString("id"))
                .fluentPut("className", clazz.getString("name")).fluentPut("classHead", clazz.getString("logoPath")));
        }
        return ok("").fluentPut("groupList", list);
    }

    private JSONObject classInfo(Map<String, String> form) {
        JSONObject clazz = classes.get(String.valueOf(form.get("groupId")));
        if (clazz == null) {
            return AppServer.fail("该班级不存在");
        }
        JSONObject teacher = server.users.get(clazz.getString("teacherId"));
        return ok("").fluentPut("groupInfo", new JSONObject(true).fluentPut("className", clazz.getString("name"))
            .fluentPut("classHead", clazz.getString("logoPath")).fluentPut("headTeacherId", clazz.getString("teacherId"))
            .fluentPut("headTeacherName", teacher == null ? "" : teacher.getString("realName"))
            .fluentPut("brief", clazz.getString("brief"))
            .fluentPut("subjectCode", subjects.getOrDefault(clazz.getString("id") + "/" + form.get("userId"), ""))
            .fluentPut("version", clazz.getString("version")).fluentPut("groupCreateType", 0)
            .fluentPut("hasJoined", members.get(clazz.getString("id")).contains(form.get("userId")))
            .fluentPut("schoolId", "school1").fluentPut("inviteCode", clazz.getString("sequence"))
            .fluentPut("groupUserNum", String.valueOf(members.get(clazz.getString("id")).size()))
            .fluentPut("needAudit", clazz.getBooleanValue("needAudit")));
    }

    private JSONObject modifyClass(Map<String, String> form, String field, String held) {
        JSONObject clazz = classes.get(String.valueOf(form.get("groupId")));
        if (clazz == null) {
            return AppServer.fail("该班级不存在");
        }
        if (!clazz.getString("teacherId").equals(form.get("userId"))) {
            return AppServer.fail("只有班主任可以修改");
        }
        String value = form.get(field) == null ? "" : form.get(field).trim();
        if ("name".equals(held) && value.isEmpty()) {
            return AppServer.fail("班级名称不能为空");
        }
        clazz.fluentPut(held, value).fluentPut("version", clazz.getIntValue("version") + 1);
        return ok("修改成功");
    }

    /** A teacher of the class sets the subjects he teaches in it. */
    private JSONObject modifySubject(Map<String, String> form) {
        JSONObject clazz = classes.get(String.valueOf(form.get("groupId")));
        JSONObject user = server.user(form);
        if (clazz == null) {
            return AppServer.fail("该班级不存在");
        }
        if (user == null || user.getIntValue("ownerType") != 2
            || !members.get(clazz.getString("id")).contains(form.get("userId"))) {
            return AppServer.fail("只有本班教师可以设置任教学科");
        }
        if (form.get("subjectCode") == null || form.get("subjectCode").isEmpty()) {
            return AppServer.fail("请至少选择一个学科");
        }
        subjects.put(clazz.getString("id") + "/" + form.get("userId"), form.get("subjectCode"));
        return ok("修改成功");
    }

    /** The class with this number (or id). */
    private JSONObject classByNumber(String number) {
        for (JSONObject clazz : classes.values()) {
            if (clazz.getString("sequence").equals(number) || clazz.getString("id").equals(number)) {
                return clazz;
            }
        }
        return null;
    }

    private JSONObject intoClass(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject clazz = classByNumber(String.valueOf(form.get("infoValue")));
        if (user == null || clazz == null) {
            return AppServer.fail("班级不存在，请确认班级号");
        }
        String joiner = user.getString("userId");
        String childId = form.get("childId");
        if (childId != null && !childId.isEmpty()) {
            if (relationOf(joiner, childId) == null) {
                return AppServer.fail("你没有绑定该孩子");
            }
            joiner = childId;
        }
        List<String> in = members.get(clazz.getString("id"));
        if (in.contains(joiner)) {
            return AppServer.fail("已经在该班级中");
        }
        if (form.get("subjectCode") != null) {
            subjects.put(clazz.getString("id") + "/" + joiner, form.get("subjectCode"));
        }
        if (clazz.getBooleanValue("needAudit")) {
            // 需审核：给班主任写一条入班申请(系统通知)，由 /group/2/auditGroupUser.json 同意或拒绝
            server.addSystemNotice(clazz.getString("teacherId"), "class", "班级通知", 5, server.users.get(joiner)
                .getString("realName") + "申请加入班级“" + clazz.getString("name") + "”", new JSONObject(true)
                .fluentPut("userId", joiner).fluentPut("groupId", clazz.getString("id")).fluentPut("auditStatus", 1));
            return ok("");
        }
        in.add(joiner);
        return ok("加入班级成功").fluentPut("groupInfo", new JSONObject(true).fluentPut("id", clazz.getString("id"))
            .fluentPut("name", clazz.getString("name")).fluentPut("unitName", clazz.getString("unitName"))
            .fluentPut("logoPath", clazz.getString("logoPath")));
    }

    private JSONObject leave(String classId, String userId) {
        JSONObject clazz = classes.get(String.valueOf(classId));
        if (clazz == null) {
            return AppServer.fail("该班级不存在");
        }
        if (clazz.getString("teacherId").equals(userId)) {
            return AppServer.fail("班主任不能退出班级");
        }
        if (!members.get(clazz.getString("id")).remove(userId)) {
            return AppServer.fail("不在该班级中");
        }
        return ok("退出班级成功");
    }

    private JSONObject exitClass(Map<String, String> form) {
        String childId = form.get("childId");
        if (childId != null && !childId.isEmpty()) {
            if (relationOf(form.get("userId"), childId) == null) {
                return AppServer.fail("你没有绑定该孩子");
            }
            return leave(form.get("groupId"), childId);
        }
        return leave(form.get("groupId"), form.get("userId"));
    }

    private JSONObject classMembers(Map<String, String> form) {
        JSONObject clazz = classes.get(String.valueOf(form.get("groupId")));
        if (clazz == null) {
            return AppServer.fail("该班级不存在");
        }
        JSONArray groups = new JSONArray();
        String[] names = {"", "学生", "教师", "家长"};
        for (int type = 1; type <= 3; type++) {
            JSONArray users = new JSONArray();
            for (String userId : members.get(clazz.getString("id"))) {
                JSONObject user = server.users.get(userId);
                if (user != null && user.getIntValue("ownerType") == type) {
                    users.add(new JSONObject(true).fluentPut("userId", userId).fluentPut("name", user.getString("realName"))
                        .fluentPut("headIconUrl", "").fluentPut("hasLogin", 1)
                        .fluentPut("isBZR", userId.equals(clazz.getString("teacherId")) ? 1 : 0));
                }
            }
            groups.add(new JSONObject(true).fluentPut("ownerType", type).fluentPut("name", names[type])
                .fluentPut("userList", users));
        }
        return ok("").fluentPut("user4OwnerTypeList", groups);
    }
}
