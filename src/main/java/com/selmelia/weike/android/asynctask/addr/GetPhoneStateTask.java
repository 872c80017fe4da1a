/*
 * Classifies phone numbers by their friend status for the logged-in user. doHttpRequest posts the
 * mobile string with the user id and ticket to getExistFriendMoblie.htm. It then builds a map from
 * phone number to a status code, taken from three arrays in the reply. Failures inside the try
 * block, including missing arrays, end in an unsuccessful Result rather than an exception.
 */
package com.selmelia.weike.android.asynctask.addr;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhoneStateTask extends AbstractTask<Map<String, String>> {
    public GetPhoneStateTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }
    
    @Override
    protected Result<Map<String, String>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        // mobileStr is sent unchanged as one parameter, so its format is whatever the server
        // expects.
        String mobileStr = (String) params[1];
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("mobile", mobileStr);
        paramsMap.put("ticket", loginedUser.getTicket());
        
        Result<Map<String, String>> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getExistFriendMoblie.htm",
                    paramsMap, loginedUser.getTicket());
            
            if (!Validators.isEmpty(retStr)) {
                // The raw reply is logged at error level, not debug.
                LogUtils.error("weike", retStr);
                
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    Map<String, String> phone2StateMap = new HashMap<String, String>();
                    
                    JSONArray existList = retObj.getJSONArray("existList");// 已经存在于微课好友和平台
                    // Entries in existList are whole phone strings and map to "2".
                    for (int i = 0, n = existList.length(); i < n; i++) {
                        String phone = (String) existList.get(i);
                        phone2StateMap.put(phone, "2");
                    }
                    
                    JSONArray notFriArray = retObj.getJSONArray("friendList");// 已添加到微课
                                                                              // 未有线上账号
                    for (int i = 0, n = notFriArray.length(); i < n; i++) {
                        // friendList and noExistList entries are comma-separated, and only the
                        // text before the first comma is kept as the phone; e.g. "a,b" gives key
                        // "a".
                        String phone = ((String) notFriArray.get(i)).split(",")[0];
                        phone2StateMap.put(phone, "3");
                    }
                    // The arrays are applied in the order "2", "3", "1", so a number that appears
                    // in several lists ends with the last code; noExistList's "1" wins.
                    JSONArray friArray = retObj.getJSONArray("noExistList");// 有必要请求加为好友
                    for (int i = 0, n = friArray.length(); i < n; i++) {
                        String phone = ((String) friArray.get(i)).split(",")[0];
                        phone2StateMap.put(phone, "1");
                    }
                    result = new Result<Map<String, String>>(true, retObj.getString("message"),
                            phone2StateMap);
                }
                else {
                    result = new Result<Map<String, String>>(false, retObj.getString("message"));
                }
            }
            else {
                // An empty reply is treated as a connection failure.
                result = new Result<Map<String, String>>(false, "连接异常");
            }
            
        } catch (Exception e) {
            // Every exception, including JSONException from a missing key or ClassCastException
            // from a non-string entry, is logged and becomes the generic failure result.
            LogUtils.error("weike", "", e);
            result = new Result<Map<String, String>>(false, "请求异常");
        }
        return result;
    }
    
}
