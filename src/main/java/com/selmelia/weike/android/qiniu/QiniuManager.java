/*
 * Uploads local files to Qiniu storage and manages the upload token each upload needs.
 * uploadAsyncFile takes the token from the static field, then from preferences, and otherwise
 * fetches one from the server on a background thread before calling uploadAsync. uploadAsync puts
 * the file through the SDK's UploadManager. When the token is rejected (status -5 or 401), it
 * fetches a refreshed token once and retries with notReuseLastToken set, so a second rejection
 * ends in failure. Every callback reaches QiniuCallBack on the main thread through a main-looper
 * Handler.
 */
package com.selmelia.weike.android.qiniu;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传文件,获取token
 */
public class QiniuManager {

	private static final String TAG = "QiniuManager";
	private static volatile QiniuManager sQiniuManager = null;
	private UploadManager mUploadManager;
	private PreferenceModel preferenceModel;
	/**
	 * Delivers every callback on the UI thread, whichever thread the SDK or ThreadUtils ran on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Current upload token, shared by all uploads and overwritten whenever getQiniuToken gets a
	 * new one; it is volatile so values fetched in the background are visible to later callers.
	 */
	public static volatile String token;

	private QiniuManager() {
		Configuration.Builder builder = new Configuration.Builder();
		// 设置了上传地址(host:port)时上传到该地址
		String upHost = System.getProperty("weike.qiniuUpHost");
		if (!Validators.isEmpty(upHost)) {
			builder.zone(new FixedZone(new String[] {upHost})).useHttps(false);
		}
		Configuration config = builder
			                       .build();
		mUploadManager = new UploadManager(config);
		preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
	}

	/**
	 * Double-checked lazy singleton; the volatile field makes the published instance visible
	 * across threads.
	 */
	public static QiniuManager instance() {

		if (sQiniuManager == null) {
			synchronized (QiniuManager.class) {
				if (sQiniuManager == null) {
					sQiniuManager = new QiniuManager();
				} else if (sQiniuManager.mUploadManager == null) {
					sQiniuManager = new QiniuManager();
				}
			}
		}

		return sQiniuManager;
	}

	/**
	 * 异步上传文件
	 * 
	 * @param data
	 *            本地文件绝对路径
	 * @param key
	 *            目标路径
	 * @param notReuseLastToken
	 *            是否已重新获取过token，为true时token无效不再重试
	 * @param loginedUser
	 *            重新上传时，通过loginedUser再获取一次token
	 * @param callBack
	 *            上传结果回调
	 */
	public void uploadAsyncFile(final LoginedUser loginedUser, final String data, final String key, final boolean notReuseLastToken,
			final QiniuCallBack callBack) {

		LogUtils.debug(TAG, "异步上传文件");

		// A single-element array lets the anonymous Runnables assign the result from inside; each
		// path sets it just before calling back.
		final Results[] results = new Results[1];

		// Only an empty path is rejected here, and the failure is reported synchronously on the
		// caller's thread.
		if (Validators.isEmpty(data)) {
			if (callBack != null) {
				results[0] = new Results(false, "本地文件不存在");
				callBack.complete(results[0]);
			}
			return;
		}

		// Token lookup order: the in-memory field first, then the value saved under qi_niu_token,
		// then a network fetch.
		if (Validators.isEmpty(token)) {
			token = preferenceModel.getString("qi_niu_token", "");

			if (Validators.isEmpty(token)) {
				// The fetch runs off the calling thread, so this method returns at once and the
				// callback fires later.
				ThreadUtils.schedule(new Runnable() {
					@Override
					public void run() {

						final Results temp = getQiniuToken(loginedUser, false);
						if (!temp.isSuccess()) {

							LogUtils.debug(TAG, "第一次获取token失败");

							if (callBack != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										results[0] = temp;
										callBack.complete(results[0]);
									}
								});
							}

						} else {

							LogUtils.debug(TAG, "第一次获取token成功");

							// getQiniuToken has already stored the new token in the static field,
							// which uploadAsync reads; the upload starts from the background
							// thread.
							uploadAsync(loginedUser, data, key, notReuseLastToken, callBack);
						}
					}
				});
				return;
			}
		}

		LogUtils.debug(TAG, "无需请求token，使用本地token");

		// With a cached token, the upload starts directly from the calling thread.
		uploadAsync(loginedUser, data, key, notReuseLastToken, callBack);
	}

	private void uploadAsync(final LoginedUser loginedUser, final String data, final String targetUrl, final boolean notReuseLastToken,
			final QiniuCallBack callBack) {
		final Results[] results = new Results[1];
		try {
			// The storage key is derived from targetUrl by StringUtil.getQiniuFilePath, while the
			// success result carries targetUrl itself.
			mUploadManager.put(data, StringUtil.getQiniuFilePath(targetUrl), token, new UpCompletionHandler() {
				@Override
				public void complete(final String key, final ResponseInfo info, final JSONObject resp) {
					LogUtils.debug(TAG, key + ",\r\n " + info + ",\r\n " + resp);
					// Three outcomes follow: success, token rejection, or any other failure.
					if (info.isOK()) {
						// 上传成功

						LogUtils.debug(TAG, "上传成功");

						if (callBack != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									results[0] = new Results(true, "", targetUrl);
									callBack.complete(results[0]);
								}
							});
						}
					} else if (info.statusCode == -5 || info.statusCode == 401) {
						// token过期 token不可用 再次上传

						if (notReuseLastToken) {

							// A token rejection on an upload that already used a refreshed token
							// is final.
							LogUtils.debug(TAG, "再次上传文件，token无效，上传失败");

							if (callBack != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										results[0] = new Results(false, "上传失败");
										callBack.complete(results[0]);
									}
								});
							}
						} else {

							// On the first rejection, a refreshed token is requested with the
							// rejected one passed as upToken, and the upload is retried.
							LogUtils.debug(TAG, "第一次上传文件，token无效，重新获取token，并重新上传文件");

							ThreadUtils.schedule(new Runnable() {
								@Override
								public void run() {
									final Results temp = getQiniuToken(loginedUser, true);
									if (!temp.isSuccess()) {

										LogUtils.debug(TAG, "再次获取token失败, 上传失败");

										if (callBack != null) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													results[0] = temp;
													callBack.complete(results[0]);
												}
											});
										}
									} else {

										LogUtils.debug(TAG, "再次获取token成功，重新上传文件");

										// The retry passes true, so a second token rejection
										// reaches the failure branch instead of looping.
										uploadAsync(loginedUser, data, targetUrl, true, callBack);
									}
								}
							});
						}
					} else {
						// 上传失败

						LogUtils.debug(TAG, "上传失败");

						if (callBack != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									results[0] = new Results(false, "上传失败");
									callBack.complete(results[0]);
								}
							});
						}

					}
				}

			}, null);
		} catch (Exception e) {
			// Exceptions thrown synchronously by put are written to a log file and reported as a
			// plain upload failure.
			e.printStackTrace();

			writeErrorToLog(targetUrl, e);

			if (callBack != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						results[0] = new Results(false, "上传失败");
						callBack.complete(results[0]);
					}
				});
			}
		}
	}

	/**
	 * Posts to the URL from getEtohUrl: getQiNiuToken.htm for a first token, or
	 * getQiNiuRefreshToken.htm with the current token as upToken for a refresh. The result counts
	 * as success only when the JSON field success equals the string "1".
	 */
	private Results getQiniuToken(final LoginedUser user, boolean isRequestTokenAgain) {
		String etohUrl = user.getWebsiteConfig().getEtohUrl() + "/getQiNiuToken.htm";

		if (isRequestTokenAgain) {
			etohUrl = user.getWebsiteConfig().getEtohUrl() + "/getQiNiuRefreshToken.htm";
		}

		Map<String, String> params = new HashMap<String, String>();
		if (isRequestTokenAgain) {
			params.put("upToken", token);
		}

		String respone = "";
		// This default failure is returned when the request fails, or when the response is empty
		// or cannot be parsed.
		Results results = new Results(false, "上传失败");

		try {
			// Network errors are only logged, which leaves respone empty so the default failure is
			// returned.
			respone = HttpUtils.requestURLPost(etohUrl, params, "");
		} catch (Exception e) {
			LogUtils.debug(TAG, "获取token抛错");
		}

		if (!Validators.isEmpty(respone)) {
			com.alibaba.fastjson.JSONObject jsonObject;
			try {
				jsonObject = com.alibaba.fastjson.JSONObject.parseObject(respone);
				if ("1".equals(jsonObject.getString("success"))) {
					String qiniuToken = JsonEntityUtils.getNotNullString(jsonObject, "qiniuToken");
					if (!Validators.isEmpty(qiniuToken)) {
						// The token is kept both in memory and in preferences, so later uploads
						// and later app launches reuse it.
						token = qiniuToken;
						preferenceModel.putString("qi_niu_token", qiniuToken);

						LogUtils.debug(TAG, (isRequestTokenAgain ? "刷新token成功" : "获取token成功"));
					}
					results = new Results(true, "");
				} else {
					// On a refusal, the server's message replaces the default text while success
					// stays false.
					results.setMessage(JsonEntityUtils.getNotNullString(jsonObject, "message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return results;
	}

	/**
	 * 写入日志到本地文件
	 * 
	 * @param targetUrl
	 *            目标路径
	 * @param e
	 *            上传时的异常
	 */
	private static void writeErrorToLog(String targetUrl, Exception e) {
		// Writes a line naming the target and the exception to respLog.log in the app's log
		// directory, creating the directory first if needed.
		String targetFilePath = FileUtils.getLogDir(AppApplication.getApplication());

		StringBuilder sb = new StringBuilder();
		sb.append("qiniu:");
		sb.append(targetUrl).append("\n");
		sb.append(e.toString());

		File f = new File(targetFilePath);
		if (!f.exists())
			f.mkdirs();

		FileUtils.writeLogcat(sb.toString(), targetFilePath + "respLog" + ".log", AppApplication.getApplication());
	}

	/**
	 * Receives the final Results of an upload on the main thread; success results built here carry
	 * targetUrl.
	 */
	public interface QiniuCallBack {
		void complete(Results results);
	}

}
