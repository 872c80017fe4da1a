/*
 * Stand-in for the app server's side of QR scanning: /public/2/bindJudge.json answers the public accounts
 * (subscriptions) a user has bound, for a scanned subscription-login code (code 2 when none is bound);
 * /public/2/bindPublicJudge.json answers the name and icon of the public account a scanned bind code names;
 * /public/2/bindPublic.json binds the user to that account (filling `bindings`), and /public/2/loginPublic.json
 * keeps, by the scanned code's qrcodeValue, which bound account the user logged in to (`logins`).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaRoutes {

    /** The public accounts held, by id (id, name, icon). */
    public final Map<String, JSONObject> publics = new ConcurrentHashMap<String, JSONObject>();

    /** The public accounts each user has bound: userId → public account ids. */
    public final Map<String, List<String>> bindings = new ConcurrentHashMap<String, List<String>>();

    /** The subscription logins confirmed from a scanned code: qrcodeValue → {userId, publicId}. */
    public final Map<String, JSONObject> logins = new ConcurrentHashMap<String, JSONObject>();

    public MediaRoutes(AppServer server) {
        server.route("/public/2/bindJudge.json", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            JSONArray list = new JSONArray();
            List<String> ids = bindings.get(user.getString("userId"));
            if (ids != null) {
                for (String id : ids) {
                    JSONObject pub = publics.get(id);
                    if (pub != null) {
                        list.add(new JSONObject(true).fluentPut("id", id).fluentPut("name", pub.getString("name"))
                            .fluentPut("iconUrl", pub.getString("icon")));
                    }
                }
            }
            if (list.isEmpty()) {
                return AppServer.fail("未绑定公众号").fluentPut("code", 2);
            }
            return AppServer.ok().fluentPut("publicList", list);
        });
        server.route("/public/2/bindPublicJudge.json", form -> {
            if (server.user(form) == null) {
                return AppServer.fail("用户不存在");
            }
            JSONObject pub = publics.get(String.valueOf(form.get("publicId")));
            if (pub == null) {
                return AppServer.fail("公众号不存在");
            }
            return AppServer.ok().fluentPut("name", pub.getString("name")).fluentPut("icon", pub.getString("icon"));
        });
        server.route("/public/2/bindPublic.json", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            String publicId = String.valueOf(form.get("publicId"));
            if (!publics.containsKey(publicId)) {
                return AppServer.fail("公众号不存在");
            }
            if (!bound(user.getString("userId"), publicId)) {
                bind(user.getString("userId"), publicId);
            }
            return AppServer.ok();
        });
        server.route("/public/2/loginPublic.json", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            String qrcodeValue = form.get("qrcodeValue");
            if (!bound(user.getString("userId"), String.valueOf(form.get("publicId")))) {
                return AppServer.fail("未绑定该公众号");
            }
            if (qrcodeValue == null || qrcodeValue.isEmpty()) {
                return AppServer.fail("二维码已失效");
            }
            logins.put(qrcodeValue, new JSONObject(true).fluentPut("userId", user.getString("userId"))
                .fluentPut("publicId", form.get("publicId")));
            return AppServer.ok();
        });
    }

    private boolean bound(String userId, String publicId) {
        List<String> ids = bindings.get(userId);
        return ids != null && ids.contains(publicId);
    }

    /** Holds a public account. */
    public JSONObject addPublic(String id, String name, String icon) {
        JSONObject pub = new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("icon", icon);
        publics.put(id, pub);
        return pub;
    }

    /** Records that the user has bound the public account. */
    public void bind(String userId, String publicId) {
        List<String> ids = bindings.get(userId);
        if (ids == null) {
            ids = new CopyOnWriteArrayList<String>();
            bindings.put(userId, ids);
        }
        ids.add(publicId);
    }
}
