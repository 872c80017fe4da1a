/*
 * Deletes one share from a group. It posts the group id, share id, share type and ticket to
 * /group/delShare.htm and reports success or the server's message. The share type is fixed per
 * task instance, while the user, group and share come in as positional Params.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DelClassCircleTask extends AbstractTask {

    /**
     * Set once by the constructor. Its getValue() is sent as a string, and a null value throws
     * when the request is built.
     */
    ShareTypeEnum shareType;

    public DelClassCircleTask(Context context, boolean isShowProgressDialog, ShareTypeEnum shareType) {
        super(context, isShowProgressDialog);
        this.shareType = shareType;
    }

    @Override
    protected Results doHttpRequest(Params... params) {

        // Params order: logged-in user, groupId, share id. All three must be present.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        String groupId = (String) params[1].getObject();

        String shareId = (String) params[2].getObject();

        Results results = null;

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("groupId", groupId);
        // The share id is sent under the key "id", alongside the group id.
        paramsMap.put("id", shareId);
        paramsMap.put("shareType", (shareType.getValue() + ""));

        paramsMap.put("ticket", loginedUser.getTicket());

        // No try surrounds this request. Unlike the group tasks that catch Exception, anything
        // thrown by HttpUtils leaves doHttpRequest uncaught.
        String returnStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/delShare.htm", paramsMap,
                loginedUser.getTicket());

        if (StringUtils.isEmpty(returnStr)) {
            results = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", returnStr);
            try {
                JSONObject json = new JSONObject(returnStr);
                if ("1".equals(json.getString("success"))) {
                    // Success carries no data object. Callers only learn that the deletion
                    // succeeded.
                    results = new Results(true, null, null);
                } else {
                    String message = json.getString("message");
                    results = new Results(false, message);
                }
            } catch (JSONException e) {
                // A malformed reply, or a failure reply without "message", gives the server-error
                // result.
                LogUtils.error("error.out", "", e);
                results = new Results(false, "服务器返回错误");
            }
        }

        return results;
    }

}
