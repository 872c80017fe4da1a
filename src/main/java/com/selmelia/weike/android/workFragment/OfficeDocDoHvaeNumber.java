/*
 * Fetches the pending-item counts for the user's office-document lists and writes one of them into
 * a tab label. getDocNum sends the user's ticket, the OA API address and the user id through a
 * BaseHttpTask. The data callback converts the JSON reply with JsonEntityUtils.getOfficeHaveDoNum.
 * The success callback then reads the count under the key that getNumKey picks for the requested
 * type and sets the label text. A failed request leaves the label as it was.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公文待处理数量：取remoteOfficedocHaveDoNumber，把对应列表的待处理数显示在“待处理”标签上
 */
public class OfficeDocDoHvaeNumber {

    /** 收文督办 */
    public static final int TYPE_SUPERVISE = 1;
    /** 收文阅办 */
    public static final int TYPE_READ = 2;
    /** 收文签收 */
    public static final int TYPE_SIGN = 3;
    /** 发文 */
    public static final int TYPE_SEND = 4;
    /** 收文传阅 */
    public static final int TYPE_CIRCULATION = 5;
    /** 收文转发 */
    public static final int TYPE_FORWARD = 6;

    /**
     * 应答中各列表待处理数的字段
     */
    public static String getNumKey(int type) {
        // Each type constant 1 to 6 maps to one field of the reply; any other value falls to the
        // default branch and returns an empty string.
        switch (type) {
            case TYPE_SUPERVISE:
                return "receiveSuperviseHandle";
            case TYPE_READ:
                return "receiveUnSuperviseHandle";
            case TYPE_SIGN:
                return "receiveSign";
            case TYPE_SEND:
                return "sendHandle";
            case TYPE_CIRCULATION:
                return "receiveReadSign";
            case TYPE_FORWARD:
                return "receiveForward";
            default:
                return "";
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void getDocNum(Context context, LoginedUser loginedUser, final TextView textView, final int type) {
        // With no user or no label there is nothing to send or update, so no request is made.
        if (loginedUser == null || textView == null) {
            return;
        }
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The converted result is cast to a Map; a null result leaves the count at zero.
                Map map = (Map) results.getObject();
                int num = 0;
                Object value = map == null ? null : map.get(getNumKey(type));
                // The count may arrive as a number or as text. Integer 3 gives 3, the string "5"
                // gives 5, and "abc" falls back to 0.
                if (value instanceof Number) {
                    num = ((Number) value).intValue();
                } else if (value != null) {
                    try {
                        num = Integer.parseInt(value.toString());
                    } catch (NumberFormatException e) {
                        num = 0;
                    }
                }
                // Only a positive count is shown. A count of 4 gives 待处理(4), while 0 or less gives
                // the bare 待处理.
                if (num > 0) {
                    textView.setText("待处理(" + num + ")");
                } else {
                    textView.setText("待处理");
                }
            }
        });
        // An empty fail callback means errors change nothing on screen.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject object) throws JSONException {
                return JsonEntityUtils.getOfficeHaveDoNum(object);
            }
        });
        // The task receives three Params in this order: the user's ticket, the full endpoint URL,
        // and a body map holding only userId.
        Params p = new Params(loginedUser.getTicket());
        Params params = new Params(loginedUser.getOaApiDomain() + "/remote/openapi/office/remoteOfficedocHaveDoNumber");
        Map secondMap = new HashMap();
        secondMap.put("userId", loginedUser.getSyncUserId());
        baseHttpTask.execute(p, params, new Params(secondMap));
    }
}
