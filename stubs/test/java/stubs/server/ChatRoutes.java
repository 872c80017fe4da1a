/*
 * Stand-in for the app server's paths the chat socket code calls: the users a chat message or an offline batch names
 * that the app does not hold yet (/user/getUsersByUserIds.htm), answered from the server's accounts.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ChatRoutes {

    public ChatRoutes(AppServer server) {
        server.route("/user/getUsersByUserIds.htm", form -> {
            JSONArray list = new JSONArray();
            for (String userId : String.valueOf(form.get("userId")).split(",")) {
                JSONObject user = server.users.get(userId);
                if (user != null) {
                    list.add(new JSONObject(true).fluentPut("userId", userId).fluentPut("userName", user.get("userName"))
                        .fluentPut("realName", user.get("realName")).fluentPut("ownerType", user.get("ownerType"))
                        .fluentPut("headIconUrl", user.get("userIcon")));
                }
            }
            return AppServer.ok().fluentPut("userList", list);
        });
    }
}
