/*
 * Posts a form and reads a JSON reply for most of the app's requests. params[0] holds the ticket,
 * params[1] the URL, and an optional params[2] map holds the form fields. In OA mode the whole
 * form is wrapped into one remoteParam JSON field, and the reply is decoded before parsing. Empty
 * replies, unparsable replies and data callback errors get the failure flag. A rejection reported
 * by the server carries the raw reply as the result object instead. On success the data callback
 * runs on the background thread, and its return value, or the whole JSON object when no callback
 * is set, becomes the result object.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.RemoteCallUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用接口请求：execute(ticket, url[, 表单Map])，以POST表单提交。
 * 普通接口返回JSON对象，success==1为成功，失败时显示message；
 * OA接口(oaRequest)以remoteParam提交，返回内容经RemoteCallUtils解码，result_status==1为成功，失败时显示result_str。
 * 成功时dataCallback收到整个返回对象，其返回值作为Results的object。
 */
public class BaseHttpTask extends AbstractTask {

    /**
     * False unless a constructor taking the oaRequest flag sets it.
     */
    private boolean oaRequest;

    public BaseHttpTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    public BaseHttpTask(Context context, boolean isShowProgressDialog, boolean oaRequest) {
        super(context, isShowProgressDialog);
        this.oaRequest = oaRequest;
    }

    /**
     * This constructor sets a dialog text but always uses the normal, non-OA mode.
     */
    public BaseHttpTask(Context context, boolean isShowProgressDialog, String progressText) {
        super(context, isShowProgressDialog);
        setProgressText(progressText);
    }

    /**
     * Same as the three-argument boolean constructor, only with the Context moved to the last
     * place.
     */
    public BaseHttpTask(boolean isShowProgressDialog, boolean oaRequest, Context context) {
        this(context, isShowProgressDialog, oaRequest);
    }

    /**
     * OA接口的remoteParam参数
     */
    public static String getOARequestJson(Map<String, String> params) {
        // A null map becomes "{}".
        Map<String, String> map = params == null ? new HashMap<String, String>() : params;
        return JSON.toJSONString(map);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String ticket = (String) params[0].getObject();
        String url = (String) params[1].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // A third parameter that is not a Map is ignored.
        if (params.length > 2 && params[2].getObject() instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) params[2].getObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Entries with a null key or value are dropped and the rest are sent as strings;
                // for example, {a=1, b=null} sends only a=1.
                if (entry.getKey() != null && entry.getValue() != null) {
                    paramsMap.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }

        if (oaRequest) {
            Map<String, String> oaParamsMap = new HashMap<String, String>();
            // For example, {a=1} is sent as the single field remoteParam={"a":"1"}.
            oaParamsMap.put("remoteParam", getOARequestJson(paramsMap));
            paramsMap = oaParamsMap;
        }

        // A null ticket is sent as an empty string.
        String ret = HttpUtils.requestURLPost(url, paramsMap, ticket == null ? "" : ticket);
        if (StringUtils.isEmpty(ret)) {
            Results results = new Results(false, "连接服务器失败");
            results.setFailure(true);
            return results;
        }
        LogUtils.debug("debug.out", ret);

        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(oaRequest ? RemoteCallUtils.decode(ret) : ret);
        } catch (Exception e) {
            LogUtils.error("error.out", "服务器返回数据错误", e);
            jsonObject = null;
        }
        if (jsonObject == null) {
            Results results = new Results(false, "服务器返回数据错误");
            results.setFailure(true);
            return results;
        }

        boolean success;
        String message;
        if (oaRequest) {
            // getIntValue returns 0 when result_status is missing, so a missing status counts as
            // failure.
            success = jsonObject.getIntValue("result_status") == 1;
            message = jsonObject.getString("result_str");
        } else {
            success = "1".equals(jsonObject.getString("success"));
            message = jsonObject.getString("message");
        }

        if (!success) {
            // The raw reply is passed as the object, so a fail callback can inspect the server's
            // full answer.
            return new Results(false, StringUtils.isEmpty(message) ? "服务器返回数据错误" : message, ret);
        }

        Object data = jsonObject;
        if (getAsyncTaskDataCallback() != null) {
            try {
                // This runs in doInBackground, so the callback must not touch views; any exception
                // it throws becomes a failure.
                data = getAsyncTaskDataCallback().dataCallback(jsonObject);
            } catch (Exception e) {
                LogUtils.error("error.out", "服务器返回数据错误", e);
                Results results = new Results(false, "服务器返回数据错误");
                results.setFailure(true);
                return results;
            }
        }
        // message is whatever the server sent and may be null on success.
        return new Results(true, message, data);
    }
}
