/*
 * Posts a class-group share, or a group message when the share type is NOTICE, using the logged-in
 * user followed by eight positional strings. The server's "success" value decides whether the
 * returned Result succeeds. Empty responses, bad JSON and other request errors are returned as
 * failed Results.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAddShareTask extends AbstractTask<String> {

    public ClassAddShareTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // The argument order is fixed: user, groupId, words, pics, sounds, shareType, timeLength,
        // storeType, picsTip. These casts run before the try block, so a missing or mistyped
        // argument throws out of this method instead of becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String groupId = (String) params[1];
        String words = (String) params[2];
        String pics = (String) params[3];
        String sounds = (String) params[4];
        String shareType = (String) params[5];
        String timeLength = (String) params[6];
        String storeType = (String) params[7];
        String picsTip = (String) params[8];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("groupId", groupId);
        // Words, pics, sounds and picsTip are omitted when empty. shareType, timeLength and
        // storeType are always put, even when null.
        if (!Validators.isEmpty(words))
            paramsMap.put("words", words);
        if (!Validators.isEmpty(pics))
            paramsMap.put("pics", pics);
        if (!Validators.isEmpty(sounds))
            paramsMap.put("sounds", sounds);
        paramsMap.put("shareType", shareType);
        paramsMap.put("timeLength", timeLength);
        paramsMap.put("storeType", storeType);
        if (!Validators.isEmpty(picsTip))
            paramsMap.put("picsTip", picsTip);
        // The salt is the current time in milliseconds.
        paramsMap.put("salt", "" + new Date().getTime());
        paramsMap.put("ticket", loginedUser.getTicket());

        Result<String> result = null;
        try {
            String ret;
            // The shareType decides which endpoint is used. A null shareType throws here and ends
            // in the generic request-failure result.
            if (shareType.equals(ShareTypeEnum.NOTICE.getValue())) {//公告信息
                ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sendGroupMessage" +
                        ".htm", paramsMap, loginedUser.getTicket());
            } else {
                ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/share.htm", paramsMap,
                        loginedUser.getTicket());
            }
            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Both branches carry the raw success value as the Result's message, not the
                    // server's message field.
                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<String>(true, obj.getString("success"));
                    } else {
                        result = new Result<String>(false, obj.getString("success"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
