package com.selmelia.weike.android.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.selmelia.weike.android.util.LogUtils;

/**
 * Handles compatible-mode OPPO data messages. It passes the application context, not the service
 * context, to the base handler and then logs the message.
 */
public class OppoPushMessageService extends CompatibleDataMessageCallbackService
{

    private static final String TAG = "OppoPushMessageService";

    @Override
    public void processMessage(Context context, DataMessage message)
    {
        super.processMessage(context.getApplicationContext(), message);

        message.getContent();
        LogUtils.debug(TAG, "processMessage  message："+message);
    }
}
