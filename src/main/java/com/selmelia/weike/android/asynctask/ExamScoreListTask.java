/*
 * Asks the server for an exam's score list by POSTing ticket and examId. The HttpUtils used here
 * is the andframe one, and it takes no separate ticket argument. An empty response, a success
 * value other than "1", or malformed JSON gives a failure Results. When success is "1" the body is
 * parsed but no Results is built, so the method returns null.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamScoreListTask extends AbstractTask {

    public ExamScoreListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String examId = (String) params[1].getObject();
        Results results = null;
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("examId", examId);
        
        // This request goes to the weixin server URL rather than the etoh URL, and it has no try
        // around it, so exceptions from it leave the method.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWeixinServerUrl() + "/message/getExamScoreList.htm", paramsMap);
        if(StringUtils.isEmpty(ret)) {
            results = new Results(false, "连接服务器失败");
        } else {
        	LogUtils.debug("debug.out", ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                // Only the failure branch assigns results.
                if(!"1".equals(jsonObject.getString("success"))) {
                    results = new Results(false, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "", e);
                results = new Results(false, "服务器返回错误");
            }
        }
        
        // Null here means the server reported success.
        return results;
    }

}
