/*
 * Fetches the user's exam list, grouped under the keys of "examMap", and returns a Map from each
 * key to an ArrayList of Exam. Keys are kept exactly as the server sends them, and each key's
 * array is converted entry by entry. Only an empty response or a "success" flag other than "1"
 * produces a failed Results. Exceptions are not caught here.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ExamStateEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 家校考试列表
 * 
 */
public class ScoreListTask extends AbstractTask {

	public ScoreListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", user.getUserId());
		paramsMap.put("ticket", user.getTicket());
		Results results = null;
		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/getExamScoreList.htm", paramsMap, user.getTicket());
		if (StringUtils.isEmpty(ret)) {
			results = new Results(false, "连接服务器失败");
		} else {
			LogUtils.debug("debug.out", ret);
			com.alibaba.fastjson.JSONObject obj = JSON.parseObject(ret);
			if ("1".equals(obj.getString("success"))) {
				// obj now points to the inner examMap, so the code below reads from it.
				obj = obj.getJSONObject("examMap");
				// The round trip through a JSON string produces a plain map. The unchecked cast
				// treats every value as a fastjson JSONArray.
				Map<String, JSONArray> map = (Map<String, JSONArray>) JSON.parse(obj.toJSONString());
				Map<String, ArrayList<Exam>> resultMap = new HashMap<String, ArrayList<Exam>>();
				for (String key : map.keySet()) {
					JSONArray array = map.get(key);
					ArrayList<Exam> list = new ArrayList<Exam>();
					for (int i = 0; i < array.size(); i++) {
						Exam exam = new Exam();
						JSONObject examObj = array.getJSONObject(i);
						exam.setId(examObj.getString("id"));
						exam.setName(examObj.getString("name"));
						// The numeric sendStatus is mapped through ExamStateEnum.valueOf(int).
						exam.setState(ExamStateEnum.valueOf(examObj.getIntValue("sendStatus")));
						exam.setClassId(examObj.getString("groupId"));
						// getLongValue yields 0 when the key is missing, which gives the epoch
						// date.
						long time = examObj.getLongValue("creationTime");
						exam.setCreationTime(new Date(time));
						// The subject code is stored as one string, exactly as received.
						exam.setSubjects(examObj.getString("subjectCode"));
						list.add(exam);
					}
					// For example, examMap {"k": [e1, e2]} becomes {"k": [Exam, Exam]} in the same
					// order.
					resultMap.put(key, list);
				}
				results = new Results(true, null, resultMap);
			} else {
				results = new Results(false, obj.getString("message"));
			}
		}

		return results;
	}

}
