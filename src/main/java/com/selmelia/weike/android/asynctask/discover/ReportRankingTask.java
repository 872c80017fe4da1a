/*
 * Fetches the ranking list for one homework in a group and returns it as string-valued maps. The
 * constructor fixes homework, user, group and a type code. doHttpRequest posts these with the
 * ticket from the LoginedUser in params[0] to one of two endpoints chosen by that type, then
 * parses the org.json reply. Both endpoints get the same form fields, and their replies are parsed
 * the same way.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.HomeworkTypeEnum;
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
 * 排名异步获取数据
 * 
 */
public class ReportRankingTask extends AbstractTask {
    private String userId;
    private String homeworkId;
    private String groupId;
    /**
     * Compared with HomeworkTypeEnum.ONLINE: that value selects ranking.htm, and every other value
     * selects getRank.htm.
     */
    private int    type;

    public ReportRankingTask(Context context, boolean isShow, String homeworkId, String userId, String groupId, int type) {
        super(context, isShow);
        this.homeworkId = homeworkId;
        this.userId = userId;
        this.groupId = groupId;
        this.type = type;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // An empty params array or an object that is not a LoginedUser throws before the try
        // blocks, so the failure is not turned into a Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", userId);

        try {
            // Starts empty and is always reassigned by one of the two branches below.
            String ret = "";
            if (type == HomeworkTypeEnum.ONLINE.getValue()) {
                ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/family/homework/ranking.htm", paramsMap, loginedUser.getTicket());
            } else {
                ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/family/homework/getRank.htm", paramsMap, loginedUser.getTicket());
            }
            if (StringUtils.isEmpty(ret)) {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);

                // A missing "success" key throws JSONException and ends in the data-error result.
                // A value other than "1" returns the server's "message".
                if ("1".equals(obj.getString("success"))) {
                    List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                    // Without "homeworkFinishedDtoList" the call still succeeds and returns an
                    // empty list.
                    if (obj.has("homeworkFinishedDtoList")) {
                        JSONArray array = obj.getJSONArray("homeworkFinishedDtoList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // rank and finishedStatus are read as ints and stored as strings, so a
                            // rank of 3 becomes "3". realName is stored under "name" and
                            // totalScoretr under "score".
                            map.put("rank", JsonUtils.getInt(innerObj, "rank") + "");
                            map.put("name", JsonUtils.getString(innerObj, "realName"));
                            map.put("userId", JsonUtils.getString(innerObj, "userId"));
                            map.put("avatarUrl", JsonUtils.getString(innerObj, "avatarUrl"));
                            map.put("score", JsonUtils.getString(innerObj, "totalScoretr"));
                            map.put("finishedStatus", JsonUtils.getInt(innerObj, "finishedStatus") + "");
                            mapList.add(map);
                        }
                    }
                    return new Results(true, null, mapList);
                } else {
                    return new Results(false, obj.getString("message"));
                }
            } catch (Exception e) {
                // Any exception during parsing, not only JSON errors, is logged and reported as a
                // data error. Only exceptions from the request reach the outer catch, which does
                // not log.
                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }

}
