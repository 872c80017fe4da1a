/*
 * Converts the server's JSON reply into a result object, and may throw JSONException when the
 * conversion fails.
 */
package com.selmelia.weike.android.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 异步任务数据解析回调：把服务器返回的JSON转换成结果对象（在后台线程执行）
 */
public interface AsyncTaskDataCallback {

    Object dataCallback(JSONObject jsonObject) throws JSONException;
}
