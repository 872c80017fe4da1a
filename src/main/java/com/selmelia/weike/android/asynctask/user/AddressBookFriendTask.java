/*
 * Loads the logged-in user's friend list and maps each entry of "friendList" to an EtohUser
 * holding id, name, avatar URL and owner type. The request carries the user id and ticket. Every
 * outcome, including parse errors and other exceptions, comes back as a Results with a success
 * flag and either the list or a message.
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
 * 获取好友列表
 */
public class AddressBookFriendTask extends AbstractTask
{

    public AddressBookFriendTask(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    /**
     * params[0] must hold the LoginedUser. It is cast before the try, so a wrong type or a null
     * user throws out of the method.
     */
    @Override
    protected Results doHttpRequest(Params... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Results result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getMyFriendList.htm", paramsMap,
                    loginedUser.getTicket());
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
                    String success = obj.getString("success");
                    // "1" is the only success value. A missing "success" or "friendList" key
                    // throws JSONException and yields the bad-data message.
                    if ("1".equals(success))
                    {
                        JSONArray objectFriendList = obj.getJSONArray("friendList");
                        List<EtohUser> userList = new ArrayList<>();
                        for (int i = 0; i < objectFriendList.length(); i++)
                        {
                            JSONObject objectUser = objectFriendList.getJSONObject(i);
                            EtohUser user = new EtohUser();
                            user.setUserId(JsonUtils.getString(objectUser, "userId"));
                            user.setName(JsonUtils.getString(objectUser, "name"));
                            user.setHeadIconUrl(JsonUtils.getString(objectUser, "headIconUrl"));
                            // ownerType is read from each friend entry here, whereas
                            // ClazzAddressBookTask takes it from the enclosing group.
                            user.setOwnerType(JsonUtils.getInt(objectUser, "ownerType"));
                            userList.add(user);
                        }
                        result = new Results(true, null, userList);
                    }
                    else
                    {
                        // On refusal, the server's own "message" text is passed through to the
                        // caller unchanged.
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
            // Exceptions other than JSONException end here with a fixed message and are not
            // logged.
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
