/*
 * Stand-in server paths of the profile, settings, account, points, eye-protect, study-app and logging screens, and the
 * cloud disk (我的文档). Each answers from what the AppServer's accounts hold and what earlier requests posted into them.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileRoutes {

    /** The lowest total score of each level (level 1 to 10). */
    private static final int[] LEVEL_MIN_SCORES = {0, 100, 200, 400, 900, 2000, 7000, 17000, 50000, 100000};

    private final AppServer server;

    /** Points a daily sign-in adds. */
    public int signInScore = 5;

    /** Eye-protect settings by child id: open (0/1), interval (minutes). */
    public final Map<String, JSONObject> eyes = new ConcurrentHashMap<String, JSONObject>();

    /** Study apps by appId: appName, appPackage, initType, downloadUrl, ..., wareList[{wareId, wareName, priceList[{months, price, monthName}]}]. */
    public final Map<String, JSONObject> apps = new ConcurrentHashMap<String, JSONObject>();

    /** Orders by orderId: userId, wareId, wareName, price, months, paid. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();

    /** What the app logged: the path with the form it posted (operations, app downloads and app starts, chat logs). */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** The feedback users sent: userId, content, contact, appVersion, device. */
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Each user's cloud disk (我的文档) by userId: {id, fileName, fileSize, fileType, filePath}. */
    public final Map<String, List<JSONObject>> docs = new ConcurrentHashMap<String, List<JSONObject>>();

    public ProfileRoutes(AppServer server) {
        this.server = server;
        server.route("/mydoc/myDocList.htm", form -> server.user(form) == null ? AppServer.fail("用户未登录")
            : AppServer.ok().fluentPut("docList", new JSONArray(new ArrayList<Object>(docsOf(form.get("userId"))))));
        server.route("/mydoc/collectDoc.htm", this::collectDoc);
        for (String path : new String[] {"/log/logOperation.htm", "/app/downloadApp.htm", "/app/log_init.json"}) {
            server.route(path, form -> {
                logs.add(new JSONObject(true).fluentPut("path", path).fluentPutAll(form));
                return AppServer.ok();
            });
        }
        server.route("/log/uploadChatLog.htm", form -> {
            if (server.user(form) == null) {
                return AppServer.fail("用户未登录");
            }
            logs.add(new JSONObject(true).fluentPut("path", "/log/uploadChatLog.htm").fluentPutAll(form));
            return AppServer.ok();
        });
        server.route("/feedback/add.htm", form -> {
            if (server.user(form) == null) {
                return AppServer.fail("用户未登录");
            }
            if (form.get("content") == null || form.get("content").trim().isEmpty()) {
                return AppServer.fail("请输入反馈内容");
            }
            feedbacks.add(new JSONObject(true).fluentPutAll(form));
            return AppServer.ok();
        });
        server.route("/score/myScoreDetails.htm", this::scoreDetails);
        server.route("/score/scoreRank.htm", this::scoreRank);
        server.route("/user/2/merge.json", this::merge);
        server.route("/user/personInfoModify.htm", this::personInfoModify);
        server.route("/user/modifyPhoto.htm", this::modifyPhoto);
        server.route("/app/getAppInfo.htm", this::appInfo);
        server.route("/app/getWareInfo.htm", this::wareInfo);
        server.route("/app/getMyApps.htm", this::myApps);
        server.route("/order/createOrder.htm", this::createOrder);
        server.route("/order/checkSign.htm", this::checkSign);
        server.route("/setting/privacy.htm", this::privacy);
        server.route("/setting/modifyPrivacy.htm", this::modifyPrivacy);
        server.route("/user/writtenOff.htm", this::writtenOff);
        server.route("/score/myScore.htm", this::myScore);
        server.route("/user/signIn.htm", this::signIn);
        server.route("/eye/getEyesLove.htm", form -> {
            JSONObject eye = eyes.get(String.valueOf(form.get("studentId")));
            return AppServer.ok().fluentPut("open", eye == null ? 0 : eye.getIntValue("open"))
                .fluentPut("interval", eye == null ? 15 : eye.getIntValue("interval"));
        });
        server.route("/eye/updateEyesLoveState.htm", form -> {
            JSONObject eye = eye(form);
            eye.put("open", Integer.valueOf(form.get("openEyesLove")));
            return AppServer.ok().fluentPut("interval", eye.getIntValue("interval"));
        });
        server.route("/eye/addEyesLove.htm", form -> {
            eye(form).put("interval", Integer.valueOf(form.get("interval")));
            return AppServer.ok();
        });
    }

    /** The study apps held, each with its id (paging by salt is not needed: the app asks for the first page only). */
    private JSONObject myApps(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("用户未登录");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> app : apps.entrySet()) {
            list.add(new JSONObject(true).fluentPutAll(app.getValue()).fluentPut("id", app.getKey()));
        }
        return AppServer.ok().fluentPut("myApps", list);
    }

    private JSONObject ware(String wareId) {
        for (JSONObject app : apps.values()) {
            for (Object ware : app.getJSONArray("wareList")) {
                if (wareId.equals(((JSONObject) ware).getString("wareId"))) {
                    return (JSONObject) ware;
                }
            }
        }
        return null;
    }

    /** The paid orders of a user for a ware. */
    private boolean bought(String userId, String wareId) {
        for (JSONObject order : orders.values()) {
            if (userId.equals(order.getString("userId")) && wareId.equals(order.getString("wareId"))
                && order.getBooleanValue("paid")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject appInfo(Map<String, String> form) {
        JSONObject app = apps.get(String.valueOf(form.get("appId")));
        if (app == null) {
            return AppServer.fail("应用不存在");
        }
        JSONObject info = (JSONObject) app.clone();
        JSONArray wares = new JSONArray();
        for (Object item : app.getJSONArray("wareList")) {
            JSONObject ware = (JSONObject) item;
            wares.add(new JSONObject(true).fluentPut("wareId", ware.getString("wareId"))
                .fluentPut("wareName", ware.getString("wareName")).fluentPut("buyAgain", ware.getIntValue("buyAgain"))
                .fluentPut("status", bought(form.get("userId"), ware.getString("wareId")) ? 1 : 0));
        }
        return AppServer.ok().fluentPut("appInfo", info.fluentPut("wareList", wares));
    }

    private JSONObject wareInfo(Map<String, String> form) {
        JSONObject ware = ware(String.valueOf(form.get("wareId")));
        if (ware == null) {
            return AppServer.fail("商品不存在");
        }
        return AppServer.ok().fluentPut("wareInfo", new JSONObject(true).fluentPut("wareName", ware.getString("wareName"))
            .fluentPut("priceList", ware.getJSONArray("priceList")).fluentPut("isPermanent", ware.getIntValue("isPermanent"))
            .fluentPut("endTime", 0));
    }

    /** An order at a price the ware holds; a free one is bought at once, a paid one waits for the payment. */
    private JSONObject createOrder(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject ware = ware(String.valueOf(form.get("wareId")));
        if (user == null || ware == null) {
            return AppServer.fail(user == null ? "用户未登录" : "商品不存在");
        }
        double price = Double.parseDouble(form.get("price"));
        boolean listed = false;
        for (Object item : ware.getJSONArray("priceList")) {
            JSONObject option = (JSONObject) item;
            listed |= option.getString("months").equals(form.get("months")) && option.getDoubleValue("price") == price;
        }
        if (!listed) {
            return AppServer.fail("价格不符");
        }
        String orderId = "order" + (orders.size() + 1);
        orders.put(orderId, new JSONObject(true).fluentPut("orderId", orderId).fluentPut("userId", user.getString("userId"))
            .fluentPut("wareId", form.get("wareId")).fluentPut("wareName", form.get("wareName"))
            .fluentPut("price", price).fluentPut("months", form.get("months")).fluentPut("paid", price == 0));
        return AppServer.ok().fluentPut("orderinfo", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + price + "\"")
            .fluentPut("signinfo", Integer.toHexString((orderId + price).hashCode())).fluentPut("signtype", "RSA");
    }

    /** checkResult 1 when the payment result names no order this server issued with its sign, else 0 (the order stays as it is). */
    private JSONObject checkSign(Map<String, String> form) {
        String payResult = String.valueOf(form.get("payResult"));
        for (JSONObject order : orders.values()) {
            String orderId = order.getString("orderId");
            if (payResult.contains("out_trade_no=\"" + orderId + "\"")
                && payResult.contains(Integer.toHexString((orderId + order.getDoubleValue("price")).hashCode()))) {
                return AppServer.ok().fluentPut("checkResult", 0);
            }
        }
        return AppServer.ok().fluentPut("checkResult", 1);
    }

    private JSONObject eye(Map<String, String> form) {
        String childId = String.valueOf(form.get("studentId"));
        JSONObject eye = eyes.get(childId);
        if (eye == null) {
            eye = new JSONObject(true).fluentPut("open", 0).fluentPut("interval", 15);
            eyes.put(childId, eye);
        }
        eye.put("parentId", form.get("parentId"));
        return eye;
    }

    /** key realName, sex (1 男, 2 女), phone, password ("old,new" in base64) or passwordSet (new in base64). */
    private JSONObject personInfoModify(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        String key = String.valueOf(form.get("key"));
        String value = form.get("keyValue");
        if ("realName".equals(key)) {
            user.fluentPut("realName", value).fluentPut("nickName", value);
        } else if ("sex".equals(key)) {
            user.fluentPut("sex", value).fluentPut("sexName", "2".equals(value) ? "女" : "男");
        } else if ("phone".equals(key)) {
            for (JSONObject other : server.usersByName(value)) {
                if (other != user) {
                    return AppServer.fail("该手机号码已被使用");
                }
            }
            user.put("phone", value);
        } else if ("password".equals(key)) {
            String[] pair = value.split(",");
            if (!user.getString("password").equals(base64(pair[0]))) {
                return AppServer.fail("原密码错误");
            }
            user.fluentPut("password", base64(pair[1])).fluentPut("passwordSet", 0);
        } else if ("passwordSet".equals(key)) {
            user.fluentPut("password", base64(value)).fluentPut("passwordSet", 0);
        } else {
            return AppServer.fail("不支持的修改");
        }
        return AppServer.ok();
    }

    private static String base64(String encoded) {
        return new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }

    /** Keeps the avatar the app uploaded (pic, a path in the cloud store) and answers its address as the message. */
    private JSONObject modifyPhoto(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        String pic = form.get("pic");
        if (pic == null || pic.isEmpty()) {
            return AppServer.fail("头像上传失败");
        }
        user.put("userIcon", pic);
        return AppServer.ok().fluentPut("message", pic);
    }

    /** Moves the source parent accounts' children into the target account and deletes the sources. */
    private JSONObject merge(Map<String, String> form) {
        JSONObject target = server.users.get(String.valueOf(form.get("targetId")));
        if (target == null) {
            return AppServer.fail("用户不存在");
        }
        String[] sourceIds = String.valueOf(form.get("sourceIds")).split(",");
        for (String sourceId : sourceIds) {
            JSONObject source = server.users.get(sourceId);
            if (source == null || source == target || source.getIntValue("ownerType") != 3) {
                return AppServer.fail("账号不能合并：" + sourceId);
            }
        }
        JSONArray children = target.getJSONArray("chilList");
        if (children == null) {
            children = new JSONArray();
            target.put("chilList", children);
        }
        for (String sourceId : sourceIds) {
            JSONArray more = server.users.remove(sourceId).getJSONArray("chilList");
            if (more != null) {
                children.addAll(more);
            }
        }
        return AppServer.ok();
    }

    /** A page (ten, newest first) of an account's point details made before the salt time. */
    private JSONObject scoreDetails(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        long salt = form.get("salt") == null ? Long.MAX_VALUE : Long.parseLong(form.get("salt"));
        JSONArray page = new JSONArray();
        JSONArray details = user.getJSONArray("scoreDetails");
        for (int i = 0; details != null && i < details.size() && page.size() < 10; i++) {
            if (details.getJSONObject(i).getLongValue("creationTime") < salt) {
                page.add(details.getJSONObject(i));
            }
        }
        return AppServer.ok().fluentPut("scoreDetailList", page);
    }

    /** Accounts by total score, highest first, with the asking account's rank. */
    private JSONObject scoreRank(Map<String, String> form) {
        List<JSONObject> ranked = new ArrayList<JSONObject>(server.users.values());
        ranked.sort((a, b) -> b.getIntValue("totalScore") - a.getIntValue("totalScore"));
        JSONArray rankList = new JSONArray();
        JSONObject reply = AppServer.ok();
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject user = ranked.get(i);
            rankList.add(new JSONObject(true).fluentPut("rank", i + 1).fluentPut("userId", user.getString("userId"))
                .fluentPut("realName", user.getString("realName")).fluentPut("totalScore", user.getIntValue("totalScore"))
                .fluentPut("avatarUrl", user.getString("userIcon")));
            if (user.getString("userId").equals(form.get("userId"))) {
                reply.put("myRank", i + 1);
            }
        }
        return reply.fluentPut("rankList", rankList);
    }

    private JSONObject privacy(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        JSONObject reply = AppServer.ok();
        for (String key : new String[] {"teacherVisible", "parentVisible", "friendVisible"}) {
            reply.put(key, !"0".equals(user.getString(key)));
        }
        return reply;
    }

    private JSONObject modifyPrivacy(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        user.put(form.get("key"), form.get("value"));
        return AppServer.ok();
    }

    /** Deletes the account when the code is the last one sent to its phone; a wrong code answers code 1. */
    private JSONObject writtenOff(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户不存在").fluentPut("code", 2);
        }
        if (!server.verifyCode(user.getString("phone"), form.get("verifyCode"))) {
            return AppServer.fail("验证码错误").fluentPut("code", 1);
        }
        server.users.remove(user.getString("userId"));
        return AppServer.ok();
    }

    private JSONObject myScore(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        JSONObject dto = new JSONObject(true);
        score(user, dto);
        dto.put("levelMaxScore", dto.remove("maxScore"));
        dto.put("signDays", user.getIntValue("signDays"));
        dto.put("signInToday", today().equals(user.getString("lastSignDate")));
        dto.put("signScore", signInScore);
        dto.put("useableScore", user.getIntValue("useableScore"));
        JSONArray details = user.getJSONArray("scoreDetails");
        dto.put("scoreDetails", details == null ? new JSONArray() : details);
        return AppServer.ok().fluentPut("ScoreDetailDto", dto);
    }

    /** Adds the day's points once a day. */
    private JSONObject signIn(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        synchronized (user) {
            if (today().equals(user.getString("lastSignDate"))) {
                return AppServer.fail("今天已经签到过了");
            }
            user.put("lastSignDate", today());
            user.put("signDays", user.getIntValue("signDays") + 1);
            user.put("totalScore", user.getIntValue("totalScore") + signInScore);
            user.put("useableScore", user.getIntValue("useableScore") + signInScore);
            JSONObject detail = new JSONObject(true).fluentPut("remark", "每日签到").fluentPut("score", signInScore)
                .fluentPut("creationTime", System.currentTimeMillis()).fluentPut("source", 1);
            JSONArray details = user.getJSONArray("scoreDetails");
            if (details == null) {
                details = new JSONArray();
                user.put("scoreDetails", details);
            }
            details.add(0, detail);
            JSONObject reply = AppServer.ok();
            score(user, reply);
            return reply.fluentPut("signCount", user.getIntValue("signDays")).fluentPut("tommorrowScore", signInScore)
                .fluentPut("useableScore", user.getIntValue("useableScore")).fluentPut("lastScoreDetail", detail);
        }
    }

    /** level, maxScore (the next level's lowest score, 0 at the top) and totalScore of an account. */
    private static void score(JSONObject user, JSONObject into) {
        int total = user.getIntValue("totalScore");
        int level = 0;
        while (level < LEVEL_MIN_SCORES.length && total >= LEVEL_MIN_SCORES[level]) {
            level++;
        }
        into.put("level", level);
        into.put("maxScore", level < LEVEL_MIN_SCORES.length ? LEVEL_MIN_SCORES[level] : 0);
        into.put("totalScore", total);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Adds a document to a user's cloud disk. */
    public JSONObject addDoc(String userId, String id, String fileName, String fileSize, int fileType, String filePath) {
        JSONObject doc = new JSONObject(true).fluentPut("id", id).fluentPut("fileName", fileName)
            .fluentPut("fileSize", fileSize).fluentPut("fileType", fileType).fluentPut("filePath", filePath);
        docsOf(userId).add(doc);
        return doc;
    }

    private List<JSONObject> docsOf(String userId) {
        return docs.computeIfAbsent(String.valueOf(userId), k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /**
     * Adds a document to the user's disk: another user's (fileId, as a class-circle share names it) or a public
     * account's document message (its address in content; the message's remark is "size,type").
     */
    private JSONObject collectDoc(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        String fileId = form.get("fileId");
        String content = form.get("content");
        JSONObject found = null;
        if (fileId != null && !fileId.isEmpty()) {
            for (List<JSONObject> held : docs.values()) {
                for (JSONObject doc : new ArrayList<JSONObject>(held)) {
                    found = fileId.equals(doc.getString("id")) ? doc : found;
                }
            }
        } else if (content != null && !content.isEmpty()) {
            for (List<JSONObject> msgs : server.publics.messages.values()) {
                for (JSONObject msg : new ArrayList<JSONObject>(msgs)) {
                    if (content.equals(msg.getString("contentUrl"))) {
                        String[] remark = String.valueOf(msg.getString("remark")).split(",");
                        found = new JSONObject(true).fluentPut("id", msg.getString("id"))
                            .fluentPut("fileName", msg.getString("title")).fluentPut("fileSize", remark[0])
                            .fluentPut("fileType", remark.length > 1 ? Integer.valueOf(remark[1]) : 0)
                            .fluentPut("filePath", content);
                    }
                }
            }
        }
        if (found == null) {
            return AppServer.fail("文档不存在");
        }
        List<JSONObject> mine = docsOf(user.getString("userId"));
        String id = found.getString("id");
        synchronized (mine) {
            mine.removeIf(doc -> id.equals(doc.getString("id")));
            mine.add((JSONObject) found.clone());
        }
        return AppServer.ok();
    }
}
