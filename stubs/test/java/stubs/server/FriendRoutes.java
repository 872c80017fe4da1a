/*
 * Stand-in for the app server's paths of the friend screens: a user's page (/user/getAccountByUserId.htm, which posts
 * the looked-up user's id with the asker's ticket), answered from the server's accounts; removing a friend
 * (/friend/removeFriend.htm) from the friendships this class holds; searching users by phone or account number
 * (/user/getAccountByPhoneOrSequence.htm) among the server's accounts; sorting the phone numbers of a contact book
 * (/user/getExistFriendMoblie.htm) into friends (friendList), users of the app to add (noExistList) and the rest
 * (existList, to invite), as the client's GetPhoneStateTask reads them.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendRoutes {

    /** Friends of each user (both sides hold the friendship): the app server's. */
    public final Map<String, Set<String>> friends;

    public void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        friends.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    public FriendRoutes(AppServer server) {
        friends = server.friends;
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
        server.route("/user/getAccountByPhoneOrSequence.htm", form -> {
            if (server.user(form) == null) {
                return AppServer.fail("用户未登录");
            }
            JSONArray found = new JSONArray();
            for (JSONObject u : server.usersByName(String.valueOf(form.get("text")))) {
                found.add(new JSONObject(true).fluentPut("userId", u.get("userId")).fluentPut("realName", u.get("realName"))
                    .fluentPut("sequence", u.get("sequence")).fluentPut("ownerType", u.get("ownerType"))
                    .fluentPut("headIconUrl", u.get("userIcon")));
            }
            return AppServer.ok().fluentPut("userInfoDtos", found);
        });
        server.route("/user/getExistFriendMoblie.htm", form -> {
            JSONObject user = server.user(form);
            if (user == null) {
                return AppServer.fail("用户未登录");
            }
            Set<String> mine = friends.getOrDefault(user.getString("userId"), ConcurrentHashMap.newKeySet());
            JSONArray exist = new JSONArray();
            JSONArray friend = new JSONArray();
            JSONArray noExist = new JSONArray();
            for (String mobile : String.valueOf(form.get("mobile")).split(",")) {
                List<JSONObject> found = server.usersByName(mobile);
                if (found.isEmpty()) {
                    exist.add(mobile);
                } else {
                    (mine.contains(found.get(0).getString("userId")) ? friend : noExist).add(mobile);
                }
            }
            return AppServer.ok().fluentPut("existList", exist).fluentPut("friendList", friend)
                .fluentPut("noExistList", noExist);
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
