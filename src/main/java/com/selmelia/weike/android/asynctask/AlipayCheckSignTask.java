/*
 * Sends a payment result string to the server's checkSign endpoint, together with the user id,
 * ticket, infoId and fixedValue. The result string comes from params[0]. Success requires the JSON
 * field success to equal "1". The result object is then checkResult as a string, 0 meaning normal
 * and 1 meaning tampered order information. An empty response is marked as a failure, while a
 * parse error or a server rejection is not.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果验签：把支付结果串交给服务器(/order/checkSign.htm)验证，
 * 成功时object为服务器的checkResult(0正常，1订单信息被篡改)。
 */
public class AlipayCheckSignTask extends AbstractTask {

    private final LoginedUser loginedUser;
    private final String infoId;
    private final String fixedValue;

    public AlipayCheckSignTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser,
                               Object infoId, Object fixedValue) {
        super(context, isShowProgressDialog);
        this.loginedUser = loginedUser;
        // String.valueOf turns a null argument into the text "null" rather than leaving it empty.
        this.infoId = String.valueOf(infoId);
        this.fixedValue = String.valueOf(fixedValue);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("infoId", infoId);
        paramsMap.put("fixedValue", fixedValue);
        // The payment result must be passed as the first parameter; execute with no parameters
        // fails here.
        paramsMap.put("payResult", String.valueOf(params[0].getObject()));
        // The ticket is sent both as a form field and to HttpUtils separately.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/order/checkSign.htm",
                paramsMap, loginedUser.getTicket());
        if (StringUtils.isEmpty(ret)) {
            Results results = new Results(false, "连接服务器失败");
            results.setFailure(true);
            return results;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(ret);
        } catch (Exception e) {
            // An unparsable response returns without the failure flag, unlike an empty one.
            return new Results(false, "服务器返回错误");
        }
        if (json == null || !"1".equals(json.getString("success"))) {
            // On rejection the server's message is shown as is and may be null.
            return new Results(false, json == null ? "服务器返回错误" : json.getString("message"));
        }
        // getIntValue yields 0 when checkResult is missing, so a missing field reads as "0".
        return new Results(true, null, String.valueOf(json.getIntValue("checkResult")));
    }
}
