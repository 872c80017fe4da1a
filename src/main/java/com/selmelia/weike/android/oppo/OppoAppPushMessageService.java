/*
 * Receives OPPO data push messages through the Heytap push SDK service. It lets the base service
 * handle each message first, then logs it for debugging.
 */
package com.selmelia.weike.android.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.selmelia.weike.android.util.LogUtils;

public class OppoAppPushMessageService extends DataMessageCallbackService
{

    private static final String TAG = "OppoAppPushMessageService";

    @Override
    public void processMessage(Context context, DataMessage message)
    {
        super.processMessage(context, message);
        LogUtils.debug(TAG, "processMessage  message："+message);
    }
}
