/*
 * Looks up an account by mobile number and, on success, returns the server's "message" value as a
 * Result<String>. It takes raw objects, params[0] the LoginedUser and params[1] the mobile number,
 * posts them with the ticket, and maps each failure to a fixed message.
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

public class GetUserAccountInfoByPhone extends AbstractTask<String>
{

    public GetUserAccountInfoByPhone(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params)
    {
        LoginedUser user = (LoginedUser)params[0];
        String mobile = (String)params[1];
        Result<String> result;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", mobile);
        paramsMap.put("ticket", user.getTicket());
        try
        {
            String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/user/getAccountIdByMobile.htm", paramsMap,
                    user.getTicket());
            if (StringUtils.isEmpty(ret))
            {
                result = new Result<String>(false,"连接服务器失败");
            }
            else
            {
                LogUtils.debug("debug.out", ret);
                try
                {
                    JSONObject obj = new JSONObject(ret);
                    String success = obj.getString("success");
                    if ("1".equals(success))
                    {
                        // On success, the value a caller receives is whatever the server put in
                        // "message".
                        result = new Result<String>(true, obj.getString("message"));
                    }
                    else
                    {
                        // Any status other than "1" is reported as "user does not exist",
                        // replacing whatever message the server sent, so other server-side errors
                        // look the same to the caller.
                        result = new Result<String>(false,"该用户不存在");
                    }
                }
                catch (JSONException e)
                {
                    LogUtils.error("error.out", e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions outside JSON parsing, such as one from the HTTP call, end here and are
            // not logged.
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }
}
