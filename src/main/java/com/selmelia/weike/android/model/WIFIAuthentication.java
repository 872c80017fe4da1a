/*
 * Signs the logged-in user into a Wi-Fi captive portal in two HTTP steps, gated by a per-area SSID
 * list. checkArea is the entry point: when the cached SSID list is fresh, it matches the current
 * Wi-Fi SSID against it and calls start; otherwise it calls getWebSSIDs, which refreshes the cache
 * and schedules checkArea again. start fetches the configured portal address and pulls a redirect
 * link out of the HTML. authStepTwo reads that link's query, fetches the portal XML and posts the
 * credentials to the login link found there. All SSID state lives in PreferenceModel under
 * "ssid.area:<key>" and "ssid_timestamp".
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ArrayUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsoupUtils;
import com.selmelia.weike.android.util.NetWorkUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class WIFIAuthentication
{
    private static final String TAG = "WIFIAuthentication";

    public static void start(final Context context, final LoginedUser loginedUser)
    {
        // The log directory is only needed when the redirect link cannot be parsed, so the failure
        // response can be saved.
        String logPath = FileUtils.getLogDir(context);
        
        // 外网地址取自系统属性 weike.wifiPortalUrl，没有时取资源字符串 weike_wifi_portal_url
        String portalUrl = System.getProperty("weike.wifiPortalUrl",
                context.getString(R.string.weike_wifi_portal_url));
        // The response is expected to be the access controller's redirect page rather than the
        // real site, so the login link is parsed out of its HTML.
        String response = HttpUtils.HttpGet(portalUrl, null);
        String href = JsoupUtils.getHrefFromHtmlForWIFI(response);
        // An empty link aborts the flow after a toast. The raw response is written to AC.log so
        // the unparsable page can be inspected later.
        if (Validators.isEmpty(href))
        {
            ToastUtils.displayTextLong(context,"连接百度返回地址解析失败");
            
            StringBuilder sb = new StringBuilder();
            sb.append("AC返回报文:").append("\n").append(response);
            File logDirFile = new File(logPath);
            // The directory is created first so that writing the log file does not fail on a fresh
            // install.
            if (!logDirFile.exists())
            {
                logDirFile.mkdirs();
            }
            // The file name is appended with no separator, so the value from getLogDir must
            // already end with one.
            FileUtils.writeLogcat(sb.toString(), logPath + "AC.log", context);
            
            return;
        }
        
        // Runs the second step on the same call path, so start returns only after the whole
        // attempt finishes.
        authStepTwo(context, href, loginedUser);
    }

    /**
     * Second step: user and controller addresses come from the redirect link's query string and
     * are sent, together with the username and password, to the login link from the portal XML. It
     * returns silently on an empty URL, and returns after a toast on an empty or unusable
     * response.
     */
    public static void authStepTwo(final Context context, final String url, final LoginedUser loginedUser)
    {
        if (Validators.isEmpty(url))
        {
            return;
        }
        
        // Query values can be null when the link lacks wlanuserip or wlanacip. A null value is
        // still placed in the POST map below.
        Uri uri = Uri.parse(url);
        String userIP = uri.getQueryParameter("wlanuserip");
        String acIP = uri.getQueryParameter("wlanacip");
        
        String response = HttpUtils.HttpGet(url, "weike_client");
        if (Validators.isEmpty(response))
        {
            ToastUtils.displayTextLong(context,"Portal返回xml为空，请求地址：" + url);
            return;
        }
        
        // The host of the XML link is compared with the request host ignoring case. For example, a
        // request to a host with upper-case letters still matches the same host written in lower
        // case.
        String href = JsoupUtils.getHrefFromXMLForWIFI(response);
        // 账号密码只提交给应答它的 Portal 服务器
        if (Validators.isEmpty(href) || !uri.getHost().equalsIgnoreCase(Uri.parse(href).getHost()))
        {
            ToastUtils.displayTextLong(context,"Portal返回xml解析失败，请求地址:" + url+"\nxml："+response);
            return;
        }
       
        // The parameter names UserName, Password, UserIP and ACIP are the form fields the POST
        // sends.
        Map<String,String> params = new HashMap<String, String>();
        params.put("UserName", loginedUser.getUsername());
        params.put("Password", loginedUser.getPassword());
        params.put("UserIP", userIP);
        params.put("ACIP", acIP);
        
        HttpUtils.HttpPost(context, href, HttpUtils.getParams(params));
    }

    /**
     * 获取所有配置的SSID
     * 
     * @param context
     * @param loginedUser
     */
    public static void getWebSSIDs(final Context context, final LoginedUser loginedUser, final boolean needGoOn)
    {
        // Fetches the SSID configuration with the user's ticket. The data callback turns the JSON
        // into a map, and the success callback caches it.
        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results)
            {
                // Keys are area keys matched later against loginedUser.getMapType(). Values are
                // comma-separated SSID lists.
                Map<Integer, String> datas = (Map<Integer, String>)results.getObject();
                
                PreferenceModel prefs = PreferenceModel.instance(AppApplication.getApplication());
                Iterator<Integer> iterator = datas.keySet().iterator();
                for (int key; iterator.hasNext();)
                {
                    key = iterator.next();
                    String ssids = datas.get(key);
                    // Each area is stored under its own key, so areas missing from this response
                    // keep whatever value was saved before.
                    prefs.putString("ssid.area:" + key, ssids);
                }
                // The timestamp is written after all areas, and checkArea uses it to decide
                // whether the cache is still fresh.
                prefs.putLong("ssid_timestamp", System.currentTimeMillis());
                // Without needGoOn the refresh only updates the cache. With it, the area check
                // runs again on the new data.
                if (needGoOn)
                {
                    // 重新命中区域锁
                    ThreadUtils.schedule(new Runnable() {

                        @Override
                        public void run()
                        {
                            checkArea(context, loginedUser);
                        }
                    });
                }
                
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                return JsonEntityUtils.getConfigSSIDs(jsonObject);
            }
        });

        // The ticket is passed first and the request URL second; BaseHttpTask receives them in
        // this order.
        Params params = new Params(loginedUser.getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/wifi/ssidConfig.json";
        Params ps = new Params(url);
        task.execute(params, ps);
    }

    /**
     * 区域锁校验
     * @param context
     * @param loginedUser
     */
    public static void checkArea(Context context, LoginedUser loginedUser)
    {
        // Freshness is decided by DateUtils.isInOneDay on the saved timestamp. A cache that was
        // never written reads as 0.
        PreferenceModel prefs = PreferenceModel.instance( AppApplication.getApplication());
        long timestamp = prefs.getLong("ssid_timestamp", 0l);
        if (DateUtils.isInOneDay(timestamp, System.currentTimeMillis()))
        {
            // Only the list for the user's map type is checked. An empty or missing list ends the
            // flow without authenticating.
            String ssids = prefs.getString("ssid.area:" + loginedUser.getMapType(), "");
            if (Validators.isEmpty(ssids))
            {
                return;
            }
            // The list is split on bare commas with no trimming. For example, "a,b" gives
            // {"a","b"}, but "a, b" gives {"a"," b"}, and " b" will not match an SSID of "b".
            String[] ssidArray = ssids.split(",");
            HashSet<String> ss = new HashSet<String>(ArrayUtils.toListT(ssidArray));
            if (!ss.contains(NetWorkUtils.getSSID(context)))
            {
                return;
            }
            
            start(context, loginedUser);
        }
        else
        {
            // A stale cache triggers a refresh whose success callback calls checkArea again.
            getWebSSIDs(context, loginedUser, true);
        }
    }
}
