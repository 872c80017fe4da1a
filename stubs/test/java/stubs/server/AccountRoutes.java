/*
 * Stand-in for the app server's account paths (registration, SMS/email codes, password reset, and the requests the
 * app makes right after a login). The accounts are AppServer's users; codes sent go into AppServer.smsCodes, so the
 * code login of /user/login.htm and the checks here take the last one sent. No SMS or mail leaves the machine: a
 * test reads the code from smsCodes. /user/imageCode.htm draws a new image code for the phone as a PNG (digits made of
 * bars, so no font is needed); a code request that sends an imageCode must carry the one last drawn for that phone.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AccountRoutes {

    private final AppServer server;
    private final Random random = new Random();

    /** Phones (or emails) whose last code was checked, so a password reset for them may follow once. */
    public final Set<String> verified = ConcurrentHashMap.newKeySet();

    /** The image code last drawn for each phone. */
    public final Map<String, String> imageCodes = new ConcurrentHashMap<String, String>();

    /** Remark names by userId: items {remarkUserId, remarkName, modifyTime}, answered by /remark/remarkList.json. */
    public final Map<String, JSONArray> remarks = new ConcurrentHashMap<String, JSONArray>();

    public AccountRoutes(AppServer server) {
        this.server = server;
        server.route("/message/sendAuthCode2Mobile.htm", form -> send(form.get("mobile"), form.get("type")));
        server.route("/message/sendAuthCode2Email.htm", form -> send(form.get("email"), form.get("type")));
        server.route("/user/validateAuthCode.htm", this::validateAuthCode);
        server.mount("/user/imageCode.htm", this::imageCode);
        server.route("/user/existUser.htm",
            form -> accounts(form.get("text")).isEmpty() ? AppServer.fail("用户不存在") : AppServer.ok());
        server.route("/user/register.htm", this::register);
        server.route("/user/resetPwd.htm", this::resetPwd);
        server.route("/schoolNotice/schoolNoticeAuth.htm", form -> {
            JSONObject user = server.user(form);
            return user == null ? AppServer.fail("用户未登录")
                : AppServer.ok().fluentPut("schoolNoticeAuth", user.getString("schoolNoticeAuth"));
        });
        server.route("/remark/remarkList.json", this::remarkList);
        server.route("/user/getChildListByUserId.htm", this::childList);
    }

    /** Register types (1 SMS registration, 3 image-code registration) want a new number; the others an account's. */
    private static boolean forRegister(String type) {
        return "1".equals(type) || "3".equals(type);
    }

    /** The accounts a phone, account number or email belongs to. */
    private List<JSONObject> accounts(String name) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (name == null || name.isEmpty()) {
            return found;
        }
        found.addAll(server.usersByName(name));
        for (JSONObject user : server.users.values()) {
            if (name.equals(user.getString("email"))) {
                found.add(user);
            }
        }
        return found;
    }

    private JSONObject send(String to, String type) {
        if (to == null || to.isEmpty()) {
            return AppServer.fail("请输入手机号码");
        }
        boolean taken = !accounts(to).isEmpty();
        if (forRegister(type) && taken) {
            return AppServer.fail("该手机号码已被使用");
        }
        if (!forRegister(type) && !taken) {
            return AppServer.fail("用户不存在");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        server.smsCodes.put(to, code);
        verified.remove(to);
        return AppServer.ok().fluentPut("message", "验证码已发送");
    }

    /** With an authCode: checks it. Without one: sends a code (the image-code dialog and the register step). */
    private JSONObject validateAuthCode(Map<String, String> form) {
        String mobile = form.get("mobile");
        String authCode = form.get("authCode");
        if (authCode == null) {
            if (form.get("imageCode") != null && !form.get("imageCode").equalsIgnoreCase(imageCodes.get(mobile))) {
                return AppServer.fail("图形验证码错误");
            }
            return send(mobile, form.get("type"));
        }
        if (!server.verifyCode(mobile, authCode)) {
            return AppServer.fail("验证码错误");
        }
        verified.add(mobile);
        return AppServer.ok();
    }

    private JSONObject register(Map<String, String> form) {
        String mobile = form.get("mobile");
        String pwd = form.get("pwd");
        int ownerType = Integer.parseInt(form.get("ownerType"));
        if (!accounts(mobile).isEmpty()) {
            return AppServer.fail("该手机号码已被使用");
        }
        if (!verified.remove(mobile)) {
            return AppServer.fail("请先获取并填写验证码");
        }
        if (pwd == null || pwd.length() < 6) {
            return AppServer.fail("密码至少6位");
        }
        String userId = "u" + (server.users.size() + 1) + mobile;
        JSONObject user = server.addUser(userId, mobile, pwd, ownerType, form.get("realName"));
        // The account number addUser derives from the phone may be another account's already.
        String sequence = user.getString("sequence");
        while (server.usersByName(sequence).size() > 1) {
            sequence = String.valueOf(Long.parseLong(sequence) + 1);
            user.put("sequence", sequence);
        }
        return AppServer.ok().fluentPut("message", sequence).fluentPut("weikehao", sequence);
    }

    private JSONObject resetPwd(Map<String, String> form) {
        String account = form.get("mobile");
        List<JSONObject> found = accounts(account);
        if (found.isEmpty()) {
            return AppServer.fail("用户不存在");
        }
        if (!verified.remove(account)) {
            return AppServer.fail("请先获取并填写验证码");
        }
        String pwd = new String(Base64.getDecoder().decode(form.get("pwd")), StandardCharsets.UTF_8);
        for (JSONObject user : found) {
            user.put("password", pwd);
        }
        return AppServer.ok();
    }

    private JSONObject remarkList(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        long since = form.get("latestModifyTime") == null ? 0 : Long.parseLong(form.get("latestModifyTime"));
        JSONArray list = new JSONArray();
        JSONArray held = remarks.get(user.getString("userId"));
        for (int i = 0; held != null && i < held.size(); i++) {
            if (held.getJSONObject(i).getLongValue("modifyTime") > since) {
                list.add(held.getJSONObject(i));
            }
        }
        return AppServer.ok().fluentPut("remarkList", list);
    }

    /** A parent's children: the chilList the account holds (the login reply's field), as {id, name, cardNumber}. */
    private JSONObject childList(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        JSONArray children = new JSONArray();
        JSONArray held = user.getJSONArray("chilList");
        for (int i = 0; held != null && i < held.size(); i++) {
            JSONObject child = held.getJSONObject(i);
            JSONObject account = server.users.get(child.getString("userId"));
            children.add(new JSONObject(true).fluentPut("id", child.getString("userId"))
                .fluentPut("name", child.getString("realName")).fluentPut("cardNumber", child.getString("cardNumber"))
                .fluentPut("groupList", account == null ? new JSONArray() : account.getJSONArray("groupInfos")));
        }
        return AppServer.ok().fluentPut("childList", children);
    }

    /** The segments (a..g of a seven-segment digit) each digit lights. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc",
        "abcdefg", "abcdfg"};

    /** Draws a new four-digit code for the phone in the query and answers it as a PNG. */
    private void imageCode(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String mobile = AppServer.parse(query == null ? "" : query).get("mobile");
        String code = String.valueOf(1000 + random.nextInt(9000));
        imageCodes.put(String.valueOf(mobile), code);
        BufferedImage image = new BufferedImage(120, 45, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 45);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + i * 26;
            String lit = SEGMENTS[code.charAt(i) - '0'];
            int[][] bars = {{x, 6, 16, 3}, {x + 15, 6, 3, 16}, {x + 15, 21, 3, 17}, {x, 36, 16, 3}, {x, 21, 3, 17},
                {x, 6, 3, 16}, {x, 21, 16, 3}};
            for (int s = 0; s < bars.length; s++) {
                if (lit.indexOf('a' + s) >= 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
