/*
 * Posts the logged-in user's sign-in for one share in a group and reports the server's success
 * flag and message as a Result without data.
 */
package com.selmelia.weike.android.asynctask.clazzcircle;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.asynctask.MAbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignTask extends MAbstractTask<Object>{
    
    public SignTask(Context context, boolean isShowProgressDialog) {
        super(context,isShowProgressDialog);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // Params are (LoginedUser, group id, share id), cast before the try.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String groupId = (String) params[1];
        String shareId = (String) params[2];
        
        Result<Object> result = null;
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("shareId", shareId);
        // The owner type is taken from the logged-in user's own type, whereas
        // GetClassShareSignTask takes ownerType from its caller.
        paramsMap.put("ownerType", String.valueOf(loginedUser.getUserType().getValue()));
        paramsMap.put("ticket", loginedUser.getTicket());
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sign.htm", paramsMap, loginedUser.getTicket());
            if (!Validators.isEmpty(retStr)) {
                LogUtils.debug("debug.out", retStr);
                
                try {
                    JSONObject jSONObject = new JSONObject(retStr);
                    String isSuccess = jSONObject.getString("success");
                    // Only "1" counts as success here; "true" is treated as failure.
                    if ("1".equals(isSuccess)) {
                        result = new Result<Object>(true, JsonUtils.getString(jSONObject, "message"));
                    }  else {
                        result = new Result<Object>(false, jSONObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
                
            }else {
                result = new Result<Object>(false, "连接服务器失败");
            }
        }catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }
}
