/*
 * Stand-in for the Alipay mobile secure payer (a billing service, not rebuilt).
 * It takes no payment: every pay() answers the caller's handler with resultStatus 6001 (unpaid, cancelled).
 * Only a test's own call to setResultStatus may make it answer otherwise.
 */
package com.selmelia.weike.android.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    /** 未支付（用户中途取消） */
    public static final String UNPAID = "6001";

    private static volatile String resultStatus = UNPAID;

    /** 仅供测试：设置下一次及以后 pay() 回答的 resultStatus；传 null 恢复为未支付 */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    /**
     * 提交订单：以 msg.what = what、msg.obj = "resultStatus={..};memo={..};result={..}" 回调 handler
     */
    public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
        if (orderInfo == null || callback == null) {
            return false;
        }
        String status = resultStatus;
        String memo = UNPAID.equals(status) ? "用户中途取消" : "";
        String result = "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
        return callback.sendMessage(callback.obtainMessage(what, result));
    }
}
