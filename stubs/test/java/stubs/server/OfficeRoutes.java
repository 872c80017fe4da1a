/*
 * Stand-in for the OA (cloud office) paths under the logged-in teacher's oaApiDomain (tests point it at the same
 * server). Requests carry the parameters as JSON in `remoteParam`; replies carry result_status/result_str and are the
 * Base64 of the UTF-8 JSON, as util/RemoteCallUtils.decode reads them. Answers come from the data held here.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficeRoutes {

    private static final String PREFIX = "/remote/openapi/office/";

    /** The OA apps a teacher may use (StudyBaoFast fields: appId, appName, code, subApps), keyed by nothing: every OA user has them. */
    public final JSONArray apps = new JSONArray();

    /**
     * Documents (OfficeDoc fields: archId, taskId, contentTitle, ...), their subApp (e.g. W0501), their list kind
     * officedocType as the pending lists ask for it (3 supervise, 2 read, 0 sign, 7 forward, 9 circulate, 1 send)
     * and per handler (syncUserId) its state: handlers{syncUserId: "pending"|"done"}. The detail shows the other
     * fields as OfficeDocDetail reads them (taskName of the current step, nextUsers, nextKey, nextStepId, officeBack,
     * officePost, content, canStopFlow, ...); steps holds what each handler did, in order. What the server adds:
     * collectors (the syncUserIds who collected it), sendDraft (the recipients saved by remoteSaveSendOfficedoc), sent
     * (the recipients it was sent to) and kinds{syncUserId: the list kind it was sent to that person as}.
     */
    public final List<JSONObject> documents = new CopyOnWriteArrayList<JSONObject>();

    /** The parameters of every OA request, in order (the decoded remoteParam). */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    /**
     * The OA address book the contact picker lists (people are the server's users with a syncUserId, by that id):
     * units {id, name, unitClass (1 has sub-units, 2 has departments), parentId (none at the top)}, departments
     * {id, name, unitId, userIds, leaderIds}, duties {id (the duty code), name, unitId, userIds} and groups
     * {id, name, groupType (2 a unit group of units, 1/7 a teacher's own group of people), unitId, userId (its owner),
     * itemIds}.
     */
    public final List<JSONObject> units = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> depts = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> duties = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> groups = new CopyOnWriteArrayList<JSONObject>();

    private final AppServer server;

    public OfficeRoutes(final AppServer server) {
        this.server = server;
        book(server, "listUnits", p -> ok().fluentPut("unitList", rows(units, "parentId", p.getString("unitId"))));
        book(server, "listDept", p -> ok().fluentPut("deptList", rows(depts, "unitId", p.getString("unitId"))));
        book(server, "listUnitDuty", p -> ok().fluentPut("dutyList", rows(duties, "unitId", p.getString("unitId"))));
        book(server, "listDeptUser", p -> {
            JSONObject dept = find(depts, p.getString("deptId"));
            return dept == null ? fail("部门不存在")
                : ok().fluentPut("userList", people(server, dept.getJSONArray("1".equals(p.getString("leader")) ? "leaderIds" : "userIds")));
        });
        book(server, "listDutyUser", p -> {
            JSONObject duty = find(duties, p.getString("dutyCode"));
            return duty == null || !duty.getString("unitId").equals(p.getString("unitId")) ? fail("职务不存在")
                : ok().fluentPut("userList", people(server, duty.getJSONArray("userIds")));
        });
        book(server, "listGroup", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject group : groups) {
                String kind = group.getString("groupType");
                if (("," + p.getString("types") + ",").contains("," + kind + ",")
                    && ("2".equals(kind) ? p.getString("unitId") : p.getString("userId"))
                        .equals(group.getString("2".equals(kind) ? "unitId" : "userId"))) {
                    list.add(new JSONObject(true).fluentPut("id", group.getString("id"))
                        .fluentPut("name", group.getString("name")).fluentPut("groupType", kind));
                }
            }
            return ok().fluentPut("groupList", list);
        });
        book(server, "listGroupItems", p -> {
            JSONObject group = find(groups, p.getString("groupId"));
            if (group == null) {
                return fail("分组不存在");
            }
            JSONArray items = group.getJSONArray("itemIds");
            if (!"2".equals(group.getString("groupType"))) {
                return ok().fluentPut("itemList", people(server, items));
            }
            JSONArray list = new JSONArray();
            for (JSONObject unit : units) {
                if (items.contains(unit.getString("id"))) {
                    list.add(unit);
                }
            }
            return ok().fluentPut("itemList", list);
        });
        book(server, "listTeacher", p -> {
            JSONArray all = new JSONArray();
            for (JSONObject user : server.users.values()) {
                if (user.getString("syncUserId") != null
                    && String.valueOf(user.getString("realName")).contains(p.getString("realName"))) {
                    all.add(user.getString("syncUserId"));
                }
            }
            int from = p.getIntValue("pageIndex") * 20;
            return ok().fluentPut("userList", people(server, new JSONArray(all.subList(Math.min(from, all.size()),
                Math.min(from + 20, all.size())))));
        });
        oa(server, "officeAuth", param -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < apps.size(); i++) {
                JSONObject app = (JSONObject) apps.getJSONObject(i).clone();
                app.put("number", pending(param.getString("userId"), app.getString("code")));
                list.add(app);
            }
            return ok().fluentPut("officeAppList", list);
        });
        oa(server, "weikeOfficeCount", param -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < apps.size(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new JSONObject(true).fluentPut("code", app.getString("code"))
                    .fluentPut("appName", app.getString("appName"))
                    .fluentPut("number", pending(param.getString("userId"), app.getString("code"))));
            }
            return ok().fluentPut("countList", list);
        });
        oa(server, "remoteOfficedocList", param -> ok().fluentPut("officedocList",
            list(param, param.getString("officedocType"), "pending")));
        oa(server, "remoteHaveDoOfficedocList", param -> ok().fluentPut("officedocList",
            list(param, HANDLED.get(param.getString("officedocType")), "done")));
        oa(server, "remoteToRegisterOfficedoc", param -> {
            JSONObject doc = document(param.getString("archId"));
            return doc == null ? fail("公文不存在或已被删除") : ok().fluentPutAll(registerOptions);
        });
        oa(server, "remoteDoRegisterOfficedoc", param -> register(param, null));
        oa(server, "remoteDoReFlowOfficedoc", param -> {
            for (int i = 0; i < registerOptions.getJSONArray("flowList").size(); i++) {
                JSONObject flow = registerOptions.getJSONArray("flowList").getJSONObject(i);
                if (flow.getString("thisId").equals(param.getString("flowId"))) {
                    return register(param, flow.getString("userIds"));
                }
            }
            return fail("收文流程不存在");
        });
        oa(server, "remoteOfficedoc", this::detail);
        oa(server, "remoteSendOfficedoc", this::detail);
        // a sign or circulate document's detail is asked without the user (modules 4 and 6 send no userId)
        oa(server, "remoteRegisterOfficedoc", false, this::detail);
        oa(server, "remoteSignOfficedoc", param -> handle(param, null));
        oa(server, "remoteStopFlow", param -> {
            JSONObject doc = document(param.getString("archId"));
            if (doc != null && !doc.getBooleanValue("canStopFlow")) {
                return fail("当前公文不能中止流转");
            }
            JSONObject reply = handle(param, null);
            if (reply.getIntValue("result_status") == 1) {
                // the flow ends: no one else has the document to handle any more
                doc.getJSONObject("handlers").values().removeIf("pending"::equals);
            }
            return reply;
        });
        oa(server, "remoteCollectArch", param -> {
            JSONObject doc = document(param.getString("archId"));
            if (doc == null) {
                return fail("公文不存在或已被删除");
            }
            collectors(doc).remove(param.getString("userId"));
            if ("1".equals(param.getString("haveCollect"))) {
                collectors(doc).add(param.getString("userId"));
            }
            return ok();
        });
        oa(server, "remoteSaveSendOfficedoc", param -> {
            JSONObject doc = document(param.getString("archId"));
            if (doc == null) {
                return fail("公文不存在或已被删除");
            }
            if (!pendingFor(doc, param.getString("userId"))) {
                return fail("您不是当前步骤的处理人");
            }
            doc.put("sendDraft", param);
            return ok();
        });
        oa(server, "remoteOfficedocSend", this::send);
        oa(server, "remotePassOfficedoc", param -> handle(param, param.getString("nextUserIds")));
        oa(server, "remoteBackOfficedoc", param -> handle(param, param.getString("assigneeId")));
        oa(server, "remotePassWithAddStepOfficedoc", param -> handle(param, param.getString("addStepUser")));
        multipart(server, "remoteFileUpload", (param, file) -> {
            if (file == null || param.getString("fileName") == null) {
                return fail("请选择上传文件");
            }
            files.put(param.getString("dirPath") + param.getString("fileName"), file);
            return ok();
        });
        oa(server, "remoteOfficedocHaveDoNumber", param -> {
            JSONObject reply = ok();
            for (Map.Entry<String, String> kind : COUNT_KEYS.entrySet()) {
                JSONObject all = new JSONObject().fluentPut("userId", param.getString("userId"))
                    .fluentPut("pageSize", Integer.MAX_VALUE);
                reply.put(kind.getValue(), list(all, kind.getKey(), "pending").size());
            }
            return reply;
        });
    }

    /**
     * What a received document is registered with (OfficeRegister fields): flowList (thisId, content and the
     * syncUserIds of the flow's first step, userIds), defaultId, recordTypes, savePeriods.
     */
    public final JSONObject registerOptions = new JSONObject(true).fluentPut("flowList", new JSONArray())
        .fluentPut("recordTypes", new JSONArray()).fluentPut("savePeriods", new JSONArray());

    /** Registers a received document once: it is done for the registrar and pending for the flow's first handlers. */
    private JSONObject register(JSONObject param, String firstHandlers) {
        JSONObject doc = document(param.getString("archId"));
        if (doc == null) {
            return fail("公文不存在或已被删除");
        }
        if (doc.containsKey("register")) {
            return fail("公文已登记");
        }
        doc.put("register", param);
        if (doc.getJSONObject("handlers") == null) {
            doc.put("handlers", new JSONObject());
        }
        doc.getJSONObject("handlers").put(param.getString("userId"), "done");
        for (String id : String.valueOf(firstHandlers == null ? "" : firstHandlers).split(",")) {
            if (!id.trim().isEmpty()) {
                doc.getJSONObject("handlers").put(id.trim(), "pending");
            }
        }
        return ok();
    }

    /**
     * The user sends a document (forwards it, or passes on one they registered) to the chosen units, departments and
     * people: it is done for the user and pending for everyone the lists reach, in the list kind the request names.
     */
    private JSONObject send(JSONObject param) {
        JSONObject doc = document(param.getString("archId"));
        if (doc == null) {
            return fail("公文不存在或已被删除");
        }
        String userId = param.getString("userId");
        JSONObject handlers = doc.getJSONObject("handlers");
        if (handlers == null || !handlers.containsKey(userId)) {
            return fail("您不是本公文的处理人");
        }
        Set<String> to = reached(param, "main");
        to.addAll(reached(param, "copy"));
        to.addAll(reached(param, "read"));
        if (to.isEmpty()) {
            return fail("请选择人员");
        }
        handlers.put(userId, "done");
        if (doc.getJSONObject("kinds") == null) {
            doc.put("kinds", new JSONObject());
        }
        for (String id : to) {
            handlers.put(id, "pending");
            if (param.getString("officedocType") != null) {
                doc.getJSONObject("kinds").put(id, param.getString("officedocType"));
            }
        }
        doc.put("sent", param);
        return ok();
    }

    /** The syncUserIds one list of a send reaches (prefix main/copy/read): its people, departments' and units' people. */
    private Set<String> reached(JSONObject send, String prefix) {
        Set<String> to = new LinkedHashSet<String>(ids(send.getString(prefix + "UserIds")));
        for (String id : ids(send.getString(prefix + "DeptIds"))) {
            JSONObject dept = find(depts, id);
            if (dept != null && dept.getJSONArray("userIds") != null) {
                to.addAll(dept.getJSONArray("userIds").toJavaList(String.class));
            }
        }
        for (String id : ids(send.getString(prefix + "UnitIds"))) {
            for (JSONObject dept : depts) {
                if (id.equals(dept.getString("unitId")) && dept.getJSONArray("userIds") != null) {
                    to.addAll(dept.getJSONArray("userIds").toJavaList(String.class));
                }
            }
        }
        return to;
    }

    /** The contacts (OfficeContact: id, name, type 3 unit, 2 department, 1 person) one list of a send names. */
    private JSONArray chosen(JSONObject send, String prefix) {
        JSONArray list = new JSONArray();
        String[][] kinds = {{"UnitIds", "3"}, {"DeptIds", "2"}};
        for (String[] kind : kinds) {
            for (String id : ids(send.getString(prefix + kind[0]))) {
                JSONObject entry = find("3".equals(kind[1]) ? units : depts, id);
                if (entry != null) {
                    list.add(new JSONObject(true).fluentPut("id", id).fluentPut("name", entry.getString("name"))
                        .fluentPut("type", Integer.valueOf(kind[1])));
                }
            }
        }
        JSONArray people = people(server, new JSONArray(new ArrayList<Object>(ids(send.getString(prefix + "UserIds")))));
        for (int i = 0; i < people.size(); i++) {
            list.add(people.getJSONObject(i).fluentPut("type", 1));
        }
        return list;
    }

    /** The names of the people one list of a send reaches who have (done) or have not yet (pending) handled it. */
    private String names(JSONObject doc, String prefix, String state) {
        JSONArray ids = new JSONArray();
        for (String id : reached(doc.getJSONObject("sent"), prefix)) {
            if (state.equals(doc.getJSONObject("handlers").getString(id))) {
                ids.add(id);
            }
        }
        StringBuilder names = new StringBuilder();
        JSONArray people = people(server, ids);
        for (int i = 0; i < people.size(); i++) {
            names.append(i > 0 ? "," : "").append(people.getJSONObject(i).getString("name"));
        }
        return names.toString();
    }

    private static List<String> ids(String commaSeparated) {
        List<String> ids = new ArrayList<String>();
        for (String id : String.valueOf(commaSeparated == null ? "" : commaSeparated).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static JSONArray collectors(JSONObject doc) {
        if (doc.getJSONArray("collectors") == null) {
            doc.put("collectors", new JSONArray());
        }
        return doc.getJSONArray("collectors");
    }

    /** Files uploaded through remoteFileUpload, by their server path (dirPath + fileName). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /**
     * A document's detail as the user sees it: the document's own fields, its steps so far (hisTaskComment) and,
     * while the user still has to handle it, the current step (taskComment named by the document's taskName); whether
     * the user collected it; for a document being sent, the saved recipients and who has handled it since it was sent.
     */
    private JSONObject detail(JSONObject param) {
        JSONObject doc = document(param.getString("archId"));
        if (doc == null) {
            return fail("公文不存在或已被删除");
        }
        JSONObject detail = new JSONObject(true).fluentPutAll(doc).fluentPut("title", doc.getString("contentTitle"))
            .fluentPut("hisTaskComment", steps(doc));
        detail.remove("handlers");
        detail.remove("kinds");
        detail.remove("collectors");
        detail.put("haveCollect", collectors(doc).contains(param.getString("userId")));
        String[][] lists = {{"main", "Main"}, {"copy", "Copy"}, {"read", "Read"}};
        for (String[] list : lists) {
            if (doc.getJSONObject("sendDraft") != null) {
                detail.put(list[0] + "SendList", chosen(doc.getJSONObject("sendDraft"), list[0]));
            }
            if (doc.getJSONObject("sent") != null) {
                detail.put("send" + list[1] + "Signed", names(doc, list[0], "done"));
                detail.put("send" + list[1] + "Unsigned", names(doc, list[0], "pending"));
            }
        }
        if (pendingFor(doc, param.getString("userId"))) {
            detail.put("taskComment", new JSONObject(true).fluentPut("taskName", doc.getString("taskName")));
        }
        return ok().fluentPut("officedoc", detail);
    }

    /**
     * The user handles the current step of a document (pass, send back or add a step, with a comment): the step is
     * done for the user and the document becomes pending for the next handlers (comma-separated syncUserIds).
     */
    private JSONObject handle(JSONObject param, String next) {
        JSONObject doc = document(param.getString("archId"));
        if (doc == null) {
            return fail("公文不存在或已被删除");
        }
        String userId = param.getString("userId");
        if (!pendingFor(doc, userId)) {
            return fail("您不是当前步骤的处理人");
        }
        String handCommentPath = param.getString("handCommentPath");
        if ("2".equals(param.getString("commentType")) && !files.containsKey(handCommentPath)) {
            return fail("手写批注图片不存在");
        }
        doc.getJSONObject("handlers").put(userId, "done");
        for (String id : String.valueOf(next == null ? "" : next).split(",")) {
            if (!id.trim().isEmpty()) {
                doc.getJSONObject("handlers").put(id.trim(), "pending");
            }
        }
        steps(doc).add(new JSONObject(true).fluentPut("taskName", doc.getString("taskName")).fluentPut("userId", userId)
            .fluentPut("path", param.getString("path")).fluentPut("commentType", param.getIntValue("commentType"))
            .fluentPut("textComment", param.getString("textComment"))
            .fluentPut("downloadPicPath", handCommentPath).fluentPut("next", next));
        return ok();
    }

    private static JSONArray steps(JSONObject doc) {
        if (doc.getJSONArray("steps") == null) {
            doc.put("steps", new JSONArray());
        }
        return doc.getJSONArray("steps");
    }

    private static boolean pendingFor(JSONObject doc, String syncUserId) {
        JSONObject handlers = doc.getJSONObject("handlers");
        return handlers != null && "pending".equals(handlers.getString(syncUserId));
    }

    /** The handled lists' officedocType → the pending kind they show. */
    private static final Map<String, String> HANDLED = new HashMap<String, String>();
    /** The pending kind → its field in remoteOfficedocHaveDoNumber. */
    private static final Map<String, String> COUNT_KEYS = new HashMap<String, String>();

    static {
        String[][] kinds = {{"3", "6", "receiveSuperviseHandle"}, {"2", "5", "receiveUnSuperviseHandle"},
            {"0", "1", "receiveSign"}, {"7", "8", "receiveForward"}, {"9", "10", "receiveReadSign"},
            {"1", "4", "sendHandle"}};
        for (String[] kind : kinds) {
            HANDLED.put(kind[1], kind[0]);
            COUNT_KEYS.put(kind[0], kind[2]);
        }
    }

    /** The user's documents of a kind in a state (pending/done) whose title holds the search word, paged. */
    private JSONArray list(JSONObject param, String kind, String state) {
        String title = param.getString("title");
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 10;
        int from = (Math.max(param.getIntValue("pageIndex"), 1) - 1) * size;
        JSONArray list = new JSONArray();
        int n = 0;
        for (JSONObject doc : documents) {
            JSONObject handlers = doc.getJSONObject("handlers");
            if (handlers != null && state.equals(handlers.getString(param.getString("userId")))
                && String.valueOf(kind).equals(kindFor(doc, param.getString("userId")))
                && (title == null || String.valueOf(doc.getString("contentTitle")).contains(title))) {
                if (n >= from && n < from + size) {
                    list.add(doc);
                }
                n++;
            }
        }
        return list;
    }

    /** The list kind a user finds a document in: the kind it was sent to them as, else the document's own. */
    private static String kindFor(JSONObject doc, String syncUserId) {
        JSONObject kinds = doc.getJSONObject("kinds");
        return kinds != null && kinds.containsKey(syncUserId) ? kinds.getString(syncUserId) : doc.getString("officedocType");
    }

    public JSONObject document(String archId) {
        for (JSONObject doc : documents) {
            if (doc.getString("archId") != null && doc.getString("archId").equals(archId)) {
                return doc;
            }
        }
        return null;
    }

    /** Documents the user still has to handle whose kind starts with the app code. */
    public int pending(String syncUserId, String code) {
        int n = 0;
        for (JSONObject doc : documents) {
            JSONObject handlers = doc.getJSONObject("handlers");
            if (handlers != null && "pending".equals(handlers.getString(syncUserId))
                && String.valueOf(doc.getString("subApp")).startsWith(String.valueOf(code))) {
                n++;
            }
        }
        return n;
    }

    /** The entries whose field (parentId, unitId) is the given value; an empty value matches entries without one. */
    private static JSONArray rows(List<JSONObject> entries, String field, String value) {
        JSONArray list = new JSONArray();
        for (JSONObject entry : entries) {
            String own = entry.getString(field);
            if ((own == null ? "" : own).equals(value == null ? "" : value)) {
                list.add(entry);
            }
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> entries, String id) {
        for (JSONObject entry : entries) {
            if (entry.getString("id").equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The people (OfficeContact fields id, name, unit) of the given syncUserIds that the server knows. */
    private static JSONArray people(AppServer server, JSONArray syncUserIds) {
        JSONArray list = new JSONArray();
        for (int i = 0; syncUserIds != null && i < syncUserIds.size(); i++) {
            for (JSONObject user : server.users.values()) {
                if (syncUserIds.getString(i).equals(user.getString("syncUserId"))) {
                    list.add(new JSONObject(true).fluentPut("id", user.getString("syncUserId"))
                        .fluentPut("name", user.getString("realName")).fluentPut("unit", user.getString("schoolName")));
                }
            }
        }
        return list;
    }

    /** An address-book path under oaApiDomain: the same encoding, listed for the unit the request names. */
    private void book(AppServer server, String name, OaRoute route) {
        server.route("/openapi/" + name, form -> {
            String remote = form.get("remoteParam");
            JSONObject param = remote == null ? null : JSON.parseObject(remote);
            if (param == null) {
                return encoded(fail("缺少参数"));
            }
            received.add(param.fluentPut("path", name));
            return encoded(route.answer(param));
        });
    }

    interface OaRoute {
        JSONObject answer(JSONObject param) throws Exception;
    }

    private void oa(AppServer server, String name, OaRoute route) {
        oa(server, name, true, route);
    }

    /** An OA path; byUser: only for a user the server knows (else any caller, as the detail of modules 4 and 6). */
    private void oa(AppServer server, String name, boolean byUser, OaRoute route) {
        server.route(PREFIX + name, form -> {
            String remote = form.get("remoteParam");
            JSONObject param = remote == null ? null : JSON.parseObject(remote);
            if (param == null) {
                return encoded(fail("缺少参数"));
            }
            received.add(param.fluentPut("path", name));
            if (byUser && !known(server, param.getString("userId"))) {
                return encoded(fail("未开通云办公"));
            }
            return encoded(route.answer(param));
        });
    }

    interface UploadRoute {
        JSONObject answer(JSONObject param, byte[] file) throws Exception;
    }

    /**
     * An OA path taking a multipart form (remoteParam + file fileUpload). The app server reads url-encoded forms
     * only, so the path is mounted on the app server's listener to read the raw body.
     */
    private void multipart(AppServer server, String name, UploadRoute route) {
        server.mount(PREFIX + name, exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            Map<String, byte[]> parts = UploadServer.parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                body.toByteArray());
            byte[] remote = parts.get("remoteParam");
            JSONObject param = remote == null ? null : JSON.parseObject(new String(remote, StandardCharsets.UTF_8));
            JSONObject reply;
            if (param == null) {
                reply = fail("缺少参数");
            } else {
                received.add(param.fluentPut("path", name));
                try {
                    // the upload's remoteParam names only where the file goes (dirPath, fileName), no user
                    reply = route.answer(param, parts.get("fileUpload"));
                } catch (Exception e) {
                    reply = fail(e.toString());
                }
            }
            byte[] bytes = encoded(reply).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static boolean known(AppServer server, String syncUserId) {
        if (syncUserId == null) {
            return false;
        }
        for (Map.Entry<String, JSONObject> user : server.users.entrySet()) {
            if (syncUserId.equals(user.getValue().getString("syncUserId"))) {
                return true;
            }
        }
        return false;
    }

    public static JSONObject ok() {
        return new JSONObject(true).fluentPut("result_status", 1).fluentPut("result_str", "成功");
    }

    public static JSONObject fail(String message) {
        return new JSONObject(true).fluentPut("result_status", 0).fluentPut("result_str", message);
    }

    /** The reply as the OA server sends it: the Base64 of the UTF-8 JSON. */
    private static JSONObject encoded(final JSONObject reply) {
        return new AppServer.Html(Base64.getEncoder().encodeToString(reply.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }
}
