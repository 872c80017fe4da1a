/*
 * Fetches a single group share by id and builds a GroupShare from the reply, including its praise
 * and comment lists. The share id is fixed when the task is created, and the logged-in user comes
 * in as the first Params. It posts to /group/getShareContentById.htm and checks "success", then
 * reads the "groupShare" object. Scalar fields are copied through JsonUtils, after which the two
 * arrays are walked into lists. The finished GroupShare travels as the third argument of a
 * successful Results.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassShareDetailTask extends AbstractTask {

    /**
     * Sent to the server as "id". It is final, so each share needs its own task instance.
     */
    private final String topId;

    public ClassShareDetailTask(Context context, boolean isShowProgressDialog, String topId) {
        super(context, isShowProgressDialog);
        this.topId = topId;
    }

    @Override
    protected Results doHttpRequest(Params... params) {

        // Only the first Params entry is read. A null user throws at getTicket below, outside the
        // try, so the exception escapes the method.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Results results = null;

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", topId);
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", loginedUser.getUserId());

        String returnStr = null;
        try {
            returnStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getShareContentById.htm", paramsMap,
                    loginedUser.getTicket());

            // A null or empty reply means the server could not be reached, and no parsing is
            // attempted.
            if (StringUtils.isEmpty(returnStr)) {
                results = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", returnStr);
                try {
                    JSONObject json = new JSONObject(returnStr);
                    // Only the string "1" under "success" counts as success. Otherwise the
                    // server's "message" is returned.
                    if ("1".equals(json.getString("success"))) {
                        GroupShare groupShare = null;
                        // A missing or non-object "groupShare" throws JSONException. The whole
                        // call then yields the data-error result and no partial GroupShare is
                        // returned.
                        JSONObject jsonContent = json.getJSONObject("groupShare");
                        groupShare = new GroupShare();
                        groupShare.setId(JsonUtils.getString(jsonContent, "id"));
                        groupShare.setGroupId(JsonUtils.getString(jsonContent, "groupId"));
                        groupShare.setUserId(JsonUtils.getString(jsonContent, "userId"));
                        groupShare.setWords(JsonUtils.getString(jsonContent, "words"));
                        groupShare.setPics(JsonUtils.getString(jsonContent, "pics"));
                        groupShare.setSounds(JsonUtils.getString(jsonContent, "sounds"));

                        groupShare.setRealName(JsonUtils.getString(jsonContent, "realName"));
                        groupShare.setHeadIconUrl(JsonUtils.getString(jsonContent, "headIconUrl"));
                        groupShare.setCreationTime(JsonUtils.getLong(jsonContent, "creationTime"));
                        groupShare.setShareType(JsonUtils.getInt(jsonContent, "shareType"));
                        groupShare.setTimeLength(JsonUtils.getInt(jsonContent, "timeLength"));
                        groupShare.setPicsTip(JsonUtils.getString(jsonContent, "picsTip"));

                        // Some wire names differ from the setters: "docs" fills docId and "docUrl"
                        // fills docPath.
                        groupShare.setDocId(JsonUtils.getString(jsonContent, "docs"));
                        groupShare.setDocName(JsonUtils.getString(jsonContent, "docName"));
                        groupShare.setDocType(JsonUtils.getInt(jsonContent, "docType"));
                        groupShare.setDocSize(JsonUtils.getString(jsonContent, "docSize"));
                        groupShare.setDocPath(JsonUtils.getString(jsonContent, "docUrl"));
                        groupShare.setIsDeleted(JsonUtils.getInt(jsonContent, "isDeleted"));

                        groupShare.setPublicId(JsonUtils.getString(jsonContent, "publicId"));
                        groupShare.setTitle(JsonUtils.getString(jsonContent, "title"));
                        groupShare.setRemark(JsonUtils.getString(jsonContent, "remark"));
                        groupShare.setLinkUrl(JsonUtils.getString(jsonContent, "linkUrl"));
                        // squarePic is filled from the same "pics" key as pics, so both fields
                        // hold the same value.
                        groupShare.setSquarePic(JsonUtils.getString(jsonContent, "pics"));

                        // "praiseList" is required. If it is absent, getJSONArray throws and the
                        // whole detail fails. An empty array gives an empty list, never null.
                        JSONArray jsonPraiseArray = jsonContent.getJSONArray("praiseList");
                        List<GroupSharePraise> pariseList = new ArrayList<GroupSharePraise>();
                        // Praises keep the server's array order. Each entry must be a JSON object,
                        // or getJSONObject throws.
                        for (int i = 0; i < jsonPraiseArray.length(); i++) {
                            JSONObject jsonPraise = jsonPraiseArray.getJSONObject(i);
                            GroupSharePraise praise = new GroupSharePraise();
                            praise.setUserId(JsonUtils.getString(jsonPraise, "userId"));
                            praise.setRealName(JsonUtils.getString(jsonPraise, "realName"));
                            praise.setHeadIconUrl(JsonUtils.getString(jsonPraise, "headIconUrl"));
                            praise.setSequence(JsonUtils.getInt(jsonPraise, "sequence"));
                            praise.setCreationTime(JsonUtils.getLong(jsonPraise, "creationTime"));
                            praise.setTopId(JsonUtils.getString(jsonPraise, "topId"));
                            // Each praise takes its groupId from the enclosing share object, not
                            // from the praise entry.
                            praise.setGroupId(JsonUtils.getString(jsonContent, "groupId"));
                            pariseList.add(praise);
                        }
                        groupShare.setPraiseList(pariseList);

                        List<GroupComment> groupCommentList = null;
                        // "commentList" is also required, with the same all-or-nothing behaviour
                        // as the praise list. Comments keep the server's order.
                        JSONArray groupCommentListJsonArray = jsonContent.getJSONArray("commentList");
                        groupCommentList = new ArrayList<GroupComment>();
                        for (int i = 0; i < groupCommentListJsonArray.length(); i++) {
                            JSONObject groupComment = groupCommentListJsonArray.getJSONObject(i);
                            GroupComment tempGroupComment = new GroupComment();
                            tempGroupComment.setId(JsonUtils.getString(groupComment, "id"));
                            tempGroupComment.setTopId(JsonUtils.getString(groupComment, "topId"));
                            tempGroupComment.setUserId(JsonUtils.getString(groupComment, "userId"));
                            tempGroupComment.setRealName(JsonUtils.getString(groupComment, "realName"));
                            tempGroupComment.setHeadIconUrl(JsonUtils.getString(groupComment, "headIconUrl"));
                            tempGroupComment.setWords(JsonUtils.getString(groupComment, "words"));
                            tempGroupComment.setSounds(JsonUtils.getString(groupComment, "sounds"));
                            tempGroupComment.setTimeLength(JsonUtils.getInt(groupComment, "timeLength"));
                            tempGroupComment.setReplyUserId(JsonUtils.getString(groupComment, "replyUserId"));
                            tempGroupComment.setReplyName(JsonUtils.getString(groupComment, "replyName"));
                            tempGroupComment.setCreationTime(JsonUtils.getLong(groupComment, "creationTime"));

                            groupCommentList.add(tempGroupComment);
                        }
                        groupShare.setCommentList(groupCommentList);
                        // shareSource is read from the share object after both lists are built.
                        groupShare.setShareSource(JsonUtils.getString(jsonContent, "shareSource"));

                        // The two-argument constructor is used for failures. Only success passes
                        // the third argument, which carries the built GroupShare.
                        results = new Results(true, null, groupShare);
                    } else {
                        String message = json.getString("message");
                        results = new Results(false, message);
                    }
                } catch (JSONException e) {
                    // Parse errors from any step above, including a missing array or a malformed
                    // entry, end up here and give the data-error result.
                    LogUtils.error("error.out", e);
                    results = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            results = new Results(false, "请求异常");
        }

        return results;
    }
}
