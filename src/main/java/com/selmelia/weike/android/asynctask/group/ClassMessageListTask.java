/*
 * Loads class-group messages either from the server, when isNew is "true", or from the local
 * database one page at a time. On the server path, each entry in messageList becomes a
 * GroupMessage marked RECEIVED. Entries already in the caller's allMessageList are dropped, the
 * rest are stored through the adapter, and if any remain modifyShareNotice reports the newest
 * one's time and, on success, marks the group OK locally. On the local path, allMessageList is
 * replaced with the page read from the adapter. Parsing, connection and other errors become failed
 * Results, while errors inside modifyShareNotice are only logged.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.db.GroupMessageDaoAdapter;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMessageListTask extends AbstractTask {

    /**
     * Only the exact string "true" takes the server path. A null value throws and ends in the
     * request-failure result.
     */
    private String isNew;//是否获取最新数据
    private String groupId;
    private int pageNum;//分页
    /**
     * On the server path this list is used only for duplicate checks. On the local path the field
     * is reassigned to the page just read.
     */
    private List<GroupMessage> allMessageList;//所有该班群发送到本地的消息
    /**
     * This list is created once per task and never cleared, so every server message parsed by this
     * instance collects here.
     */
    private List<GroupMessage> shareList = new ArrayList<GroupMessage>();//返回给前端消息
    private GroupMessageDaoAdapter adapter;

    public ClassMessageListTask(Context context, boolean isShowProgressDialog, String groupId, String isNew,
                                int pageNum, List<GroupMessage> allMessageList, GroupMessageDaoAdapter adapter) {
        super(context, isShowProgressDialog);
        this.groupId = groupId;
        this.isNew = isNew;
        this.pageNum = pageNum;
        this.allMessageList = allMessageList;
        this.adapter = adapter;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        Results result = null;
        try {
            if (isNew.equals("true")) {//请求获取最新数据
                paramsMap.put("isNew", "1");
                String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getMessage4Me.htm", paramsMap,
                        loginedUser.getTicket());
                if (StringUtils.isEmpty(ret)) {
                    result = new Results(false, "连接服务器失败");
                } else {
                    LogUtils.debug("debug.out", ret);
                    try {
                        JSONObject obj = new JSONObject(ret);
                        if ("1".equals(obj.getString("success"))) {


                            // A response without messageList throws a JSONException, which the
                            // catch below turns into a data-error result.
                            JSONArray jsonNoticeList = obj.getJSONArray("messageList");
                            for (int i = 0; i < jsonNoticeList.length(); i++) {
                                JSONObject object = jsonNoticeList.getJSONObject(i);
                                GroupMessage message = new GroupMessage();

                                message.setId(JsonUtils.getString(object, "id"));
                                // The groupId comes from the task, not from the server entry.
                                message.setGroupId(groupId);
                                message.setUserId(JsonUtils.getString(object, "userId"));
                                message.setTopWords(JsonUtils.getString(object, "topWords"));
                                message.setTopPics(JsonUtils.getString(object, "topPics"));
                                message.setTopSounds(JsonUtils.getString(object, "topSounds"));

                                message.setTopSounds(JsonUtils.getString(object, "topSounds"));
                                message.setWords(JsonUtils.getString(object, "words"));
                                message.setSounds(JsonUtils.getString(object, "sounds"));
                                message.setShareType(JsonUtils.getInt(object, "shareType"));
                                message.setTopId(JsonUtils.getString(object, "topId"));
                                message.setCreationTime(JsonUtils.getLong(object, "creationTime"));

                                message.setRealName(JsonUtils.getString(object, "realName"));
                                message.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                                message.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                                // Every fetched message starts as RECEIVED. A successful
                                // modifyShareNotice later sets the group's stored status to OK.
                                message.setStatus(MessageStatusEnum.RECEIVED.getValue());
                                // The server's "docs" field is stored as the document id.
                                message.setDocId(JsonUtils.getString(object, "docs"));
                                message.setDocType(JsonUtils.getInt(object, "docType"));
                                message.setDocName(JsonUtils.getString(object, "docName"));
                                message.setTopShareType(JsonUtils.getInt(object, "topShareType"));
                                message.setTitle(JsonUtils.getString(object, "title"));


                                shareList.add(message);
                            }
                            // The result is built before the duplicate filter runs, and it holds
                            // the shareList reference.
                            result = new Results(true, null, shareList);


                            // The iterator's remove avoids a ConcurrentModificationException.
                            // contains relies on GroupMessage.equals to spot messages that are
                            // already known.
                            for (Iterator<GroupMessage> iterator = shareList.iterator(); iterator.hasNext(); ) {
                                if (allMessageList.contains(iterator.next())) {
                                    iterator.remove();
                                }
                            }
                            // Only messages not already in allMessageList are passed to the
                            // database.
                            adapter.addBatchMessage(shareList);
                            //修改本地班群评论点赞状态
                            if (!shareList.isEmpty()) {
                                // The first remaining message's creation time is sent as
                                // latestShareTimeL. The call is skipped when every fetched message
                                // was a duplicate.
                                modifyShareNotice(loginedUser, shareList.get(0).getCreationTime());
                            }

                        } else {
                            result = new Results(false, obj.getString("message"));
                        }
                    } catch (Exception e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        result = new Results(false, "服务器返回数据错误");
                    }
                }
            } else {//否则获取本地数据
                // How pageNum maps to rows is decided by the adapter.
                allMessageList = adapter.getMessageListByGroupId(groupId, pageNum);
                if (allMessageList.isEmpty()) {//本地没有数据
                    // An empty local page is reported as a failure with an empty message, not as
                    // an empty success.
                    result = new Results(false, "");
                } else {
                    result = new Results(true, null, allMessageList);
                }
            }
        } catch (Exception e) {
            result = new Results(false, "请求异常");
        }

        return result;
    }

    /*
     * 修改本地班群评论点赞状态
     * @param loginedUser
     * @param latestShareTimeL
     * */
    private void modifyShareNotice(LoginedUser loginedUser, long latestShareTimeL) {

        // Uses the same groupId, user and ticket as the message fetch. Every outcome is only
        // logged, so this method never changes the caller's Result.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", loginedUser.getUserId());//用户
        paramsMap.put("latestShareTimeL", latestShareTimeL + "");
        paramsMap.put("ticket", loginedUser.getTicket());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/modifyCommentPraiseReaded.htm",
                    paramsMap,
                    loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                LogUtils.debug("ClassMessageListTask", "链接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                    // The status is updated for the whole group only when the server's success
                    // value is "1".
                    adapter.updateStatus(MessageStatusEnum.OK.getValue(), groupId);//成功设置本地群状态
                    // 为已读
                    LogUtils.debug("ClassMessageListTask", obj.getString("message"));
                } else {
                    LogUtils.debug("ClassMessageListTask", "返回数据错误");
                }
            }
        } catch (Exception e) {
            // JSON and HTTP errors are caught and logged here, so they do not reach
            // doHttpRequest's handlers.
            LogUtils.error("error.out", "", e);
            LogUtils.debug("ClassMessageListTask", "服务器返回错误");
        }

    }
}
