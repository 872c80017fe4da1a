/*
 * Carries out requests that a web page in a WebView sends to the app, and posts script replies
 * back into the page. A page calls onReceiveValue with a JSON array of objects, and each object's
 * actionType picks one branch. A branch may start a screen, send a local broadcast, call the
 * host's JSCallBack, or run JavaScript in the page. The WebView, the logged-in user and the
 * callback are set after construction and are read by the branches that need them. Replies always
 * go through the WebView's own thread, by way of handler.post, webView.post or doJs.
 */
package com.selmelia.weike.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.OAuthTwoActivity;
import com.selmelia.weike.android.activity.subscription.FullScreenForWebviewVideo;
import com.selmelia.weike.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LoginUserDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.HeadParam;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DeviceUtil;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.Rom;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.zbar.lib.CaptureActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one WebView and its host Activity; the JavaScript bridge calls it and it
 * keeps no state between requests except the objects it was given.
 */
public class JsInterface {
	
	private static final String TAG = "JsInterface";
	
	/**
	 * Extra keys for the voice, video, photo and comment broadcasts that the private helpers below
	 * send; receivers must read the same keys.
	 */
	public static final String PARAM_UNIQUE_ID = "param.unique.id";
	public static final String PARAM_AUDIO_FORMAT = "param.audio.format";
	public static final String PARAM_COMMENT_TYPE = "param.comment.type";
	public static final String PARAM_PHOTO_NUM = "param.photo.num";

	private LoginModel loginModel;
	private LoginedUser loginedUser;
	private WebView webView;
	private CollectShareDao collectShareDao;
	private LoginUserDaoAdapter loginUserDaoAdapter;
	/**
	 * The Handler is created in the constructor and is tied to the looper of the thread that built
	 * this object, so runnables posted to it run there rather than on the bridge thread.
	 */
	private Handler handler;
	private Context context;
	private Activity activity;
	/**
	 * This callback may be null. Most branches check it before use, but requestMobileLocation and
	 * getBJLoginInfo call it directly.
	 */
	private JSCallBack jsCallBack;

	/**
	 * Build this on the UI thread, so that the Handler posts the WebView calls in isSoftInstalled
	 * and startAuth onto the thread that owns the view.
	 */
	public JsInterface(Activity activity, Context context) {
		this.handler = new Handler();
		this.collectShareDao = DBManager.getCollectShareDao();
		this.loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Set this before the page sends requests. Replies from doJs are dropped while this is null,
	 * and the isSoftInstalled, startAuth and loadUrl branches use the view directly.
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	/**
	 * This user decides the getUserInfo reply, the startAuth request, whether loadUrl sends login
	 * headers, and which store clearLoginToken clears.
	 */
	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	public void setJsCallBack(JSCallBack jsCallBack) {
		this.jsCallBack = jsCallBack;
	}

	/**
	 * Entries run in array order, on the thread the WebView uses for JavaScript bridge calls. For
	 * example, [{"actionType":"copyUrl","url":"u"},{"actionType":"windowClose"}] copies first and
	 * then finishes the activity. A "continue" skips only the current entry, while a "return" or
	 * an exception ends the rest of the batch.
	 */
	@JavascriptInterface
	public void onReceiveValue(final String json) {
		LogUtils.debug(TAG, json);
		try {
			// The input must be a JSON array. A single object or bad JSON throws here and goes to
			// the outer catch, so nothing runs.
			JSONArray jsonArray = JSON.parseArray(json);

			for (int index = 0; index < jsonArray.size(); index++) {
				JSONObject jsonObject = jsonArray.getJSONObject(index);

				LogUtils.info(TAG, "webView页面请求数据===="
						+ jsonObject.toJSONString());

				final String actionType = jsonObject.getString("actionType");
				String name = jsonObject.getString("name");
				String src = jsonObject.getString("src");
				JSONArray urlJSONArray = jsonObject.getJSONArray("urls");

				// urls stays null when "urls" is absent or empty, and the image viewer then gets
				// null.
				String[] urls = null;
				if (urlJSONArray != null && urlJSONArray.size() > 0) {
					urls = new String[urlJSONArray.size()];
					urlJSONArray.toArray(urls);
				}
				// getIntValue gives 0 for a missing "index", so the viewer opens at the first
				// image.
				int idx = jsonObject.getIntValue("index");

				if ("viewImage".equals(actionType)) {
					ActivityHelper.gotoViewImageActivity(context, 2, idx, urls);
				} else if ("viewPublicInfo".equals(actionType)) {
					Intent intent;
					String publicId = jsonObject.getString("publicId");
					intent = new Intent(context, SubscriptionDetailActivity.class);
					intent.putExtra("publicId", publicId);
					context.startActivity(intent);
				} else if ("fullScreen".equals(actionType)) {
					Intent intent;
					intent = new Intent(context, FullScreenForWebviewVideo.class);
					intent.putExtra("src", src);
					context.startActivity(intent);
				} else if ("isSoftInstalled".equals(actionType)) {
					// 检测应用是否已安装
					PackageInfo packageInfo = ContextUtils.getPackageInfo(context, name);
					JSONObject obj = new JSONObject();
					// When the package is not found, the reply is an empty object, and the page
					// reads the missing vCode and vName as not installed.
					if (packageInfo != null) {
						obj.put("vCode", packageInfo.versionCode);
						obj.put("vName", packageInfo.versionName);
					}
					// 处理回调给页面
					final JSONObject info = obj;
					// The check runs on the bridge thread, but loadUrl must run on the view's
					// thread, so the reply is posted through the Handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:doAfterCheckInstalled('" + info.toString() + "');");
						}
					});
				} else if ("quickPayServer".equals(actionType)) {
					LogUtils.error(TAG, "暂不支持支付宝支付");
				} else if ("startAuth".equals(actionType)) {
					final String appId = jsonObject.getString("appId");
					final String state = jsonObject.getString("state");

					handler.post(new Runnable() {
						@Override
						public void run() {
							// The appId and state copied from the page are passed with the current
							// user to build the auth request in the view.
							OAuthTwoActivity.loadAuthUrl(webView, loginedUser, appId, state);
						}
					});
				} else if ("appDetail".equals(actionType)) {
				} else if ("windowClose".equals(actionType)) {
					// Finishing does not stop the loop, so entries after windowClose in the same
					// array are still processed.
					activity.finish();
				} else if ("copyUrl".equals(actionType)) {
					String url = jsonObject.getString("url");

					BaseActivityUtils.ClipboardUse(url, context);
				} else if ("quickBtn".equals(actionType)) {
					String iconUrl = jsonObject.getString("iconUrl");
					String quickName = jsonObject.getString("quickName");
					String fn = jsonObject.getString("fn");

					// The button's icon, label and the page function name fn go to the host;
					// nothing happens when no callback is set.
					if (jsCallBack != null) {
						jsCallBack.setQuickBtn(iconUrl, quickName, fn);
					}
				} else if ("share".equals(actionType)) {
					String iconUrl = jsonObject.getString("iconUrl");
					String title = jsonObject.getString("title");
					String remark = jsonObject.getString("remark");
					String shareUrl = jsonObject.getString("shareUrl");
					int popupType = jsonObject.getIntValue("popupType");
					JSONArray ja = jsonObject.getJSONArray("innerType");
					// innerType is turned into a string list and passed with popupType for the
					// host to build its share popup.
					List<String> innerType = JsonEntityUtils.getListFromJsonArray(ja);
					if (jsCallBack != null) {
						jsCallBack.sendShare(iconUrl, title, remark, shareUrl, popupType, innerType);
					}
				} else if ("getPublicInfo".equals(actionType)) {
					String squareImgUrl = JsonEntityUtils.getNotNullString(jsonObject, "squareImgUrl");
					String title = JsonEntityUtils.getNotNullString(jsonObject, "title");
					String remark = JsonEntityUtils.getNotNullString(jsonObject, "remark");
					String iconUrl = JsonEntityUtils.getNotNullString(jsonObject, "iconUrl");
					String publicId = JsonEntityUtils.getNotNullString(jsonObject, "publicId");
					if (jsCallBack != null) {
						jsCallBack.sendSysSubInfo(squareImgUrl, title, remark, iconUrl, publicId);
					}
				} else if ("startQrcodeScan".equals(actionType)) {
					Intent intent = new Intent(context, CaptureActivity.class);
					intent.putExtra("is_from_webview", true);

					// The scan result comes back through the host activity's onActivityResult
					// under this request code, and the extra marks the scan as started from a
					// page.
					activity.startActivityForResult(intent, CommonWebViewActivity.SAO_YI_SAO);
				} else if ("getUserInfo".equals(actionType)) {
					// Without a user, this entry produces no reply and the loop goes on to the
					// next one.
					if (this.loginedUser == null) {
						continue;
					}
					
					String token = "";
					// The token is the user id encrypted with the same key as the other branches;
					// an empty id is encrypted as an empty string.
					if (Validators.isEmpty(loginedUser.getUserId())) {
						token = SecurityUtils.encrypt("", "YOUR_SECRET_KEY_");
					} else {
						token = SecurityUtils.encrypt(this.loginedUser.getUserId(), "YOUR_SECRET_KEY_");
					}
					
					String syncUserId = "";
					if (!Validators.isEmpty(loginedUser.getSyncUserId())) {
						syncUserId = this.loginedUser.getSyncUserId();
					}
					
					// The page's doAfterGetInfo gets an object literal here, not a quoted string
					// as in isSoftInstalled and returnMobileInfo.
					JSONObject obj = new JSONObject();

					obj.put("token", token);
					obj.put("szxyUserId", syncUserId);
					
					String jsonStr = "javascript:doAfterGetInfo(" + obj.toJSONString() + ");";
					
					LogUtils.debug(TAG, "获取用户信息json串"+jsonStr);
					doJs(jsonStr);
				} else if ("startAppCode".equals(actionType)) {
					// Missing numeric fields become 0 through getIntValue and getLongValue. salt
					// is read as epoch milliseconds when it is compared with the clock below.
					int appType = jsonObject.getIntValue("appType");
					String appCode = JsonEntityUtils.getNotNullString(jsonObject, "appCode");
					String userId = JsonEntityUtils.getNotNullString(jsonObject, "userId");
					int ownerType = jsonObject.getIntValue("ownerType");
					long salt = jsonObject.getLongValue("salt");
					String key = JsonEntityUtils.getNotNullString(jsonObject, "key");
					
					// The expected key is derived from these five entries, so changing their names
					// or how the values are formatted changes which page keys match.
					final Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("appType", String.valueOf(appType));
					paramsMap.put("appCode", appCode);
					paramsMap.put("userId", userId);
					paramsMap.put("ownerType", String.valueOf(ownerType));
					paramsMap.put("salt", String.valueOf(salt));
					
					LogUtils.debug(TAG, "paramsMap:"+paramsMap.toString());
					// These copies exist because the anonymous Runnable can capture only final
					// locals.
					final long f_salt = salt;
					final String f_key = key;
					final String f_appCode = appCode;
					final String f_userId = userId;
					final int f_appType = appType;
					final int f_ownerType = ownerType;
					ThreadUtils.schedule(new Runnable() {
						
						@Override
						public void run() {
							// The message falls through these stages in order: no network, no
							// clock time, request too old, then key or launch failure. An empty
							// message is sent only on success.
							String message = "";
							boolean success = false;
							
							LogUtils.debug(TAG, "getcontext:"+String.valueOf(context));
							
							if(!ContextUtils.hasNetwork(context)) {
								message = "网络不可用，请检查网络设置";
							}else{
								// This stays 0 when the URL, the connection or the header fails,
								// and that case is reported as a server problem.
								long liveTime = 0; 
								try {
									// 校时服务器地址取自系统属性 weike.clockUrl，没有时取资源字符串 weike_clock_url
									URL url = new URL(System.getProperty("weike.clockUrl",
											context.getString(com.selmelia.weike.android.R.string.weike_clock_url)));
									URLConnection conn = url.openConnection();
									try {
									conn.connect();
									
									// getDate returns the response's Date header in milliseconds,
									// or 0 when the header is missing.
									liveTime = conn.getDate();
									} finally {
										// The disconnect sits in finally, so an HTTP connection is
										// closed even when connect or getDate throws.
										if (conn instanceof HttpURLConnection) {
											((HttpURLConnection) conn).disconnect();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// This default remains when the key does not match, or when
								// appType is 0 and appCode is empty.
								message = "启动失败，请重新尝试";
								if(liveTime<=0){
									message = "服务器开小差了...";
								}else{
									try {
										LogUtils.debug(TAG, "网络时间："+DateUtils.date2String(new Date(liveTime), "yyyy-MM-dd HH:mm:ss.SSS")+",服务器时间："+DateUtils.date2String(new Date(f_salt), "yyyy-MM-dd HH:mm:ss.SSS"));
										boolean timeSuccess = true;
										boolean startAppSuccess = false;
										String myKey = SecurityUtils.getHttpParamsSecuryDesKey(paramsMap, "YOUR_SECRET_KEY_");
										// The comparison is made against the derived key with
										// every newline removed, so a page key must not contain
										// them.
										myKey = myKey.replaceAll("\n", "");
										
										LogUtils.debug(TAG, "key:"+f_key);
										// The limit is 60*60*1000 = 3,600,000 ms, one hour either
										// way. With a server time of 10:00:00.000, a salt of
										// 10:30:00.000 differs by 1,800,000 ms and passes, while a
										// salt of 08:59:59.999 differs by 3,600,001 ms and is
										// reported as expired.
										if (Math.abs(liveTime - f_salt) > 60*60*1000) {
											message = "请求已过期，请重新尝试";
											timeSuccess = false;
										}
										
										if(timeSuccess){
											if(f_key.equals(myKey)){
												// Type 0 needs an appCode and first saves the user
												// id and owner type to preferences. Type 1
												// broadcasts at once. Any other type starts nothing
												// but counts as success.
												switch (f_appType) {
												case 0:
													if(!Validators.isEmpty(f_appCode)){
														// The values are saved before the broadcast, so a
														// receiver handling ACTION_START_APP can read them.
														PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
														LogUtils.debug(TAG, "userId："+f_userId+"; ownerType:"+f_ownerType);
														preferenceModel.putString("xsyyUserId", f_userId);
														preferenceModel.putInt("xsyyOwnerTyp", f_ownerType);
														
														Intent intent = new Intent(Constants.ACTION_START_APP);
														intent.putExtra("appType", f_appType);	
														intent.putExtra("appCode", f_appCode);
														context.sendBroadcast(intent);
														startAppSuccess = true;
													}
													
													break;
												case 1:
													Intent intent = new Intent(Constants.ACTION_START_APP);
													intent.putExtra("appType", f_appType);	
													intent.putExtra("appCode", f_appCode);
													context.sendBroadcast(intent);
													startAppSuccess = true;
													break;

												default:
													// 其他类型不启动应用，直接返回成功
													startAppSuccess = true;
													break;
												}
												if (startAppSuccess) {
													message = "";
												}
												success = startAppSuccess;
											}
										}
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							LogUtils.debug(TAG, "success:"+(success ? 1 : 0)+"; message:"+message);
							// The page gets 1 or 0 and the message inside single quotes; the
							// messages set above contain no quote characters.
							String js = "javascript:doAfterCheckStartAppCode(" + (success ? 1 : 0) + ",'" + message + "');";
							doJs(js);
							
						}
					});
				}  else if ("clearLoginToken".equals(actionType)) {
					// The store is opened for the current user's id, and every entry whose key
					// starts with one of the four prefixes is deleted.
					NoticeDB noticeDB = new NoticeDB(context, this.loginedUser.getUserId());
					// 清空webview中可能保存的登录token
					noticeDB.deleteStartWith("singsong_accessToken_a");
					noticeDB.deleteStartWith("singsong_loginToken_a");
					noticeDB.deleteStartWith("singsong_accessToken_b");
					noticeDB.deleteStartWith("singsong_loginToken_b");
				}  else if ("loadUrl".equals(actionType)) {
					//根据页面返回的参数加载url
					int openType = jsonObject.getIntValue("openType");
					final String url = JsonEntityUtils.getNotNullString(jsonObject, "url");
					JSONArray headerJsonArray = jsonObject.getJSONArray("headerParams");
					// 登录用户的请求头只发给学校服务器和白名单中的网站
					boolean trusted = loginedUser != null && (BaseActivityUtils.isEtohHost(loginedUser, Uri.parse(url))
							|| WhiteListUtils.checkInList(url));
					final Map<String, String> headerParamsMap = BaseActivityUtils.getWebViewHeader(trusted ? loginedUser : null);
					// Headers sent by the page are applied after the base set, so one with the
					// same name replaces the base value; null entries are skipped.
					if (headerJsonArray != null && headerJsonArray.size() > 0) {
						List<HeadParam> headerParamsList = JSON.parseArray(headerJsonArray.toJSONString(), HeadParam.class);
						for(HeadParam headParam : headerParamsList){
							if (null == headParam) {
								continue;
							}
							headerParamsMap.put(headParam.getName(), headParam.getValue());
						}
					}
					LogUtils.debug(TAG, headerParamsMap.toString());
					// An openType of 0 loads in this view and 1 hands the URL to another app; any
					// other value loads nothing.
					if (openType == 0) {
						//内部浏览器加载
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(url, headerParamsMap);
							}
						});
					} else if (openType == 1) {
						//外部浏览器加载
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if ("startWxPreOrder".equals(actionType)) {
					//暂不处理
				} else if ("startWxPay".equals(actionType)) {
					//返回预支付信息
					String payInfo = JsonEntityUtils.getNotNullString(jsonObject, "payInfo");
					// This return ends the whole batch, not just this entry, and so does the
					// decryption failure below.
					if (Validators.isEmpty(payInfo)) {
						LogUtils.debug(TAG, "返回的预支付信息为空");
						return ;
					}
					
					String decryptPayInfo = "";
					try {
						// Any decryption error leaves decryptPayInfo empty, which the next check
						// turns into an early return.
						decryptPayInfo = SecurityUtils.decrypt(payInfo, "YOUR_SECRET_KEY_");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (Validators.isEmpty(decryptPayInfo)) {
						LogUtils.debug(TAG, "预支付信息解密失败");
						return ;
					}
					
					LogUtils.debug(TAG, "预支付信息解密成功");
					
					JSONObject obj = JSON.parseObject(decryptPayInfo);
					
					String prePayId = JsonEntityUtils.getNotNullString(obj, "prePayId");
					long timeStamp = obj.getLongValue("timeStamp");
					String sign = JsonEntityUtils.getNotNullString(obj, "sign");
					String nonceStr = JsonEntityUtils.getNotNullString(obj, "nonceStr");
					
				} else if ("showVoiceBox".equals(actionType)) {
					String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
					String audioFormat = JsonEntityUtils.getNotNullString(jsonObject, "format");
					
					// The voice, video, photo and comment requests become broadcasts that carry
					// the page's uniqueId, so the receiver can match its result to the page
					// element.
					showVoiceBox(uniqueId, audioFormat);
				}   else if ("startVideoRecord".equals(actionType)) {
					String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
					
					startVideoRecord(uniqueId);
				} else if ("showPhotoBox".equals(actionType)) {
					String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
					int maxSize = jsonObject.getIntValue("maxSize");
					
					showPhotoBox(uniqueId, maxSize);
				} else if ("showCommentBox".equals(actionType)) {
					String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
					
					showHideCommentBox(uniqueId, 1);
				} else if ("hideCommentBox".equals(actionType)) {
					showHideCommentBox("", 0);
				} else if ("requestMobileInfo".equals(actionType)) {
					requestMobileInfo();
				} else if ("requestMobileLocation".equals(actionType)) {
					// Location is left to the host, which answers the page itself.
					jsCallBack.requestLocalInfo();
				} else if ("startOuterApp".equals(actionType)) {
					try {
						// With no action the method returns, ending the batch, unlike the other
						// checks in this loop.
						String action = jsonObject.getString("action");

						if (Validators.isEmpty(action)) {
							return;
						}

						String category = jsonObject.getString("category");
						Intent intent = new Intent();
						intent.setAction(action);
						// 网页只能启动声明了可由浏览器启动的应用界面
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						if (!Validators.isEmpty(category)) {
							intent.addCategory(category);
						}

						JSONArray urlParams = jsonObject.getJSONArray("urlParams");
						// Each usable key/value pair becomes a string extra; null objects and
						// pairs with an empty key or value are skipped.
						if (!Validators.isEmpty(urlParams)) {
							for (int paramIndex = 0; paramIndex < urlParams.size(); paramIndex++) {
								JSONObject object = urlParams.getJSONObject(paramIndex);
								if (object == null) {
									continue;
								}

								String key = object.getString("key");
								String value = object.getString("value");

								if (Validators.isEmpty(key) || Validators.isEmpty(value)) {
									continue;
								}

								intent.putExtra(key, value);
							}
						}

						// If no activity matches, startActivity throws, and the catch below logs
						// it and shows a short "启动失败" toast.
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.saveLog2File2("error---JsInterface---", e.getMessage());
						ToastUtils.displayTextShort(context, "启动失败");
					}
				} else if ("getBJLoginInfo".equals(actionType)) {
					
					// This check uses the framework library's ContextUtils, not the app's own
					// ContextUtils used in startAppCode.
					if (!com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context)) {
						new AlertDialog.Builder(context)
							.setCancelable(true)
							.setTitle("无网络连接")
							.setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
						
						// Leaving here also skips every entry after this one in the array.
						return;
					}
					
					String u1 = JsonEntityUtils.getNotNullString(jsonObject, "u1");
					String p1 = JsonEntityUtils.getNotNullString(jsonObject, "p1");
					
					// u1 and p1 are passed unchanged to the host, which does the login.
					jsCallBack.login(u1, p1);
				}
			}
		} catch (Exception e) {
			// Any uncaught exception from a branch lands here, so the entries after the failing
			// one are not processed.
			e.printStackTrace();
			LogUtils.saveLog2File2("error---JsInterface---", e.getMessage());
		}
	}

	/**
	 * An empty uniqueId sends no broadcast. The format is passed as given and may be empty.
	 */
	private void showVoiceBox(String uniqueId, String audioFormat) {
		if (Validators.isEmpty(uniqueId)) {
			return ;
		}
		
		Intent intent = new Intent(Constants.ACTION_TEAM_VOICE_RECORD);
		intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
		intent.putExtra(PARAM_AUDIO_FORMAT, audioFormat);
		context.sendBroadcast(intent);
	}

	private void startVideoRecord(String uniqueId) {
		if (Validators.isEmpty(uniqueId)) {
			return ;
		}
		
		Intent intent = new Intent(Constants.ACTION_TEAM_VIDEO_RECORD);
		intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
		context.sendBroadcast(intent);
	}
	
	/**
	 * A type of 1 shows the box and needs an id; 0 hides it, and the hide branch sends an empty
	 * id.
	 */
	private void showHideCommentBox(String uniqueId, int type) {
		if (type == 1 && Validators.isEmpty(uniqueId)) {
			// 表示显示评论框时，要加上评论的Id
			return ;
		}
		
		Intent intent = new Intent(Constants.ACTION_TEAM_COMMENT_BOX);
		intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
		intent.putExtra(PARAM_COMMENT_TYPE, type);
		context.sendBroadcast(intent);
	}

	private void showPhotoBox(String uniqueId, int maxSize) {
		if (Validators.isEmpty(uniqueId)) {
			return ;
		}
		
		// A missing or zero maxSize falls back to 9 photos. For example, 0 gives 9 and 3 gives 3,
		// while other values pass through unchanged.
		int photoNum = maxSize == 0 ? 9 : maxSize;
		
		Intent intent = new Intent(Constants.ACTION_TEAM_PHOTO_BOX);
		intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
		intent.putExtra(PARAM_PHOTO_NUM, photoNum);
		context.sendBroadcast(intent);
	}

	/**
	 * The device id is the one stored in preferences under "sp.device.id", or the value DeviceUtil
	 * reads when none is stored.
	 */
	private void requestMobileInfo() {
		String model = Build.MODEL;
		String os = Rom.getName();

		JSONObject obj = new JSONObject();
		obj.put("model", model);
		obj.put("os", os);
		obj.put("deviceId", PreferenceModel.instance(AppApplication.getApplication()).getString("sp.device.id", DeviceUtil.readDeviceID(AppApplication.getApplication())));

		doJs("javascript:returnMobileInfo('" + obj.toJSONString() + "');");
	}

	/**
	 * Empty scripts are ignored. When no view is set, the script is dropped silently; otherwise it
	 * is posted to the view's thread, so it is safe to call from the bridge thread or a worker.
	 */
	private void doJs(final String js) {
		if (Validators.isEmpty(js)) {
			return;
		}

		LogUtils.debug(TAG, "调用js："+js);

		if (webView != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(js);
				}
			});
		}
	}

	/**
	 * Implemented by the host screen to do the work that needs its UI or login flow: quick button,
	 * sharing, subscription info, location and login.
	 */
	public interface JSCallBack {

		/**
		 * 设置快捷键
		 * 
		 * @param iconUrl
		 * @param quickName
		 * @param fn
		 */
		public void setQuickBtn(String iconUrl, String quickName, String fn);

		/**
		 * 分享
		 * 
		 * @param iconUrl
		 * @param title
		 * @param remark
		 * @param shareUrl
		 * @param popuptype
		 * @param innerType
		 */
		public void sendShare(String iconUrl, String title, String remark, String shareUrl, int popuptype, List<String> innerType);

		/**
		 * 发送系统号信息
		 * 
		 * @param squareImgUrl
		 * @param title
		 * @param remark
		 * @param iconUrl
		 * @param publicId
		 */
		public void sendSysSubInfo(String squareImgUrl, String title, String remark, String iconUrl, String publicId);

		/**
		 * 请求本地定位
		 */
		public void requestLocalInfo();

		/**
		 * 登录
		 * @param u1
		 * @param p1
		 */
		public void login(String u1, String p1);
	}

}
