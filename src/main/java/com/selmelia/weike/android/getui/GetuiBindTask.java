/*
 * Sends the current device's push binding for the logged-in user to the server's /push/bind.htm
 * endpoint and turns the reply into a Results. doHttpRequest reads its inputs by position from
 * args, fills a form map, posts it with HttpUtils and interprets the JSON answer. Each failure
 * from the request onward becomes a Results with false and a short message rather than an
 * exception.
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
 * 个推绑定任务
 */
public class GetuiBindTask extends AbstractTask
{
    public GetuiBindTask(Context context, boolean showProgressDialog)
    {
        super(context, showProgressDialog);
    }

    /**
     * Expects six params: the LoginedUser first, then deviceType, puserId, channelId, pversion and
     * pushType as strings; these casts run outside the try, so a wrong or short args array throws
     * instead of returning a failed Results.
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
            // The ticket travels both in the form map and as the third argument to requestURLPost.
            String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/push/bind.htm", map, loginedUser.getTicket());
            if (StringUtils.isEmpty(response))
            {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", "绑定班级接口"+response);
            
            // 解析JSON
            try
            {
                JSONObject jb = new JSONObject(response);
                // Success only when the success field reads as 1; otherwise the server's message
                // is returned, and a missing message key ends in the data error result below.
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
