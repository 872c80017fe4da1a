// Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served): the API it makes records each
// share request that passes the SDK's argument check (getSentReqs) and answers as the SDK does
// (true when accepted, false for invalid arguments); nothing goes to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";
    private static final List<SendMessageToWX.Req> SENT_REQS = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(appId);
    }

    /** 已发出的分享请求 */
    public static List<SendMessageToWX.Req> getSentReqs() {
        return new ArrayList<SendMessageToWX.Req>(SENT_REQS);
    }

    private static class WXApi implements IWXAPI {
        private String appId;

        WXApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (req == null || !req.checkArgs()) {
                Log.w(TAG, "sendReq: invalid arguments");
                return false;
            }
            SENT_REQS.add(req);
            Log.d(TAG, "sendReq appId=" + appId + ", scene=" + req.scene + ", url=" + req.message.mediaObject.webpageUrl);
            return true;
        }
    }
}
