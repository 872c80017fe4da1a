// Stand-in for the QQ Connect SDK com.tencent.tauth.Tencent (not served): shareToQQ/shareToQzone
// record the share request (getShareRequests) and answer the listener, when one is given, on the
// main thread as the SDK does after a share: onComplete with {"ret":0}, or onError when the bundle
// has no targetUrl. Nothing goes to QQ; onActivityResult has no pending share to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    private static final String TAG = "Tencent";
    private static final List<Bundle> SHARE_REQUESTS = Collections.synchronizedList(new ArrayList<Bundle>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** 已发出的分享请求，"share_to"为"qq"或"qzone" */
    public static List<Bundle> getShareRequests() {
        return new ArrayList<Bundle>(SHARE_REQUESTS);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        final boolean valid = params != null && params.getString("targetUrl") != null;
        if (valid) {
            Bundle request = new Bundle(params);
            request.putString("share_to", target);
            SHARE_REQUESTS.add(request);
            Log.d(TAG, "share to " + target + ", appId=" + appId + ", url=" + params.getString("targetUrl"));
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(-6, "传入参数有误!", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    // 不会发生
                }
                listener.onComplete(response);
            }
        });
    }
}
