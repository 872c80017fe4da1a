/*
 * Asks the server whether the logged-in user may communicate with a given target, and returns the
 * server's message as a Result<String>. Unlike the Params-based tasks, it extends the bigapple
 * AbstractTask and receives raw objects: params[0] is the LoginedUser and params[1] the target id.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationStateTask extends AbstractTask<String>
{

    public CommunicationStateTask(Context context, boolean isShowProgressDialog)
    {
        super(context, isShowProgressDialog);
    }

    /**
     * The casts run before the try, so a wrong type or a short array throws instead of yielding a
     * failed Result.
     */
    @Override
    protected Result<String> doHttpRequest(Object... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0];
        String targetId = (String)params[1];
        Result<String> result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("targetId", targetId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/friend/canCommunication.htm", paramsMap,
                    loginedUser.getTicket());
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
                    // Both branches carry the server's "message", so callers must read the success
                    // flag to tell permission from refusal. A missing "message" throws
                    // JSONException and gives the bad-data text.
                    if ("1".equals(success))
                    {
                        result = new Result<String>(true, obj.getString("message"));
                    }
                    else
                    {
                        result = new Result<String>(false, obj.getString("message"));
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
            // Other exceptions, for instance from the HTTP post, end here and are not logged.
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }
}
