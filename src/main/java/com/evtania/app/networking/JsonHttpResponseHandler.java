package com.evtania.app.networking;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * JSON 响应处理：回复是 JSON 对象时调用 onSuccess，网络错误、非 2xx 状态或无法解析时调用 onFailure。
 * 回调在主线程执行。
 */
public abstract class JsonHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
