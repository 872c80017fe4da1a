/*
 * Asks the server for version info for the logged-in user and turns the "verInfo" object into an
 * UpdateModel, which also carries the cloud storage options. Along the way it writes side settings
 * (the unknown-share-type tip and url, and the circle member limit text) to PreferenceModel and
 * calls UnknowShareTypeModel.init(). An empty response, or a "success" flag other than "1", yields
 * a failed Results. JSON parse exceptions are not caught in this method.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UpdateModel;
import com.selmelia.weike.android.model.UnknowShareTypeModel;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 检查更新
 * 更新附件云盘配置
 */
public class HttpUpdateTask extends AbstractTask {

	/**
	 * 标识
	 */
	private String text;
	
	/**
	 * Kept so that doHttpRequest can reach PreferenceModel while it writes settings.
	 */
	private Context context;

	public HttpUpdateTask(Context context, String text, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		this.context = context;
		this.text = text;
	}
	
	@Override
	protected Results doHttpRequest(Params... params) {
		// params[0] must wrap a LoginedUser; the other settings come from the fields set in the
		// constructor.
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("text", text);
		paramsMap.put("mapType", user.getMapType() + "");
		paramsMap.put("ticket", user.getTicket());
		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/getVerInfo.htm", paramsMap, user.getTicket());
		if (StringUtils.isEmpty(ret)) {
			return new Results(false, "连接服务器失败");
		} else {
			LogUtils.debug("debug.out", ret);
			JSONObject obj = JSON.parseObject(ret);
			// The flag is compared as the string "1"; any other value, or a missing key, takes the
			// failure branch with the server's message.
			if ("1".equals(obj.getString("success"))) {
				JSONObject up = obj.getJSONObject("verInfo");
				UpdateModel model = new UpdateModel();
				// md5 is set even when the key is absent (giving null). Each field below is set
				// only when its key exists, so the model's defaults are kept otherwise.
				model.setMd5(up.getString("md5"));
				if (up.containsKey("downloadUrl")) {
					model.setDownloadUrl(up.getString("downloadUrl"));
				}
				if (up.containsKey("innerVerNo")) {
					model.setInnerVerNo(up.getIntValue("innerVerNo"));
				}
				if (up.containsKey("needUpdate")) {
					// Only the value 1 means true; for example 0 or 2 gives false.
					model.setNeedUpdate(up.getInteger("needUpdate") == 1);
				}
				if (up.containsKey("versionNo")) {
					model.setVersionNo(up.getString("versionNo"));
				}
				if (up.containsKey("content")) {
					model.setContent(up.getString("content"));
				}
				if (up.containsKey("showAdvertisement")) {
					boolean isADShow = up.getInteger("showAdvertisement") == 1 ? true : false;
					model.setAdShow(isADShow);
				}
				if (up.containsKey("showAppRecom")) {
					boolean isTuijianShow = up.getInteger("showAppRecom") == 1 ? true : false;
					model.setTuijianShow(isTuijianShow);
				}
				// upYunOption is optional; when it is absent, every cloud field of the model keeps
				// its default.
				JSONObject youoai = up.getJSONObject("upYunOption");
				if(youoai != null){
					model.setApiDomain(youoai.getString("apiDomain"));
					model.setApiSecret(youoai.getString("apiSecret"));
					model.setBucket(youoai.getString("bucket"));
					// getBooleanValue yields false when "enable" is missing.
					model.setCloudEnable(youoai.getBooleanValue("enable"));
					model.setFileDomain(youoai.getString("fileDomain"));
				}
				if(up.containsKey("unknowShareTypeTip")){
					PreferenceModel.instance(context).putString("unknow.share.type.tip", up.getString("unknowShareTypeTip"));
				}
				if(up.containsKey("unknowShareTypeUrl")){
					PreferenceModel.instance(context).putString("unknow.share.type.url", up.getString("unknowShareTypeUrl"));
				}
				// Runs on every successful response, whether or not either of the two keys above
				// was present.
				UnknowShareTypeModel.init();  //加载unknowsharetype entity到内存
				if(up.containsKey("circleMemberLimit")){
					// Stores a ready-made display string; for example, a circleMemberLimit of 200
					// is stored as "圈子人数上限200人".
					PreferenceModel.instance(context).putString("circle.member.limited", "圈子人数上限" + String.valueOf(up.getIntValue("circleMemberLimit")) + "人");
				}
				// On success the message is null and the model is the payload.
				return new Results(true, null, model);
			} else {
				return new Results(false, obj.getString("message"));
			}
		}
	}

}
