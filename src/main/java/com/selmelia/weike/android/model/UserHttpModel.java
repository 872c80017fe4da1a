/*
 * Fetches a user's profile from the server with a form POST carrying the user id and the logged-in
 * user's ticket, and turns the JSON reply into a Results. An empty id, no reply, a server-reported
 * failure and unparseable JSON each come back as a Results with false and a Chinese message rather
 * than as an exception; success carries a filled UserInfo.
 */
package com.selmelia.weike.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：用户相关http请求与响应</b> 
 *
 */
public abstract class UserHttpModel {

    /**
     * 
     * <b>功能描述：用户档案查询</b>
     * @param loginedUser 当前登录用户
     * @param userId 要查询的用户编号
     */
    public static Results getAccountByUserId(LoginedUser loginedUser, String userId) {
        Results results;
        // Checked before loginedUser is touched, so an empty id never builds a request.
        if (Validators.isEmpty(userId)) {
            results = new Results(false, "传入的用户编号不能为空");
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("ticket", loginedUser.getTicket());
            // The endpoint comes from the logged-in user's website config, so that config must be
            // set before calling.
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getAccountByUserId.htm";
            final String result = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
            // An empty or null body is treated as a connection failure.
            if (StringUtils.isEmpty(result)) {
                results = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact value "1" counts as success; getString throws JSONException
                    // if the key is absent, which lands in the catch below.
                    if (!"1".equals(jsonObject.getString("success"))) {
                        results = new Results(false, jsonObject.getString("message"));
                    } else {
                        UserInfo userInfo = new UserInfo();

                        // getJSONObject throws if userInfo is missing, which is also reported as a
                        // server error.
                        JSONObject account = jsonObject.getJSONObject("userInfo");
                        userInfo.setHeadIconUrl(JsonUtils.getString(account, "headIconUrl"));
                        userInfo.setUserName(JsonUtils.getString(account, "userName"));
                        userInfo.setName(JsonUtils.getString(account, "realName"));
                        userInfo.setWeikeId(JsonUtils.getString(account, "sequence"));
                        userInfo.setSex(JsonUtils.getString(account, "sexName"));
                        userInfo.setPhone(JsonUtils.getString(account, "mobile"));
                        userInfo.setOwnerType(JsonUtils.getInt(account, "ownerType"));
                        userInfo.setUserId(JsonUtils.getString(account, "userId"));
                        userInfo.setSubject(JsonUtils.getString(account, "subject"));
                        userInfo.setSchoolNames(JsonUtils.getString(account, "school"));
                        userInfo.setClassNames(JsonUtils.getString(account, "group"));
                        // The int is turned back into a string and compared, so only the value 1
                        // marks the user as in my group.
                        if ("1".equals(String.valueOf(JsonUtils.getInt(account, "inMyGroup")))) {
                            userInfo.setInMyGroup(true);
                        } else {
                            userInfo.setInMyGroup(false);
                        }
                        // Success carries no message, only the UserInfo.
                        results = new Results(true, null, userInfo);
                    }

                } catch (JSONException e1) {
                    LogUtils.error("error.out", "", e1);
                    results = new Results(false, "服务器返回错误");
                }
            }
        }
        return results;
    }
}
