/*
 * Removes the device's push binding for the logged-in user by posting to the server's
 * /push/unBind.htm endpoint, using the same form fields and reply handling as binding.
 * doHttpRequest gathers positional params, posts them with the user's ticket both in the form and
 * as the request's ticket argument, and maps the JSON reply to a Results, with false and a message
 * for each failure.
 */
package com.selmelia.weike.android.getui;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推解除绑定任务
 */
public class GetuiUnBindTask extends AbstractTask
{

    public GetuiUnBindTask(Context context, boolean showProgressDialog)
    {
        super(context, showProgressDialog);
    }

    /**
     * Params follow the bind order: LoginedUser, then deviceType, puserId, channelId, pversion and
     * pushType; the casts sit outside the try, so a wrong or short args array throws rather than
     * returning a failed Results.
     */
    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... args)
    {
        LoginedUser loginedUser = (LoginedUser) args[0].getObject();

        Map<String, String> map = new HashMap<String, String>();
        String deviceType = (String) args[1].getObject();
        String puserId = (String) args[2].getObject();
        String channelId = (String) args[3].getObject();
        String pversion = (String) args[4].getObject();
        String pushType = (String) args[5].getObject();
        map.put("deviceType",deviceType);
        map.put("puserId",puserId);
        map.put("channelId",channelId);
        map.put("pversion",pversion);
        map.put("pushType",pushType);
        map.put("userId", loginedUser.getUserId());
        map.put("ticket", loginedUser.getTicket());
        
        try
        {
            String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/push/unBind.htm", map, loginedUser.getTicket());
            // StringUtils.isEmpty treats null and an empty string alike, so both report a
            // connection failure before any parsing; exceptions from the request itself go to the
            // outer catch instead.
            if (StringUtils.isEmpty(response))
            {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", "绑定班级接口"+response);
            
            // 解析JSON
            try
            {
                JSONObject jb = new JSONObject(response);
                // Only a success value of 1 counts; any other value returns the server's message,
                // and a reply without success or message keys gives the data error result.
                if ("1".equals(jb.getString("success")))
                {
                    return new Results(true, null, null);
                }
                return new Results(false, jb.getString("message"));
            }
            catch (JSONException e)
            {

                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        }
        catch (Exception e)
        {
            return new Results(false, "请求异常");
        }
    }

}
