/*
 * Stand-in for the app server's start-up paths, the ones MainActivity and its tabs call after a login: version info,
 * function modules, start pages, the home message list, the user's groups and friends, read-receipt permission,
 * notice templates, the latest notice, push binding and the Wi-Fi SSID config. Each answers
 * from the data held here (put in by tests and the start command, or posted by earlier requests).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeRoutes {

    /** The newest version offered by /getVerInfo.htm (innerVerNo, versionNo, content, downloadUrl, md5, needUpdate). */
    public JSONObject verInfo;

    /** Home modules by ownerType (IndexFast fields). */
    public final Map<String, JSONArray> modules = new ConcurrentHashMap<String, JSONArray>();

    /** Start pages by mapType (StartData fields), and the school start page by schoolId (SchoolLaunch fields). */
    public final Map<String, JSONArray> startPages = new ConcurrentHashMap<String, JSONArray>();
    public final Map<String, JSONObject> schoolPages = new ConcurrentHashMap<String, JSONObject>();

    /**
     * Per userId: the class-circle rows of the home list (groupId, groupName, latestShare, modifyTime,
     * messageDetail[]{type, unReadNum}). The friends are the app server's; the classes are the account's groupInfos.
     */
    public final Map<String, JSONArray> latestMsgs = new ConcurrentHashMap<String, JSONArray>();
    /** Per userId: the score row of the home list (childId, latestShare, modifyTime, unReadNum). */
    public final Map<String, JSONObject> scoreNotices = new ConcurrentHashMap<String, JSONObject>();

    /** Per userId: whether the user may see read receipts. */
    public final Map<String, Integer> msgStatusAuth = new ConcurrentHashMap<String, Integer>();

    /** Notice templates (NoticeCategoryTemplete fields) and the latest announcement (Notice fields). */
    public final JSONArray templetes = new JSONArray();
    public JSONObject latestNotice;

    /** Push bindings by userId: the form the device posted to /push/bind.htm (removed by /push/unBind.htm). */
    public final Map<String, Map<String, String>> pushBindings = new ConcurrentHashMap<String, Map<String, String>>();

    /** Wi-Fi SSIDs (comma separated) by mapType. */
    public final Map<Integer, String> ssids = new ConcurrentHashMap<Integer, String>();

    public HomeRoutes(final AppServer server) {
        server.route("/getVerInfo.htm", form -> verInfo == null ? AppServer.fail("暂无版本信息")
            : AppServer.ok().fluentPut("verInfo", verInfo));
        server.route("/functionModule/getFunctionModule.htm",
            form -> AppServer.ok().fluentPut("moduleList", of(modules, form.get("ownerType"))));
        server.route("/initPage/getCurrentPage.htm",
            form -> AppServer.ok().fluentPut("startDataList", of(startPages, form.get("maptype"))));
        server.route("/initPage/getSchoolPage.htm", form -> {
            JSONObject page = schoolPages.get(String.valueOf(form.get("schoolId")));
            return page == null ? AppServer.fail("暂无启动页") : AppServer.ok().fluentPut("schoolLaunch", page);
        });
        server.route("/group/2/getUnReadMsgCount.json", form -> signedIn(server, form) == null ? denied()
            : AppServer.ok().fluentPut("latestMsgList", of(latestMsgs, form.get("userId")))
                .fluentPut("scoreNotice", scoreNotices.get(String.valueOf(form.get("userId")))));
        server.route("/group/getGroupListByUserId.htm", form -> {
            JSONObject user = signedIn(server, form);
            JSONArray classes = user == null ? null : user.getJSONArray("groupInfos");
            return user == null ? denied() : AppServer.ok().fluentPut("groupList", classes == null ? new JSONArray() : classes);
        });
        server.route("/user/getMyFriendList.htm", form -> {
            JSONArray list = new JSONArray();
            for (String id : server.friends.getOrDefault(String.valueOf(form.get("userId")), Collections.emptySet())) {
                JSONObject friend = (JSONObject) server.users.get(id).clone();
                friend.remove("password");
                list.add(friend);
            }
            return signedIn(server, form) == null ? denied() : AppServer.ok().fluentPut("friendList", list);
        });
        server.route("/chat/user/msg_status_auth.json", form -> {
            Integer auth = msgStatusAuth.get(String.valueOf(form.get("userId")));
            return AppServer.ok().fluentPut("isAuth", auth == null ? 0 : auth);
        });
        server.route("/system/notice/getNoticeTemplete.htm",
            form -> AppServer.ok().fluentPut("templeteList", templetes));
        server.route("/notice/latestNotice.htm", form -> latestNotice == null ? AppServer.fail("暂无公告")
            : AppServer.ok().fluentPut("latestNotice", latestNotice));
        server.route("/push/bind.htm", form -> {
            if (signedIn(server, form) == null) {
                return denied();
            }
            pushBindings.put(form.get("userId"), form);
            return AppServer.ok();
        });
        server.route("/push/unBind.htm", form -> {
            if (signedIn(server, form) == null) {
                return denied();
            }
            pushBindings.remove(form.get("userId"));
            return AppServer.ok();
        });
        server.route("/wifi/ssidConfig.json", form -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> entry : ssids.entrySet()) {
                list.add(new JSONObject(true).fluentPut("mapType", entry.getKey()).fluentPut("ssids", entry.getValue()));
            }
            return AppServer.ok().fluentPut("ssidList", list);
        });
    }

    private static JSONArray of(Map<String, JSONArray> map, String key) {
        JSONArray list = map.get(String.valueOf(key));
        return list == null ? new JSONArray() : list;
    }

    /** The account of a request that names a user: its userId and, when sent, the ticket must match. */
    private static JSONObject signedIn(AppServer server, Map<String, String> form) {
        return server.user(form);
    }

    private static JSONObject denied() {
        return AppServer.fail("用户未登录");
    }
}
