/*
 * Serializes a parameter map to one JSON string with fastjson for new-type socket messages.
 */
package com.selmelia.weike.android.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * 新类型socket消息的参数
 */
public class NewTypeSocketUtil {

    /**
     * 参数转成JSON字符串
     */
    public static String getJsonStringParams(Map<String, Object> params) {
        return JSON.toJSONString(params);
    }
}
