/*
 * Stand-in for the OA (cloud office) paths under the logged-in teacher's oaApiDomain (tests point it at the same
 * server). Requests carry the parameters as JSON in `remoteParam`; replies carry result_status/result_str and are the
 * Base64 of the UTF-8 JSON, as util/RemoteCallUtils.decode reads them. Answers come from the data held here.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficeRoutes {

    private static final String PREFIX = "/remote/openapi/office/";

    /** The OA apps a teacher may use (StudyBaoFast fields: appId, appName, code, subApps), keyed by nothing: every OA user has them. */
    public final JSONArray apps = new JSONArray();

    /**
     * Documents (OfficeDoc fields: archId, taskId, contentTitle, ...), their subApp (e.g. W0501), their list kind
     * officedocType as the pending lists ask for it (3 supervise, 2 read, 0 sign, 7 forward, 9 circulate, 1 send)
     * and per handler (syncUserId) its state: handlers{syncUserId: "pending"|"done"}.
     */
    public final List<JSONObject> documents = new CopyOnWriteArrayList<JSONObject>();

    /** The parameters of every OA request, in order (the decoded remoteParam). */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    public OfficeRoutes(final AppServer server) {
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
            return doc == null ? fail("公文不存在或已被删除") : ok().fluentPutAll(doc);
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
                && String.valueOf(kind).equals(doc.getString("officedocType"))
                && (title == null || String.valueOf(doc.getString("contentTitle")).contains(title))) {
                if (n >= from && n < from + size) {
                    list.add(doc);
                }
                n++;
            }
        }
        return list;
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

    interface OaRoute {
        JSONObject answer(JSONObject param) throws Exception;
    }

    private void oa(AppServer server, String name, OaRoute route) {
        server.route(PREFIX + name, form -> {
            String remote = form.get("remoteParam");
            JSONObject param = remote == null ? null : JSON.parseObject(remote);
            if (param == null) {
                return encoded(fail("缺少参数"));
            }
            received.add(param.fluentPut("path", name));
            if (!known(server, param.getString("userId"))) {
                return encoded(fail("未开通云办公"));
            }
            return encoded(route.answer(param));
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
