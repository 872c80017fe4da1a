/*
 * Stand-in for the app server's web side: the plain HTML pages the app's web views load (/help.htm,
 * /protocol.html, /oauth/authorize.htm, and the static pages under AreaPackageConfig.getStaticDomain(), which
 * runs point at this server through the weike.staticDomain setting); /collect/add.json, which keeps each page a
 * user collects; /user/2/pcLogin.json, which keeps the computer logins confirmed from a scanned QR code;
 * /whiteList/getWhiteList.json, which answers the domains whose pages may load resources only from these. The clock
 * check of the JS bridge (startAppCode) reads the Date header this server sends with every reply (its address is
 * the weike.clockUrl setting).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WebRoutes {

    /** The HTML pages held, by path. */
    public final Map<String, String> pages = new ConcurrentHashMap<String, String>();

    /** What /collect/add.json was sent, each with the id and createTime it was given. */
    public final List<JSONObject> collects = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Computer logins confirmed: the QR code's value → the userId that confirmed it. */
    public final Map<String, String> pcLogins = new ConcurrentHashMap<String, String>();

    /** The domains answered by /whiteList/getWhiteList.json. */
    public final List<String> whiteList = Collections.synchronizedList(new ArrayList<String>());

    private final AppServer server;
    private final AtomicInteger ids = new AtomicInteger();

    public WebRoutes(AppServer server) {
        this.server = server;
        page("/help.htm", "帮助");
        page("/protocol.html", "用户协议");
        page("/oauth/authorize.htm", "授权登录");
        server.route("/collect/add.json", this::collect);
        server.route("/whiteList/getWhiteList.json", form -> server.user(form) == null ? AppServer.fail("用户不存在")
            : AppServer.ok().fluentPut("whiteList", new JSONArray(new ArrayList<Object>(whiteList))));
        server.route("/user/2/pcLogin.json", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            String qrcodeValue = form.get("qrcodeValue");
            if (qrcodeValue == null || qrcodeValue.isEmpty()) {
                return AppServer.fail("二维码已失效");
            }
            pcLogins.put(qrcodeValue, user.getString("userId"));
            return AppServer.ok();
        });
    }

    /** Holds a page with the given title; the server answers its path with the HTML. */
    public void page(String path, String title) {
        final String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
            + title + "</h1></body></html>";
        pages.put(path, html);
        server.route(path, form -> new AppServer.Html(pages.get(path)));
    }

    private JSONObject collect(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        JSONObject collect = new JSONObject(true);
        collect.putAll(form);
        collect.put("id", String.format("%032d", ids.incrementAndGet()));
        collect.put("createTime", System.currentTimeMillis());
        collects.add(collect);
        return AppServer.ok().fluentPut("id", collect.getString("id"))
            .fluentPut("createTime", collect.getLongValue("createTime")).fluentPut("avatarUrl", form.get("avatarUrl"));
    }
}
