/*
 * Shared static helpers for screens: they restore a cached login, join a user's class names or
 * ids, build and handle scanned QR codes, build webview headers and user tokens, install APK
 * files, copy text to the clipboard, check the network and match phone numbers. A scan enters
 * through dealQRScanResult, which checks connectivity and passes the parsed Uri to addAction.
 * addAction reads qrcodeType and qrcodeValue from the query string. It then does one of five
 * things: it broadcasts the raw text back to a webview, asks the server through BaseHttpTask
 * before opening a screen, opens a screen directly, checks a time limit against network time, or
 * opens the link in a webview. getQRUrl writes the same query keys that addAction reads.
 */
package com.selmelia.weike.android.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.BaseActivity2;
import com.selmelia.weike.android.activity.BindSubscriptionActivity;
import com.selmelia.weike.android.activity.PCLoginActivity;
import com.selmelia.weike.android.activity.SubscriptionLoginActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.chat.ChatGroupInfoActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.BaseFragmentActivity;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivityUtils {
    public static final String TAG = BaseActivityUtils.class.getSimpleName();

    /**
     * Created during class initialisation with no looper argument, so it binds to the looper of
     * the thread that first loads this class. The group-chat branch posts its outcome here to show
     * toasts and start activities.
     */
    private static final Handler handler = new Handler();

    /**
     * Returns true when there is no usable login and false when a user is logged in. A null user
     * returns true at once without looking at the cache. A user who is present but logged out
     * falls back to the last cached login. If that cached copy is logged in, it is restored before
     * false is returned.
     */
    public static boolean checkLoginedUser(LoginedUser loginedUser) {
        if (loginedUser == null) {
            return true;
        } else if (loginedUser.isLogin()) {
            return false;
        } else {
            // 查看缓存数据
            LoginedUser _loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
            if (_loginedUser == null) {
                LogUtils.debug(TAG, "缓存loginedUser为空");
                return true;
            }

            if (!_loginedUser.isLogin()) {
                LogUtils.debug(TAG, "缓存loginedUser为非登录状态");
                return true;
            } else {
                LogUtils.debug(TAG, "缓存loginedUser为登录状态，恢复缓存数据到内存中");
                // Each base class has its own static setter, so the restored user is set on all
                // three.
                BaseActivity.setLoginedUser(_loginedUser);
                BaseFragmentActivity.setLoginedUser(_loginedUser);
                BaseActivity2.setLoginedUser(_loginedUser);
            }
        }

        return false;
    }

    /**
     * 获取当前用户班级权限
     * 
     * @param user
     * @return 班级名称，逗号分隔
     */
    public static String getAllClassName(LoginedUser user) {
        if (user == null) {
            return "";
        }
        List<Clazz> clazzs = user.getClassList();
        if (Validators.isEmpty(clazzs)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Clazz class2 : clazzs) {
            sb.append(class2.getName()).append(",");
        }
        // Removes the comma left after the last name; the list is non-empty here. For example,
        // classes A and B give "A,B," and then "A,B".
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * 获取当前用户班级权限Id
     * 
     * @param user
     * @return 班级Id，逗号分隔
     */
    public static String getAllClassId(LoginedUser user) {
        if (user == null) {
            return "";
        }
        List<Clazz> clazzs = user.getClassList();
        if (Validators.isEmpty(clazzs)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Clazz class2 : clazzs) {
            sb.append(class2.getId()).append(",");
        }
        // Removes the trailing comma in the same way; ids 3 and 7 give "3,7", then the result is
        // returned.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Turns a comma-separated list into a slash-separated one, so "A,B" becomes "A/B". Null or
     * empty input returns "".
     */
    public static String splitClassName(String className) {
        if (Validators.isEmpty(className)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String names[] = className.split(",");
        for (String name : names) {
            sb.append(name).append("/");
        }

        // Cuts off the slash appended after the last name.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * 扫描返回结果处理
     * 
     * @param context
     * @param loginedUser
     * @param resultString
     * @param fromCircleSearch 是否 来自圈子搜索的扫描
     */
    public static void dealQRScanResult(final Context context, final LoginedUser loginedUser,
            String resultString, final boolean fromCircleSearch, final boolean isParentAdd,
            String childid, boolean fromWebView) {
        // The network check comes first, so an offline scan only shows a toast. This also applies
        // to scans started from a webview.
        if (!ContextUtils.hasNetwork(context)) {
            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            return;
        }
        LogUtils.debug("scan_debug", "扫描结果：" + resultString);
        // An empty scan result is logged above and then ignored without any message.
        if (Validators.isEmpty(resultString)) {
            return;
        }

        addAction(context, loginedUser, Uri.parse(resultString), fromCircleSearch, isParentAdd, childid,
                fromWebView);
    }

    /**
     * fromCircleSearch is used only for circles, and isParentAdd and childid only for classes.
     * fromWebView ends the method before any query parsing.
     */
    private static void addAction(final Context context, final LoginedUser loginedUser, Uri uri,
            boolean fromCircleSearch, final boolean isParentAdd, String childid,
            boolean fromWebView) {
        String qrcodeValue = "";
        final Intent intent = new Intent();

        // 网页发起的扫描，结果广播回网页
        if (fromWebView) {
            intent.setAction(Constants.ACTION_WEBVIEW_SCAN_QRCODE);
            // The whole scanned text goes back under scanValue, not only qrcodeValue.
            intent.putExtra("scanValue", uri.toString());
            context.sendBroadcast(intent);
            return;
        }

        String qrcodeType = "";
        // Uri.getQueryParameter throws on opaque URIs such as "tel:123". The catch leaves the type
        // empty, and the next step gives it the default.
        try {
            qrcodeType = uri.getQueryParameter("qrcodeType");
            qrcodeValue = uri.getQueryParameter("qrcodeValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Validators.isEmpty(qrcodeType)) {
            // A missing type becomes "0" and is then dispatched as whatever QRCodeEnum.valueOfStr
            // maps it to.
            qrcodeType = "0";
        }

        LogUtils.debug("QRCodeEnum:", qrcodeType);

        if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_LOGIN) {
            BaseHttpTask task = new BaseHttpTask(context, false);
            // qrcodeValue is reassigned above, so a final copy is taken for the anonymous
            // callback.
            final String finalQrcodeValue = qrcodeValue;
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    // The data callback below turns the response into this list. A non-empty list
                    // opens the login screen with the list and qrcodeValue; an empty list does
                    // nothing.
                    List<?> subList = (List<?>) results.getObject();
                    if (!Validators.isEmpty(subList)) {
                        intent.setClass(context, SubscriptionLoginActivity.class);
                        intent.putExtra("success", true);
                        intent.putExtra("qrcodeValue", finalQrcodeValue);
                        intent.putExtra("publicList", (Serializable) subList);
                        context.startActivity(intent);
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    // On failure the result object is read as raw JSON text. When the text is
                    // empty, nothing is shown at all.
                    String code = (String) results.getObject();
                    if (!Validators.isEmpty(code)) {
                        if (JSON.parseObject(code).getIntValue("code") == 2) {//公众号未绑定跳转对应的绑定页面
                            intent.setClass(context, SubscriptionLoginActivity.class);
                            intent.putExtra("success", false);
                            context.startActivity(intent);
                        } else {
                            // Any code other than 2 only shows the server message, and only when
                            // there is one.
                            if (!Validators.isEmpty(results.getMessage())) {
                                ToastUtils.displayTextShort(context, results.getMessage());
                            }
                        }
                    }
                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return JsonEntityUtils.getBindSubList(jsonObject);
                }
            });

            // The request is passed in the order ticket, endpoint URL, form fields; the bind
            // branch below uses the same order.
            Params tpParams = new Params(loginedUser.getTicket());
            Params params = new Params(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindJudge.json");
            Map<String, String> map = new HashMap<>();
            map.put("userId", loginedUser.getUserId());
            task.execute(tpParams, params, new Params(map));

        } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_BIND) {
            // publicId comes from the scanned query. It is sent to the server and, on success,
            // passed to the bind screen together with the name and icon from the response.
            final String publicId = uri.getQueryParameter("publicId");
            BaseHttpTask task = new BaseHttpTask(context, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    JSONObject object = (JSONObject) results.getObject();
                    if (object != null) {
                        String name = JsonEntityUtils.getNotNullString(object, "name");//公众号名称
                        String iconUrl = JsonEntityUtils.getNotNullString(object, "icon");//公众号头像
                        intent.setClass(context, BindSubscriptionActivity.class);
                        intent.putExtra("publicId", publicId);
                        intent.putExtra("iconUrl", iconUrl);
                        intent.putExtra("name", name);
                        context.startActivity(intent);
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    if (!Validators.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextShort(context, results.getMessage());
                    }
                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // The raw JSON object is passed through unchanged so that successCallback can
                    // read name and icon from it.
                    return jsonObject;
                }
            });

            Params tpParams = new Params(loginedUser.getTicket());
            Params params = new Params(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/public/2/bindPublicJudge.json");
            Map<String, String> map = new HashMap<>();
            map.put("userId", loginedUser.getUserId());
            map.put("publicId", publicId);
            task.execute(tpParams, params, new Params(map));
        } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.PC_LOGIN) {
            // PC login needs no request; qrcodeValue is null when the query has no such key.
            intent.setClass(context, PCLoginActivity.class);
            intent.putExtra("qrcodeValue", qrcodeValue);
            context.startActivity(intent);
        } else {
            // objectId is read once for all remaining types and is null when the query has no such
            // key.
            final String objectId = uri.getQueryParameter("objectId");
            // CLAZZ, CIRCLE and USER only fill in the intent and break to the shared startActivity
            // below. GROUP_CHAT and default start their targets themselves.
            switch (QRCodeEnum.valueOfStr(qrcodeType)) {
            case CLAZZ:
                // 班级/学校
                intent.setClass(context, MyClassSearchAddTwoActivity.class);
                intent.putExtra("class_id", objectId);
                intent.putExtra("is_qr_scan", true);
                intent.putExtra("is_parent_add", isParentAdd);
                // child_id is added only when a parent adds a child to a class.
                if (isParentAdd) {
                    intent.putExtra("child_id", childid);
                }
                break;
            case CIRCLE:
                // 圈子
                intent.setClass(context, CircleInfoActivity.class);
                intent.putExtra("circleId", objectId);
                intent.putExtra("isFromCircleSearch", fromCircleSearch);
                break;
            case USER:
                // 用户
                intent.setClass(context, UserInfoActivity.class);
                // Only the user id is set; the target screen receives nothing else about the user.
                EtohUser etohUser = new EtohUser();
                etohUser.setUserId(objectId);
                intent.putExtra("userinfo", etohUser);
                break;
            case GROUP_CHAT:
                // 群聊
                final long salt;
                try {
                    // Long.parseLong throws NumberFormatException for null as well, so a missing
                    // or non-numeric salt gives the "unsupported code" toast.
                    salt = Long.parseLong(uri.getQueryParameter("salt"));
                } catch (NumberFormatException e) {
                    ToastUtils.displayTextShort(context, "暂不支持该类型条码");
                    return;
                }

                // getNetTime opens a URL connection, so it is handed to ThreadUtils.schedule, and
                // its result is posted back through handler.
                ThreadUtils.schedule(new Runnable() {

                    @Override
                    public void run() {
                        final long currentTime = getNetTime(context);

                        LogUtils.debug(TAG, "网络时间："
                                + DateUtils.date2String(new Date(currentTime), "yyyy-MM-dd HH:mm:ss.SSS"));
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Zero is what getNetTime returns when the network is unavailable,
                                // the connection fails or the server sends no date.
                                if (currentTime == 0l) {
                                    LogUtils.debug(TAG, "网络时间获取失败");
                                    ToastUtils.displayTextShort(context, "服务器开小差了...");
                                    return;
                                }

                                // salt为二维码有效截止时间
                                if (currentTime <= salt) {
                                    // 跳转到群聊详情
                                    intent.setClass(context, ChatGroupInfoActivity.class);
                                    intent.putExtra("chatGroupId", objectId);
                                    context.startActivity(intent);
                                    return;
                                }

                                // Reached only when server time is later than salt. For example,
                                // salt 1000 and time 1001 ms means expired, while equal values
                                // still open the chat.
                                ToastUtils.displayTextShort(context, "二维码已过期");
                            }
                        });
                    }
                });
                // The check after the switch skips startActivity for this type, because the posted
                // runnable starts the chat itself.
                break;
            default:
                // 以上都不是的情况
                // 直接打开网页
                String token = getUserToken(loginedUser);
                // A token is added only to links whose host matches the configured Etoh URL and
                // only when a token exists. Any other link opens unchanged.
                if (Validators.isEmpty(token) || !isEtohHost(loginedUser, uri)) {
                    CommonWebViewActivity.showWebViewPageByUrl(context, uri.toString());
                    return;
                }
                String url = uri.toString();
                url += (!url.contains("?")) ? "?" : "&";
                url += "token=" + token;
                CommonWebViewActivity.showWebViewPageByUrl(context, url);
                return;
            }

            // GROUP_CHAT starts its screen later from the posted runnable, so it must not be
            // started here as well.
            if (QRCodeEnum.valueOfStr(qrcodeType) != QRCodeEnum.GROUP_CHAT) {
                try {
                    // Any failure to start the prepared screen is reported to the user as an
                    // unsupported code.
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.displayTextShort(context, "暂不支持该类型条码");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 二维码内容规则
     * 
     * @param baseUrl 网站基地址
     * @param objectId 业务类型id
     * @param qrcodeType 类型
     * @param mapType 坐标类型
     * @return 二维码内容
     */
    public static String getQRUrl(String baseUrl, String objectId, String qrcodeType, int mapType) {
        StringBuilder qrinfo = new StringBuilder();
        qrinfo.append(baseUrl + "?objectId=" + objectId + "&qrcodeType=" + qrcodeType
                + "&mapType=" + mapType);

        return qrinfo.toString();
    }

    /**
     * 二维码内容规则
     * 
     * @param baseUrl 网站基地址
     * @param objectId 业务类型id
     * @param qrcodeType 类型
     * @param mapType 坐标类型
     * @param currentTime 作为salt参数
     * @return 带签名key的二维码内容
     */
    public static String getQRUrl(String baseUrl, String objectId, String qrcodeType, int mapType,
            long currentTime) {
        StringBuilder qrinfo = new StringBuilder();
        // salt is the value the group-chat scan branch compares against network time as the code's
        // expiry.
        qrinfo.append(baseUrl + "?objectId=" + objectId + "&qrcodeType=" + qrcodeType
                + "&mapType=" + mapType + "&salt=" + currentTime);

        // 加密数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("objectId", objectId);
        params.put("qrcodeType", qrcodeType);
        params.put("mapType", String.valueOf(mapType));
        params.put("salt", String.valueOf(currentTime));
        // The key is computed by SecurityUtils from the same four values placed in the query.
        String key = SecurityUtils.getHttpParamsSecuryDesKey(params, "REPLACE_WITH_KEY");
        // Line breaks are stripped from the key so that the whole value stays inside one URL.
        key = key.replaceAll("\n", "");
        qrinfo.append("&key=" + key);

        return qrinfo.toString();
    }

    /**
     * 获取用户token
     * 
     * @param loginedUser
     * @return 加密后的用户ID，无用户时为空串
     */
    public static String getUserToken(LoginedUser loginedUser) {
        // The result is "" for a null user or an empty id. It also stays "" if encryption throws,
        // because message keeps its starting value.
        String message = "";
        if (loginedUser == null || Validators.isEmpty(loginedUser.getUserId())) {
            return message;
        }

        String userId = loginedUser.getUserId();
        try {
            // 用户ID加密放入token当中
            message = SecurityUtils.encrypt(userId, "REPLACE_WITH_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    public static boolean isEtohHost(LoginedUser loginedUser, Uri uri) {
        String host = uri.getHost();
        if (host == null || loginedUser.getWebsiteConfig() == null
                || Validators.isEmpty(loginedUser.getWebsiteConfig().getEtohUrl())) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(loginedUser.getWebsiteConfig().getEtohUrl()).getHost());
    }

    public static void gotoActivity(Context context, String activityPath, String value) {
        try {
            // The activity class is loaded by its full name. An unknown name only prints a stack
            // trace and starts nothing.
            Class<?> clz = Class.forName(activityPath);
            Intent intent = new Intent(context, clz);
            intent.putExtra("", value);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装应用
     * 
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        // A null or missing file returns without any message.
        if (file == null || !file.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        FileProvider7.setIntentDataAndType(context, intent,
                "application/vnd.android.package-archive", file, true);
        context.startActivity(intent);
    }

    private static void startInstallPermissionSettingActivity(Context context) {
        // Opens the system screen where the user allows this app to install unknown apps.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static void ClipboardUse(String string, Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older ClipboardManager.setText, which replaces the current clipboard text with
        // plain text.
        cmb.setText(string);
    }

    /**
     * 获取webview的请求头
     */
    public static Map<String, String> getWebViewHeader(LoginedUser user) {
        // wkver and app are always sent. userId is added only when a user is given.
        Map<String, String> urlheader = new HashMap<String, String>();
        urlheader.put("wkver", AppConstants.appVersion);
        urlheader.put("app", AreaPackageConfig.getAreaType());
        if (user != null) {
            urlheader.put("userId", user.getUserId());
        }
        return urlheader;
    }

    /**
     * Uses the application context so that it can be called without an activity. When offline it
     * shows a toast and returns false.
     */
    public static boolean checkNetWork() {
        if (!ContextUtils.hasNetwork(AppApplication.getApplication())) {
            ToastUtils.displayTextShort(AppApplication.getApplication(), "网络不可用，请检查网络设置");
            return false;
        }
        return true;
    }

    /**
     * 手机号码匹配校验
     * 
     * @param phoneNum
     * @return 是否匹配
     */
    public static boolean matchPhone(String phoneNum) {
        // Needs exactly 11 digits: 1, then a digit from 3 to 8, then nine more. "13812345678"
        // matches and "12812345678" does not. phoneNum must not be null.
        Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}");
        Matcher matcher = pattern.matcher(phoneNum);
        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * 获取网络时间
     * 
     * @return 服务器时间，失败时为0
     */
    private static long getNetTime(Context context) {
        // When offline it returns 0 without opening a connection, which callers treat as failure.
        if (!ContextUtils.hasNetwork(context)) {
            return 0;
        }
        URL url = null;
        URLConnection uc = null;
        long time = 0;
        try {
            // 校时服务器地址取自系统属性 weike.clockUrl，没有时用原地址
            url = new URL(System.getProperty("weike.clockUrl", "http://time.app.example"));
            uc = url.openConnection();
            uc.connect();
            // URLConnection.getDate returns the Date header in milliseconds, or 0 when the header
            // is missing, which also counts as failure.
            time = uc.getDate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // uc stays null if creating or opening the URL failed, and instanceof is false for
            // null, so disconnect is skipped then.
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
        }
        return time;
    }
}
