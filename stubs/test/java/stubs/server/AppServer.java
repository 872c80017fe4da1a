/*
 * Stand-in for the app's HTTP server (the WebsiteConfig etohUrl), started in-process on 127.0.0.1 by the tests and
 * by the start command. It takes form POSTs (UTF-8, urlencoded) and answers one JSON object with "success":1 and the
 * data at the top level, or "success":0 with a "message". Each path answers from the data this server holds (config
 * values, ...), which tests and the start command put in; it keeps every request it was sent.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

    /** Answers one request: the form fields in, the reply object out (null: 404). */
    public interface Route {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

    /** Config values by code, answered by /config/getConfigValue.json. */
    public final Map<String, String> configValues = new ConcurrentHashMap<String, String>();

    private final AtomicInteger sequences = new AtomicInteger();

    /** Accounts by userId: the login reply's fields (userId, userName, ownerType, realName, ...) plus "password". */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();

    /** Friends of each user by userId (both sides hold the friendship); the chat server and the routes share it. */
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();

    /** Chat groups by groupId: groupId, groupName, masterId, memberIds[]; the chat server and ChatRoutes share them. */
    public final Map<String, JSONObject> chatGroups = new ConcurrentHashMap<String, JSONObject>();

    /** System notices: {id, userId (addressee), categoryId, categoryName, superType (9 an app notice; 8, the default,
     * a system notice), creationTime, contentJson, readed (1: the addressee read the category)}; NoticeRoutes lists
     * them, the chat server sums them up by category, and the class and circle join audits mark their requests. */
    public final List<JSONObject> systemNotices = new CopyOnWriteArrayList<JSONObject>();

    /** Members of each class by class id, userIds in joining order: ClassRoutes' screens, the unit notices to classes
     * and the class join audit share them. */
    public final Map<String, List<String>> classMembers = new ConcurrentHashMap<String, List<String>>();

    /** The public accounts, who follows them and their messages; SubscriptionRoutes and the chat server share them. */
    public final SubscriptionRoutes.Store publics = new SubscriptionRoutes.Store();

    /** The placeholders the app's code holds for the login digest and the password cipher. */
    public String authSalt = "AUTH_SALT_PLACEHOLDER";
    public String aesKey = "AES_KEY_PLACEHOLDER";

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        route("/config/getConfigValue.json", form -> {
            String value = configValues.get(String.valueOf(form.get("code")));
            return value == null ? fail("配置不存在") : ok().fluentPut("configValue", value);
        });
        route("/user/login.htm", this::login);
    }

    /** Adds an account; ownerType 1 student, 2 teacher, 3 parent. The phone is its login name. */
    public JSONObject addUser(String userId, String phone, String password, int ownerType, String realName) {
        JSONObject user = new JSONObject(true).fluentPut("userId", userId).fluentPut("userName", realName)
            .fluentPut("realName", realName).fluentPut("nickName", realName).fluentPut("phone", phone)
            .fluentPut("sequence", String.valueOf(800000 + sequences.incrementAndGet()))
            .fluentPut("ownerType", ownerType).fluentPut("password", password).fluentPut("passwordSet", 1)
            .fluentPut("ticket", "ticket-" + userId).fluentPut("schoolId", "school1").fluentPut("schoolName", "实验小学")
            .fluentPut("mapType", 0);
        users.put(userId, user);
        return user;
    }

    /** The accounts that log in under a name: a phone (several identities may share one) or an account number. */
    public List<JSONObject> usersByName(String name) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            if (name.equals(user.getString("phone")) || name.equals(user.getString("sequence"))) {
                found.add(user);
            }
        }
        return found;
    }

    /** The account a request's userId and ticket belong to, or null. */
    public JSONObject user(Map<String, String> form) {
        JSONObject user = users.get(String.valueOf(form.get("userId")));
        String ticket = form.get("ticket");
        return user != null && (ticket == null || ticket.equals(user.getString("ticket"))) ? user : null;
    }

    /** The system notice with this id, or null. */
    public JSONObject systemNotice(String id) {
        for (JSONObject notice : systemNotices) {
            if (notice.getString("id").equals(id)) {
                return notice;
            }
        }
        return null;
    }

    /** Marks a join request's notice answered: auditStatus 2 (agreed) or 3 (refused) in its remark. */
    public static void markRequest(JSONObject notice, int auditStatus) {
        JSONObject content = JSONObject.parseObject(notice.getString("contentJson"));
        content.getJSONObject("remark").put("auditStatus", auditStatus);
        notice.put("contentJson", content.toJSONString());
    }

    /** Writes a system notice (its type, words and remark, as NoticeCategoryMsgListActivity reads them) to a user. */
    public JSONObject addSystemNotice(String userId, String categoryId, String categoryName, int noticeType,
            String words, JSONObject remark) {
        JSONObject content = new JSONObject(true).fluentPut("noticeType", noticeType).fluentPut("content", words)
            .fluentPut("remark", remark);
        JSONObject notice = new JSONObject(true).fluentPut("id", UUIDUtils.createId()).fluentPut("userId", userId)
            .fluentPut("categoryId", categoryId).fluentPut("categoryName", categoryName)
            .fluentPut("creationTime", System.currentTimeMillis()).fluentPut("contentJson", content.toJSONString());
        systemNotices.add(notice);
        return notice;
    }

    private JSONObject login(Map<String, String> form) {
        String name = String.valueOf(form.get("userName"));
        List<JSONObject> found = usersByName(name);
        if (found.isEmpty()) {
            return fail("1024:用户不存在");
        }
        if ("0".equals(form.get("loginType"))) {
            String password = found.get(0).getString("password");
            if (!SecurityUtils.encodeByMD5(name + password + authSalt).equals(form.get("auth"))) {
                return fail("1025:密码错误");
            }
        } else if (!verifyCode(name, form.get("verifyCode"))) {
            return fail("1026:验证码错误");
        }
        if (found.size() > 1) {
            JSONArray more = new JSONArray();
            for (JSONObject user : found) {
                more.add(new JSONObject(true).fluentPut("sequence", Integer.valueOf(user.getString("sequence")))
                    .fluentPut("password", SecurityUtils.encrypt(user.getString("password"), aesKey))
                    .fluentPut("passwordSet", 1).fluentPut("ownerType", user.getIntValue("ownerType"))
                    .fluentPut("realName", user.getString("realName")).fluentPut("userId", user.getString("userId"))
                    .fluentPut("isSync", user.getIntValue("isSync")));
            }
            return ok().fluentPut("userNum", found.size()).fluentPut("moreUserList", more);
        }
        JSONObject reply = ok().fluentPut("userNum", 1);
        reply.putAll(found.get(0));
        return reply.fluentPut("password", SecurityUtils.encrypt(found.get(0).getString("password"), aesKey));
    }

    /** SMS codes sent, by phone: a code login or check passes with the last one sent. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

    public boolean verifyCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app's WebsiteConfig points at, e.g. http://127.0.0.1:34567 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Mounts a handler that reads the raw request (a multipart upload), replacing an earlier one on that path. */
    public void mount(String path, HttpHandler handler) {
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException notMounted) {
            // first mount
        }
        http.createContext(path, handler);
    }

    /** The paths requested so far, in order. */
    public List<String> paths() {
        List<String> paths = new ArrayList<String>();
        synchronized (requests) {
            for (String[] request : requests) {
                paths.add(request[0]);
            }
        }
        return paths;
    }

    /** A reply whose body is a page (text/html) rather than a JSON object. */
    public static class Html extends JSONObject {
        private final String html;

        public Html(String html) {
            this.html = html;
        }

        @Override
        public String toJSONString() {
            return html;
        }
    }

    public static JSONObject ok() {
        return new JSONObject(true).fluentPut("success", 1);
    }

    public static JSONObject fail(String message) {
        return new JSONObject(true).fluentPut("success", 0).fluentPut("message", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> form = parse(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parse(query));
        }
        requests.add(new String[] {path, body});
        Route route = routes.get(path);
        int status = 200;
        String reply;
        JSONObject answer = null;
        try {
            answer = route == null ? null : route.answer(form);
            if (answer == null) {
                status = 404;
                reply = fail("no such path: " + path).toJSONString();
            } else {
                reply = answer.toJSONString();
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(e.toString()).toJSONString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
            (answer instanceof Html ? "text/html" : "application/json") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
