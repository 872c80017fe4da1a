/*
 * Checks text against a server-side forbidden-word filter with a blocking form POST made through
 * HttpUtils.requestURLPost, then maps the JSON reply into a Results with three outcomes: passed,
 * forbidden, or request failure. Blank input passes without any request. Because the call blocks,
 * callers must run it off the main thread.
 */
package com.selmelia.weike.android.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;

/**
 * 敏感词检查（同步请求，须在子线程调用）
 */
public class ForbiddenWordsHttpUtils {

    private static final String TAG = ForbiddenWordsHttpUtils.class.getSimpleName();

    /**
     * @return 成功表示不含敏感词；isForbidden() 表示含敏感词；其它为请求失败
     */
    public static Results queryForbiddenWords(Context context, LoginedUser loginedUser, String content) {
        // Blank or whitespace-only content skips the network entirely and counts as passing, so "
        // " returns a successful Results.
        if (content == null || content.trim().length() == 0) {
            return new Results(true, "");
        }
        Map<String, String> params = new HashMap<String, String>();
        // The login ticket is sent twice: as this form field and, through the third argument, as a
        // request header.
        params.put("ticket", loginedUser.getTicket());
        params.put("content", content);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/forbiddenWords/filtering.htm", params, loginedUser.getTicket());
        // requestURLPost reduces connection errors, non-200 statuses and I/O errors to "", so an
        // empty reply is flagged with setFailure rather than setForbidden.
        if (ret == null || ret.length() == 0) {
            Results results = new Results(false, "连接服务器失败");
            results.setFailure(true);
            return results;
        }
        try {
            JSONObject json = new JSONObject(ret);
            String success = JsonUtils.getString(json, "success");
            // Only the strings "1" and "true" count as passing; any other success value is
            // reported as forbidden, carrying the server's message.
            if ("1".equals(success) || "true".equals(success)) {
                return new Results(true, JsonUtils.getString(json, "message"));
            }
            Results results = new Results(false, JsonUtils.getString(json, "message"));
            results.setForbidden(true);
            return results;
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            return new Results(false, "服务器返回数据错误");
        }
    }
}
