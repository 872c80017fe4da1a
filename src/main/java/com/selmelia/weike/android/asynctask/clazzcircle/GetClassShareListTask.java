/*
 * Requests the share content of one group and hands the raw response to
 * ClassCircleHelper.saveGroupShareJsonStr, which builds the Result for the receive tab. This class
 * only assembles the request and maps thrown exceptions to a failed Result.
 */
package com.selmelia.weike.android.asynctask.clazzcircle;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class GetClassShareListTask extends AbstractTask<List<GroupShare>>{
    
    public GetClassShareListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<GroupShare>> doHttpRequest(Object... params) {
        // Params are (LoginedUser, group id, event type Integer, salt String), cast outside the
        // try.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String groupId = (String)params[1];
        Integer eventType = (Integer)params[2];
        String salt = (String)params[3];
        
        Result<List<GroupShare>> result = null;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("salt", salt);
        // A null eventType is sent as the text "null", while the helper receives the Integer
        // itself.
        paramsMap.put("eventType", String.valueOf(eventType));
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getShareContentByGroupId.htm", paramsMap, loginedUser.getTicket());
            // The response is passed on without an empty check, so empty replies are handled by
            // the helper.
            result = ClassCircleHelper.saveGroupShareJsonStr(ret, groupId, eventType, loginedUser.getUserId(), com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity.RECEIVE_TAB);
        } catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Result<List<GroupShare>>(false, "请求异常");
        }
        return result;
    }
}
