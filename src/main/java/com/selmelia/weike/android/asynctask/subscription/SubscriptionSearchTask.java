/*
 * Searches subscriptions by name, one page at a time, and turns the server's JSON reply into a
 * list of Subscription objects wrapped in a Results. The caller passes three Params in a fixed
 * order. doHttpRequest posts them with the logged-in user's ticket. Once the request has started,
 * every outcome comes back as a Results with a failure flag and a message instead of an exception:
 * an empty reply, a refusal from the server, unparsable JSON or any other exception.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按名称搜索订阅的任务
 */
public class SubscriptionSearchTask extends AbstractTask
{

    public SubscriptionSearchTask(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    /**
     * Expects params[0] to hold the LoginedUser, params[1] the search name and params[2] the page
     * index as a String. These casts and the ticket lookup run before the try, so a wrong type, a
     * short array or a null user throws out of the method instead of becoming a failed Results.
     */
    @Override
    protected Results doHttpRequest(Params... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        String name = (String)params[1].getObject();
        String pageIndex = (String)params[2].getObject();
        Results result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("name", name);
        paramsMap.put("pageIndex", pageIndex);
        // The ticket is sent twice: once among the form fields and once as the separate argument
        // of requestURLPost.
        String ticket = loginedUser.getTicket();
        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getPublicsByName.htm", paramsMap, ticket);
            // A null or empty reply is treated as a connection failure and is never parsed.
            if (StringUtils.isEmpty(ret))
            {
                result = new Results(false,"连接服务器失败");
            }
            else
            {
                LogUtils.debug("debug.out", ret);
                try
                {
                    JSONObject obj = new JSONObject(ret);
                    // getString throws JSONException when "success" is absent, which ends in the
                    // bad-data branch below; only the value "1" counts as success.
                    String success = obj.getString("success");
                    if ("1".equals(success))
                    {
                        List<Subscription> subscriptionList = new ArrayList<>();
                        JSONArray objectMsgList = obj.getJSONArray("infoList");
                        for (int i = 0; i < objectMsgList.length(); i++)
                        {
                            JSONObject objectMsg = objectMsgList.getJSONObject(i);
                            Subscription sub = new Subscription();
                            sub.setIconUrl(JsonUtils.getString(objectMsg, "iconUrl"));
                            sub.setId(JsonUtils.getString(objectMsg, "id"));
                            sub.setIntroduction(JsonUtils.getString(objectMsg, "introduction"));
                            sub.setName(JsonUtils.getString(objectMsg, "name"));
                            sub.setPublicCode(JsonUtils.getString(objectMsg, "publicCode"));
                            // creationTime is optional; when it is missing, the update time stays
                            // as the new Subscription left it. The number is read as milliseconds
                            // since the epoch, which is what new Date(long) expects.
                            if (objectMsg.has("creationTime"))
                            {
                                Date date = new Date(JsonUtils.getLong(objectMsg, "creationTime"));
                                sub.setUpdateTime(date);
                            }
                            sub.setTitle(JsonUtils.getString(objectMsg, "title"));
                            subscriptionList.add(sub);
                        }
                        result = new Results(true, null, subscriptionList);
                    }
                    else
                    {
                        // If "message" is also missing here, JSONException is thrown and the
                        // caller gets the bad-data message instead.
                        result = new Results(false, obj.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e)
        {
            // Reached for failures outside JSON parsing, such as an exception from the HTTP call;
            // the exception itself is not logged.
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
