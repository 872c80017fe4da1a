/*
 * Fetches the newest messages of one group for the logged-in user, stores them in the local
 * message table, and then reports them as read to the server. doHttpRequest posts the message
 * query and turns each JSON entry into a GroupMessage marked RECEIVED. It saves the batch through
 * DBManager and, when the list is not empty, calls modifyShareNotice with the first entry's
 * creation time. modifyShareNotice posts that time back and, on success, switches this group's
 * stored messages for the user to OK status. The result carries the parsed list; a failure in the
 * second request is only logged and does not change it.
 */
package com.selmelia.weike.android.asynctask.clazzcircle;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassMessageListTask extends AbstractTask<List<GroupMessage>>{
    
    /**
     * Always attaches a NewProgressDialog, unlike the share-list task, which takes a flag for it.
     */
    public GetClassMessageListTask(Context context) {
        super(context);
        this.setProgressDialog(new NewProgressDialog(context));
    }
    
    @Override
    protected Result<List<GroupMessage>> doHttpRequest(Object... params) {
        // Expects params as (LoginedUser, group id String, page size Integer). These casts run
        // outside the try, so a wrong type, a short array or a null page size (unboxing) throws
        // instead of returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String groupId = (String) params[1];
        int pageSize = (Integer) params[2];
        String pageSizeStr = String.valueOf(pageSize);
        
        Result<List<GroupMessage>> result = null;
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("pageSize", pageSizeStr);
        // The page size is sent twice, also as noticeCount; for example, 20 gives pageSize=20 and
        // noticeCount=20, together with isNew=1.
        paramsMap.put("isNew", "1");
        paramsMap.put("noticeCount", pageSizeStr);
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getMessage4Me.htm", paramsMap, loginedUser.getTicket());
            if (!Validators.isEmpty(retStr)) {
                // Clears the cached unread counter for this group, keyed as "noread_num" plus the
                // group id. This runs for any non-empty response, before the success flag is read.
                CacheUtils.setHomePageCache("noread_num" + groupId, 0);
                
                JSONObject obj = new JSONObject(retStr);
                // getString throws JSONException when "success" is missing, and that lands in the
                // outer catch as the generic failure.
                String isSuccess = obj.getString("success");
                if ("1".equals(isSuccess)) {
                    List<GroupMessage> shareList = new ArrayList<GroupMessage>();
                    JSONArray jsonNoticeList = obj.getJSONArray("messageList");
                    for (int i = 0; i < jsonNoticeList.length(); i++) {
                        JSONObject object = jsonNoticeList.getJSONObject(i);
                        GroupMessage message = new GroupMessage();
                        message.setId(JsonUtils.getString(object, "id"));
                        // The group id comes from the request, not from the JSON entry, so every
                        // stored message is tied to the queried group.
                        message.setGroupId(groupId);
                        message.setUserId(JsonUtils.getString(object, "userId"));
                        message.setTopWords(JsonUtils.getString(object, "topWords"));
                        message.setTopPics(JsonUtils.getString(object, "topPics"));
                        message.setTopSounds(JsonUtils.getString(object, "topSounds"));
                        message.setWords(JsonUtils.getString(object, "words"));
                        message.setSounds(JsonUtils.getString(object, "sounds"));
                        message.setShareType(JsonUtils.getInt(object, "shareType"));
                        message.setTopId(JsonUtils.getString(object, "topId"));
                        message.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                        message.setRealName(JsonUtils.getString(object, "realName"));
                        message.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                        message.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                        // Status is fixed to RECEIVED here; modifyShareNotice may later raise it
                        // to OK in the database.
                        message.setStatus(MessageStatusEnum.RECEIVED.getValue());
                        message.setDocId(JsonUtils.getString(object, "docs"));
                        message.setDocType(JsonUtils.getInt(object, "docType"));
                        message.setDocName(JsonUtils.getString(object, "docName"));
                        message.setTopShareType(JsonUtils.getInt(object, "topShareType"));
                        // The owner is the logged-in user, which is the key that
                        // updateStatusByOwerUserId filters on.
                        message.setOwerUserId(loginedUser.getUserId());
                        message.setTitle(JsonUtils.getString(object, "title"));
                        shareList.add(message);
                    }

                    // The batch is saved even when the list is empty. A database error thrown here
                    // turns the whole call into the generic failure.
                    DBManager.getGroupMessageDaoAdapter().addBatchMessage(shareList);
                    
                    if(!Validators.isEmpty(shareList)) {
                        // This runs synchronously before the result is built, so the task finishes
                        // only after the read-marking request returns or fails.
                        modifyShareNotice(loginedUser, shareList.get(0).getCreationTime(), groupId);
                    }
                    
                    result = new Result<List<GroupMessage>>(true, "成功", shareList);
                }else {
                    // On a failure flag, the server's own message is passed through.
                    result = new Result<List<GroupMessage>>(false, obj.getString("message"));
                }
            }else {
                result = new Result<List<GroupMessage>>(false, "连接服务器失败");
            }
        }catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Result<List<GroupMessage>>(false, "请求异常");
        }
        return result;
    }
    
    /**
     * Sends the given time as latestShareTimeL. Only when the server answers success "1" does it
     * update this group's local rows owned by the user to OK; every other outcome, including
     * exceptions, is logged and swallowed.
     */
    private void modifyShareNotice(LoginedUser loginedUser, long latestShareTime, String groupId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("latestShareTimeL", String.valueOf(latestShareTime));
        paramsMap.put("ticket", loginedUser.getTicket());
        
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/modifyCommentPraiseReaded.htm", paramsMap, loginedUser.getTicket());
            if(!Validators.isEmpty(ret)) {
                JSONObject obj = new JSONObject(ret);
                String isSuccess = obj.getString("success");
                if ("1".equals(isSuccess)) {
                    //将状态改成已读
                    
                    //userId: 可查看改消息的用户
                    DBManager.getGroupMessageDaoAdapter().updateStatusByOwerUserId(MessageStatusEnum.OK.getValue(), groupId, loginedUser.getUserId());
                }else {
                    LogUtils.debug("debug.out", obj.getString("message"));
                }
            }else {
                LogUtils.debug("debug.out", "连接服务器失败");
            }
        }catch (Exception e) {
            LogUtils.error("error.out", e.getMessage(), e);
        }
    }
}
