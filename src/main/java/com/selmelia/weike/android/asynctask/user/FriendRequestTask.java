/*
 * Fetches the pending friend requests of the logged-in user and returns them as a list of
 * FriendRequest objects. Only the LoginedUser is read from the Params, and it supplies both the
 * user id and the ticket.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.FriendRequest;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestTask extends AbstractTask{

    public FriendRequestTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Results result;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getfriendRequestList.htm", paramsMap, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            }else{
                LogUtils.debug("debug.out", ret);

                try{
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        // A missing friendRequestList throws and turns the whole call into a parse
                        // failure; an empty array gives a successful empty list.
                        JSONArray objectFriendList = obj.getJSONArray("friendRequestList");

                        FriendRequest request;
                        List<FriendRequest> requestList = new ArrayList<FriendRequest>();
                        for(int i=0; i<objectFriendList.length(); i++){
                            JSONObject objectFriend = objectFriendList.getJSONObject(i);

                            request = new FriendRequest();
                            // Server keys are renamed here: userId becomes the sender id and name
                            // becomes the sender name. Every key is read with getString or getInt,
                            // so a single record missing state or verifyMessage fails the whole
                            // list instead of being skipped.
                            request.setFromUserId(objectFriend.getString("userId"));
                            request.setFromName(objectFriend.getString("name"));
                            request.setState(objectFriend.getInt("state"));
                            request.setVerifyMessage(objectFriend.getString("verifyMessage"));
                            requestList.add(request);
                        }

                        // Requests keep the order the server sent them in.
                        result = new Results(true, null, requestList);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }

                }catch(JSONException e){
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Exceptions other than JSONException, such as from the network call, give a generic
            // failure.
            result = new Results(false, "请求异常");
        }

        return result;
    }

}
