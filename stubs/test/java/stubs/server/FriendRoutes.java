/*
 * Stand-in for the app server's paths of the friend screens: a user's page (/user/getAccountByUserId.htm, which posts
 * the looked-up user's id with the asker's ticket), answered from the server's accounts; removing a friend
 * (/friend/removeFriend.htm) from the friendships this class holds.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendRoutes {

    /** Friends of each user (both sides hold the friendship). */
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();

    public void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        friends.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    public FriendRoutes(AppServer server) {
        server.route("/friend/removeFriend.htm", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户未登录");
            }
            String userId = user.getString("userId");
            String targetId = String.valueOf(form.get("targetId"));
            Set<String> mine = friends.get(userId);
            if (mine == null || !mine.remove(targetId)) {
                return AppServer.fail("对方不是您的好友");
            }
            friends.get(targetId).remove(userId);
            return AppServer.ok().fluentPut("message", "删除成功");
        });
        server.route("/user/getAccountByUserId.htm", form -> {
            boolean known = false;
            for (JSONObject u : server.users.values()) {
                known |= u.getString("ticket").equals(form.get("ticket"));
            }
            if (!known) {
                return AppServer.fail("登录已失效");
            }
            JSONObject user = server.users.get(String.valueOf(form.get("userId")));
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            return AppServer.ok().fluentPut("userInfo", new JSONObject(true).fluentPut("userId", user.get("userId"))
                .fluentPut("userName", user.get("userName")).fluentPut("realName", user.get("realName"))
                .fluentPut("sequence", user.get("sequence")).fluentPut("mobile", user.get("phone"))
                .fluentPut("ownerType", user.get("ownerType")).fluentPut("headIconUrl", user.get("userIcon"))
                .fluentPut("school", user.get("schoolName")));
        });
    }
}
