/*
 * Removes one friend of the logged-in user through the server and returns the server's message as
 * the result text. It extends the generic framework AbstractTask with raw Object parameters: first
 * the LoginedUser, then the friend's id.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRemoveTask extends AbstractTask<String> {

    public FriendRemoveTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String friendId = (String) params[1];

        Result<String> result;

        Map<String, String> paramsMap = new HashMap<String, String>();
        // The friend's id is sent as targetId, next to the caller's own user id.
        paramsMap.put("targetId", friendId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/friend/removeFriend.htm", paramsMap, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            }else{
                LogUtils.debug("debug.out", ret);

                try{
                    JSONObject obj = new JSONObject(ret);
                    // Both outcomes carry the server's message, so the caller can show it whether
                    // or not the removal succeeded.
                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<String>(true, obj.getString("message"));
                    } else {
                        result = new Result<String>(false, obj.getString("message"));
                    }

                }catch(JSONException e){
                    // A body that is not JSON, or that lacks success or message, becomes a parse
                    // failure; other exceptions fall through to the outer catch.
                    LogUtils.error("error.out", e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
