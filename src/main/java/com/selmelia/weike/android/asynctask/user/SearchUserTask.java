/*
 * Looks up accounts that match a search text, which the class comment says is a phone number or
 * serial number. It posts the text, the logged-in user's id and ticket, and the app version to the
 * server's getAccountByPhoneOrSequence endpoint, then turns the JSON reply into a list of EtohUser
 * objects. The search text and version are fixed at construction, and the LoginedUser arrives as
 * the first Params element when doHttpRequest runs. Success carries the user list. An empty reply,
 * a success flag other than "1", unparsable JSON or any other exception each yield a failed
 * Results with its own message.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号或序列号获取用户
 * 
 */
public class SearchUserTask extends AbstractTask {

    private String text;
    private String version;

    public SearchUserTask(Context context, boolean isShowProgressDialog, String text, String version) {
        super(context, isShowProgressDialog);
        this.text = text;
        this.version = version;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must hold the LoginedUser, whose id, ticket and website config supply both the
        // request fields and the endpoint base URL; this cast sits outside the try, so a wrong
        // type is not caught here.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("text", text);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("appVersion", version);

        Results result;

        try {
            // The ticket goes out twice: once as a form field and once as a separate argument to
            // the POST helper.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getAccountByPhoneOrSequence.htm", paramsMap,
                    loginedUser.getTicket());

            // A null or empty reply counts as a failed connection and returns before any JSON
            // parsing.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
                return result;
            }

            LogUtils.debug("debug.out", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Only the string "1" counts as success; if the success or message key is absent,
                // getString throws JSONException, which the inner catch handles.
                if ("1".equals(obj.getString("success"))) {
                    JSONArray userArray = obj.getJSONArray("userInfoDtos");
                    List<EtohUser> userList = new ArrayList<EtohUser>();
                    // Each array element becomes one EtohUser in reply order; an empty
                    // userInfoDtos array still gives a successful result, with an empty list.
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject object = userArray.getJSONObject(i);
                        EtohUser user = new EtohUser();
                        user.setUserId(JsonUtils.getString(object, "userId"));
                        user.setName(JsonUtils.getString(object, "realName"));
                        user.setSequence(JsonUtils.getString(object, "sequence"));
                        user.setOwnerType(JsonUtils.getInt(object, "ownerType"));
                        user.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                        userList.add(user);
                    }

                    result = new Results(true, null, userList);
                }
                else {
                    result = new Results(false, obj.getString("message"));
                }
            }
            catch (JSONException e) {
                // Bad reply content is reported with a message distinct from transport failures,
                // which the outer catch handles.
                LogUtils.error("error.out", e);
                result = new Results(false, "服务器返回数据错误");
            }

        }
        catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
