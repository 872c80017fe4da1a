/*
 * Posts a comment or reply on a group share and returns the new comment's id. The text is first
 * checked for forbidden words, and the post is abandoned if that check fails. The request also
 * carries a store type read from NoticeDB, then goes to /group/share.htm with the user's ticket.
 * Parameters arrive as nine positional Objects, and the outcome is a Result<String>.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.asynctask.MAbstractTask;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAddCommentsTask extends MAbstractTask<String> {

    public ClassAddCommentsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {

        // Params order: user, groupId, words, sounds, shareType (an Integer), topId, replyUserId,
        // replyName, soundsTime. A wrong type or a null shareType throws here, before any try
        // block, so the exception escapes the method.
        LoginedUser loginedUser = (LoginedUser) params[0];

        String groupId = (String) params[1];

        String words = (String) params[2];

        String sounds = (String) params[3];

        int shareType = (Integer) params[4];

        String topId = (String) params[5];

        String replyUserId = (String) params[6];

        String replyName = (String) params[7];

        String soundsTime = (String) params[8];

        // Storage type depends on whether upYun storage is enabled
        String storeType;
        // A NoticeDB is opened on every call. The "enable" state stored under "upYun" maps to
        // storeType "1" when true and "0" when false.
        NoticeDB noticeDB = new NoticeDB(context,"upYun");
        if (noticeDB.getNoticeState("enable")) {
            storeType = "1";
        } else {
            storeType = "0";
        }

        // The forbidden-word check always runs first, even when words is empty. A forbidden hit
        // returns a fixed message, and any other failure passes on the checker's own message.
        com.selmelia.weike.android.entity.Results lkResults = ForbiddenWordsHttpUtils.queryForbiddenWords(
                context, loginedUser, words);
        if (!lkResults.isSuccess()) {
            if (lkResults.isForbidden()) {
                return new Result<String>(false, "文字中含有敏感词，不能发送");
            } else {
                return new Result<String>(false, lkResults.getMessage());
            }
        }

        String returnStr = null;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("groupId", groupId);
        // words, sounds, replyUserId and replyName are added only when non-empty. topId and
        // timeLength are always added, even when their values are null.
        if (!Validators.isEmpty(words)) {
            paramsMap.put("words", words);
        }
        if (!Validators.isEmpty(sounds)) {
            paramsMap.put("sounds", sounds);
        }
        paramsMap.put("shareType", shareType+"");
        paramsMap.put("topId", topId);
        if (Validators.isEmpty(replyUserId) == false) {
            paramsMap.put("replyUserId", replyUserId);
        }
        if (Validators.isEmpty(replyName) == false) {
            paramsMap.put("replyName", replyName);
        }

        paramsMap.put("timeLength", soundsTime);

        // The salt is the current time in milliseconds as a decimal string, so it differs on each
        // call.
        paramsMap.put("salt", new Date().getTime() + "");
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("storeType", storeType);

        try {
            // The ticket is sent twice: as a form field and as the third argument to
            // requestURLPost.
            returnStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/share.htm",
                    paramsMap, loginedUser.getTicket());

            if (StringUtils.isEmpty(returnStr)) {
                return new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", returnStr);
                try {
                    JSONObject json = new JSONObject(returnStr);
                    if ("1".equals(json.getString("success"))) {
                        // On success the value is the reply's top-level "id", the id of the new
                        // comment.
                        return new Result<String>(true, JsonUtils.getString(json, "id"));
                    } else {
                        String message = json.getString("message");
                        return new Result<String>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    return new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            return new Result<String>(false, "请求异常");
        }
    }
}
