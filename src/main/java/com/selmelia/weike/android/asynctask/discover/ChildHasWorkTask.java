/*
 * Sends a comma-separated list of user ids with a homework type and notice type to the childWork
 * endpoint. On success it reads two arrays from the reply and appends per-user integer entries to
 * the msgNotices and homeworkFinisheds lists the caller supplied. The Results carries no payload,
 * so those two lists are state shared with the caller; they must be non-null and mutable, and the
 * caller reads its data from them.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildHasWorkTask extends AbstractTask {
    /**
     * Sent unchanged as userIds and also split on commas to match the keys in each reply object.
     */
    private String userIds;
    private int homeworkType;
    private int noticeType;
    /**
     * Appended to by doHttpRequest and never cleared first, so running the task again adds to
     * earlier entries.
     */
    private List<Map<String, Integer>> msgNotices;
    private List<Map<String, Integer>> homeworkFinisheds;

    public ChildHasWorkTask(Context context, boolean isShow, String userIds, int homeworkType,
            int noticeType, List<Map<String, Integer>> homeworkFinisheds,
            List<Map<String, Integer>> msgNotices) {
        super(context, isShow);
        this.userIds = userIds;
        this.homeworkType = homeworkType;
        this.homeworkFinisheds = homeworkFinisheds;
        this.msgNotices = msgNotices;
        this.noticeType = noticeType;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        map.put("userIds", userIds);
        // Int to decimal text, for example 2 becomes "2".
        map.put("homeworkType", homeworkType + "");
        map.put("noticeType", noticeType + "");

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/childWork.htm", map, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        // Splitting "12,34" gives ["12", "34"]; this order decides which id wins
                        // when one reply object has several of them.
                        String userId[] = userIds.split(",");
                        JSONArray array = obj.getJSONArray("msgNotices");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject innerObj = array.getJSONObject(i);
                                // A fresh single-entry map is built per element: the loop takes
                                // only the first id from userIds that the element has as a key and
                                // appends {id: value}. An element holding none of the ids adds
                                // nothing. Example: with userIds "12,34" and element
                                // {"34":2,"12":5}, the list gets {"12":5}.
                                Map<String, Integer> map2 = new HashMap<String, Integer>();
                                for (String id : userId) {
                                    if (innerObj.has(id)) {
                                        map2.put(id, JsonUtils.getInt(innerObj, id));
                                        msgNotices.add(map2);
                                        break;
                                    }
                                }
                            }
                        }
                        // A missing key throws JSONException here after msgNotices has already
                        // been appended to, so a data-error result can still leave the caller's
                        // first list partly filled.
                        JSONArray jArray = obj.getJSONArray("homeworkFinisheds");
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject innerObj = jArray.getJSONObject(i);
                                Map<String, Integer> map2 = new HashMap<String, Integer>();
                                for (String id : userId) {
                                    if (innerObj.has(id)) {
                                        map2.put(id, JsonUtils.getInt(innerObj, id));
                                        homeworkFinisheds.add(map2);
                                        break;
                                    }
                                }

                            }
                        }
                        // Success carries no data; the results exist only in the two caller lists.
                        result = new Results(true, null);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Also reached by non-JSON exceptions thrown inside the parsing block, for example
            // from splitting a null userIds, giving the generic failure result.
            result = new Results(false, "请求异常");
        }

        return result;
    }

}
