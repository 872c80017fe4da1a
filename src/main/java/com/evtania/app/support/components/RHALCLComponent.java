/*
 * Checks a stored product serial against a licence server each time an "RH_CL" broadcast arrives,
 * and keeps the last result code and its time in the "PRODUCT_SERIAL" shared preferences. install
 * must run first: it creates the Device, loads serial and code from those preferences and
 * registers the receiver. A broadcast then leads to clRHAL, which returns early when shouldSkip
 * finds a recent result with code 9 or 10. Otherwise it posts the serial, the device identity and
 * the last code to the server. The reply code is written back to the preferences, and codes 11 to
 * 14 are only logged.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtania.app.networking.AsyncHttpClient;
import com.evtania.app.networking.JsonHttpResponseHandler;
import com.evtania.app.networking.RequestParams;
import com.evtania.app.support.ReceiverManager;
import com.evtania.app.utils.Device;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RHALCLComponent implements SupportComponent {

    private static RHALCLComponent INSTANCE = null;

    /**
     * Both values are copied from preferences in install and are not refreshed from the server
     * reply, so each request sends the code that was read at install time.
     */
    private String serial;
    private int code;

    // 授权服务器地址由设置给出（系统属性 weike.licenceServerUrl），代码中不写固定地址
    private static final String LICENSE_SERVER_SETTING = "weike.licenceServerUrl";
    private static final String DEBUG_SERVER = "http://192.168.3.28:8080";

    /**
     * When true, requests go to the fixed debug server instead of the configured URL.
     */
    protected boolean DEBUG = false; // 调试模式

    private Device device;

    private final CLBroadcastReceiver receiver = new CLBroadcastReceiver();
    
    /**
     * When false, the receiver ignores broadcasts and no check runs.
     */
    boolean doNotSkip = true;

    public static RHALCLComponent getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RHALCLComponent();
        }
        return INSTANCE;
    }

    private RHALCLComponent() {

    }

    @Override
    public void install(ContextCallback contextCallback) {
        Context context = contextCallback.getContext();
        if (context != null) {
            device = new Device(context);
            SharedPreferences sp = context.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
            serial = sp.getString("value", null);
            code = sp.getInt("code", -1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("RH_CL"); // 通知接收器初始化授权许可
            ReceiverManager.init(context).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void uninstall(ContextCallback contextCallback) {
        if (contextCallback.getContext() != null) {
            try {
                ReceiverManager.init(contextCallback.getContext()).unregisterReceiver(receiver);
                // device is cleared only if unregistering succeeds, because it sits after that
                // call inside the try. Exceptions are printed, not rethrown.
                device = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class CLBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && "RH_CL".equals(intent.getAction())) {
                if (doNotSkip) {
                    clRHAL(context);
                }
            }
        }
    }

    private void clRHAL(final Context ctx) {
        // A missing or blank serial throws a RuntimeException out of the receiver instead of
        // sending a request.
        if (serial == null || serial.trim().equals("")) {
            throw new RuntimeException("invalid serial number: null");
        }

        if (shouldSkip(ctx)) {
            return;
        }

        // The response callback holds the context only weakly while the request is pending.
        final WeakReference<Context> context = new WeakReference<>(ctx);

        final String deviceUUID = device.getUuid();
        final String platform = device.getPlatform();
        // Joins the five device fields with semicolons into one value.
        final String deviceInfo = device.getManufacturer() + ";" + device.getProductName() + ";" +
                device.getModel() + ";" + device.getOSVersion() + ";" + device.getSerialNumber();

        RequestParams params = new RequestParams();
        params.put("serialNumber", serial);
        params.put("deviceUUID", deviceUUID);
        params.put("deviceInfo", deviceInfo);
        params.put("platform", platform);
        params.put("code", code);

        AsyncHttpClient client = new AsyncHttpClient();
        // Passes zero for both retries and timeout, so a single failed attempt goes straight to
        // onFailure.
        client.setMaxRetriesAndTimeout(0, 0);
        String feature = "/oa/v2/verify";

        // The conditional operator binds more loosely than +, so the path is appended only to the
        // configured URL. If the system property is unset, the target is just the path.
        client.post(null, DEBUG ? DEBUG_SERVER : System.getProperty(LICENSE_SERVER_SETTING, "") + feature, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Any other status code stores nothing and leaves the weak reference set.
                        if (200 == statusCode) {

                            Context safeContext = context.get();

                            if (safeContext != null) {
                                try {
                                    // A reply without licenseVerification.code throws here, and
                                    // the exception is swallowed below, so nothing is stored or
                                    // logged.
                                    int resultCode = response.getJSONObject("licenseVerification").getInt("code");

                                    Date time = new Date();
                                    // Stores the new code and the current time in milliseconds
                                    // under "long", which shouldSkip reads later.
                                    safeContext.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE)
                                            .edit().putInt("code", resultCode)
                                            .putLong("long", time.getTime())
                                            .apply();

                                    switch (resultCode) {
                                        case 11:
                                            showAlert(safeContext, "序列号已过期!", true);
                                            break;
                                        case 12:
                                            showAlert(safeContext, "无效的序列号!", true);
                                            break;
                                        case 13:
                                            showAlert(safeContext, "序列号已被锁定!", true);
                                            break;
                                        case 14:
                                            showAlert(safeContext, "无效的序列号!", true);
                                            break;
                                        default:
                                            break;
                                    }

                                }catch (Exception ignored) {
                                }
                            }

                            context.clear();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        context.clear();
                        // On failure the stored code becomes 12, written with the fixedDate value
                        // as its time. Since only 9 and 10 cause a skip, the next broadcast sends
                        // a request again. This path uses the original context, not the weak
                        // reference.
                        ctx.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE)
                                .edit().putInt("code", 12)
                                .putLong("long", fixedDate())
                                .apply();
                    }
                });
    }

    /**
     * 是否跳过此次验证
     */
    private boolean shouldSkip(Context context) {

        if (context == null) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);

        // With no stored code the default of 12 applies, which never causes a skip.
        int code = sp.getInt("code", 12);

        long time = sp.getLong("long", fixedDate());

        Date last = new Date();
        last.setTime(time);

        // For codes 9 and 10, requests are skipped for three days after the stored time. If the
        // result was saved two days ago, now is before saved time plus three days, so true is
        // returned. At three days or later, false lets the request go out.
        if (code == 9 || code == 10) {

            Calendar ca = Calendar.getInstance();
            ca.setTime(last);
            ca.add(Calendar.DATE, 3);

            Date t = new Date();
            if (t.compareTo(ca.getTime()) >= 0) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private long fixedDate() {
        Date now = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(now);
        ca.add(Calendar.DATE, -5); // 5天前
        return 0;
    }

    /**
     * Only writes msg to the error log. The context and ok arguments are not used.
     */
    private void showAlert(Context context, String msg, boolean ok) {
        Log.e("Service Agent", msg);
    }
}
