/*
 * Fetches per-student scores for one exam and subject and returns them as a list of ScoreRank in
 * the server's order. The params are the user, the exam id and the subject code. An empty response
 * or a "success" flag other than "1" gives a failed Results. JSONException is caught and mapped to
 * a fixed message.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.ScoreRank;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 家校考试成绩详情
 *
 */
public class ScoreDetailTask extends AbstractTask{

	public ScoreDetailTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		// params: index 0 a LoginedUser, 1 the exam id String, 2 the subject code String.
		String examId = (String) params[1].getObject();
		String subjectCode = (String) params[2].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("examId",examId);
		paramsMap.put("ticket", user.getTicket());
		paramsMap.put("subjectCode", subjectCode);
		Results results = null;
		try {
			// No userId is sent; the exam id, the subject code and the ticket define the request.
			String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+ "/message/getExamScoreDetail.htm", paramsMap, user.getTicket());
			if (StringUtils.isEmpty(ret)) {
				results = new Results(false, "连接服务器失败");
			} else {
				LogUtils.debug("debug.out", ret);
				org.json.JSONObject obj = new org.json.JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					// getJSONArray throws JSONException when stuExamList is missing, so the catch
					// below turns that case into a failure.
					JSONArray array = obj.getJSONArray("stuExamList");
					List<ScoreRank> ranks = new ArrayList<ScoreRank>();
					for(int i=0;i<array.length();i++){
						ScoreRank rank = new ScoreRank();
						org.json.JSONObject scoreObj = array.getJSONObject(i);
						// The rank id comes from the "userId" field. The score is kept as a
						// string, while the rank is read as an int.
						rank.setId(JsonUtils.getString(scoreObj, "userId"));
						rank.setName(JsonUtils.getString(scoreObj, "realName"));
						rank.setRank(JsonUtils.getInt(scoreObj, "rank"));
						rank.setScore(JsonUtils.getString(scoreObj, "score"));
						ranks.add(rank);
					}
					results = new Results(true, null, ranks);
				}else{
					results = new Results(false, obj.getString("message"));
				}
			}
		} catch (JSONException e) {
			// Logs with an empty message and the exception.
			LogUtils.error("error.out", "",e);
			results = new Results(false, "服务器返回错误");
		}

		return results;
	}

}
