/*
 * Fetches one page of a user's report list from the family homework report endpoint and returns it
 * as a list of string-keyed maps. The constructor fixes the user, whether to load from the top,
 * and the list the caller already shows. doHttpRequest reads the logged-in user from its first
 * argument, builds the POST form and turns the JSON reply into a Results. Paging relies on the
 * caller's list, whose last entry's "id" is the cursor for an older page.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的口算报告异步获取数据
 * 
 */
public class MySpokenworkReportTask extends AbstractTask {
    /**
     * The caller's current list, read only for its last entry's "id" to page backwards and not
     * modified here.
     */
    private final List<HashMap<String, Object>> mySpoeknworkReportMapList;

    private final String                        userId;

    /**
     * When true, no cursor is sent, so the request carries only ticket and userId even if the list
     * has entries.
     */
    private final boolean                       fromHead;

    public MySpokenworkReportTask(Context context, boolean isShow, boolean fromHead, String userId,
            List<HashMap<String, Object>> mySpoeknworkReportMapList) {
        super(context, isShow);
        this.fromHead = fromHead;
        this.userId = userId;
        this.mySpoeknworkReportMapList = mySpoeknworkReportMapList;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must exist and hold a LoginedUser. An empty array or another type throws here,
        // outside the try blocks, so it reaches this method's caller instead of becoming a failed
        // Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);

        // This runs only when older entries are wanted and some are already loaded: the last
        // loaded entry's "id" becomes messageId, with getNewer set to "false". The value under
        // "id" must be a String or the cast throws before the request is sent.
        if (mySpoeknworkReportMapList != null && !mySpoeknworkReportMapList.isEmpty() && !fromHead) {
            paramsMap.put("messageId",
                    (String) mySpoeknworkReportMapList.get(mySpoeknworkReportMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/family/homework/report.htm", paramsMap, loginedUser.getTicket());
            // A null or empty reply ends with the connect-failure message and is not parsed.
            if (StringUtils.isEmpty(ret)) {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);

                // A reply without "success" throws here and ends in the data error below. Any
                // value other than "1" returns the server's "message".
                if ("1".equals(obj.getString("success"))) {

                    List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();

                    // A successful reply without "hList" still succeeds, with an empty list.
                    if (obj.has("hList")) {
                        JSONArray array = obj.getJSONArray("hList");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Server fields are renamed for the caller: homeworkName becomes
                            // homeworkTitle and totalScore becomes homeworkScore, while the other
                            // keys keep their names.
                            map.put("homeworkTitle", JsonUtils.getString(innerObj, "homeworkName"));
                            map.put("homeworkScore", JsonUtils.getDouble(innerObj, "totalScore"));
                            map.put("id", JsonUtils.getString(innerObj, "id"));
                            map.put("homeworkId", JsonUtils.getString(innerObj, "homeworkId"));
                            map.put("groupId", JsonUtils.getString(innerObj, "groupId"));
                            map.put("rankNum", JsonUtils.getString(innerObj, "rankNum"));
                            mapList.add(map);
                        }
                    }

                    return new Results(true, null, mapList);
                } else {
                    return new Results(false, obj.getString("message"));
                }
            } catch (Exception e) {
                // Any exception while parsing is logged and mapped to the data-error message.
                // Exceptions from the request itself go to the outer catch, which gives the
                // generic request-failure message and logs nothing.
                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }

}
