/*
 * Asks the server for the resource for a single word and word type. On success it returns the
 * server's message string as the Results payload.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueWordTask extends AbstractTask {
	
	private String word;
	private String wordType;
	
	public TrueWordTask(Context context, boolean isShow, String word, String wordType) {
		super(context, isShow);
		this.word=word;
		this.wordType=wordType;
	}
	
	@Override
	protected Results doHttpRequest(Params... params) {
		Results result = null;
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		
		HashMap < String, String > paramsMap = new HashMap < String, String > ();
		paramsMap.put("ticket", loginedUser.getTicket());
		// word and wordType are sent exactly as given to the constructor.
		paramsMap.put("word", word);
		paramsMap.put("wordType", wordType);
		
		try {
			
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
					.getEtohUrl()
					+ "/student/homework/getWordUrl.htm", paramsMap, loginedUser.getTicket());
			if (org.apache.commons.lang.StringUtils.isEmpty(ret)) {
				result = new Results(false, "连接服务器失败");
			} else {
				LogUtils.debug("debug.out", ret);
				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {// 成功
						
						// On success the message field carries the payload rather than an error
						// text, so it becomes the Results data; on failure the same field becomes
						// the error message.
						result = new Results(true, null, obj.getString("message"));
					} else {
						result = new Results(false,obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("error.out", e);
					result = new Results(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Results(false, "请求异常");
		}
		return result;
	}
}
