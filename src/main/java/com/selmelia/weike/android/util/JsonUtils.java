/*
 * Reads typed values from org.json and fastjson objects without throwing: a null object, null key,
 * missing field or JSON null yields a fixed default. The org.json readers check has and isNull
 * before the opt call. The fastjson readers check for a null value and catch conversion failures.
 * getMapByJsonString flattens a whole object into strings through getString.
 */
package com.selmelia.weike.android.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具类：字段不存在或为null时返回默认值，不抛异常
 */
public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    public static String getString(JSONObject json, String key) {
        // The isNull check makes an explicit JSON null return "" as well, instead of text made
        // from the null value.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return 0;
        }
        // optInt converts numeric strings such as "12", while text that is not a number gives 0.
        return json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return 0L;
        }
        return json.optLong(key, 0L);
    }

    public static double getDouble(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return 0d;
        }
        return json.optDouble(key, 0d);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        // Accepts a Boolean, or any value whose text is 1 or 0, or true or false in any letter
        // case. A number 1 becomes "1" and so true, while "yes" falls to defaultValue.
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String str = String.valueOf(value);
        if ("1".equals(str) || "true".equalsIgnoreCase(str)) {
            return true;
        }
        if ("0".equals(str) || "false".equalsIgnoreCase(str)) {
            return false;
        }
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // A field holding the array's JSON text as a string is parsed too. Bad text is logged and
        // gives null, as does any other type.
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
            }
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // Same rule as getJSONArray: a nested object or a string holding object text is returned,
        // anything else gives null.
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
            }
        }
        return null;
    }

    /**
     * 把JSON对象字符串转成键值对，非法时返回空Map
     */
    public static Map<String, String> getMapByJsonString(String jsonString) {
        Map<String, String> map = new HashMap<String, String>();
        if (jsonString == null || jsonString.trim().length() == 0) {
            return map;
        }
        try {
            // Parsing fails before any key is added, so bad text gives an empty map; values pass
            // through getString, so a JSON null becomes "".
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, getString(json, key));
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return map;
    }

    // ---- fastjson ----

    public static String getString(com.alibaba.fastjson.JSONObject json, String key) {
        // Missing and null values give "", and other values come back as fastjson's string form.
        if (json == null || key == null || json.get(key) == null) {
            return "";
        }
        return json.getString(key);
    }

    public static int getInt(com.alibaba.fastjson.JSONObject json, String key) {
        try {
            // A value that cannot be converted, such as "abc", throws inside fastjson and is
            // caught, giving 0.
            return json == null || json.get(key) == null ? 0 : json.getIntValue(key);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long getLong(com.alibaba.fastjson.JSONObject json, String key) {
        try {
            return json == null || json.get(key) == null ? 0L : json.getLongValue(key);
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static boolean getBoolean(com.alibaba.fastjson.JSONObject json, String key, boolean defaultValue) {
        try {
            // Same pattern: a null value or a conversion failure gives defaultValue.
            return json == null || json.get(key) == null ? defaultValue : json.getBooleanValue(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static com.alibaba.fastjson.JSONArray getJSONArray(com.alibaba.fastjson.JSONObject json, String key) {
        try {
            // A missing key gives null, and so does a value that fastjson cannot turn into an
            // array.
            return json == null ? null : json.getJSONArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static com.alibaba.fastjson.JSONObject getJSONObject(com.alibaba.fastjson.JSONObject json, String key) {
        try {
            return json == null ? null : json.getJSONObject(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
