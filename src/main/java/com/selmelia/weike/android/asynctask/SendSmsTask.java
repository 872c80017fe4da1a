/*
 * A task built with the single-argument AbstractTask constructor; its doHttpRequest ignores the
 * params and returns null without making any request.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;

public class SendSmsTask extends AbstractTask {
    
    public SendSmsTask(Context context) {
        super(context);
    }
    
    @Override
    protected Results doHttpRequest(Params... params) {
        return null;
    }
    
}
