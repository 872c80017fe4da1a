/*
 * Rewrites the stored JSON of a cached group share when its praise list or comment list changes.
 * Each method looks the share up through the shared GroupShareDaoAdapter and takes its data JSON,
 * or the share object converted to JSON. It replaces one list property with entries built from the
 * given objects and saves the whole string back. Errors are printed and swallowed, so callers get
 * no signal of failure.
 */
package com.selmelia.weike.android.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;

import java.util.List;

public class GroupShareModel {
    /**
     * One adapter from DBManager is fetched when the class loads and shared by both methods.
     */
    private static final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    /**
     * 群分享信息，更新点赞列表
     * 
     * @param id
     * @param userId
     *            用户id
     * @param type
     *            分享类型
     * @param groupPraiseList
     *            点赞列表
     */
    public static void modifySharePraiseList(String id, String userId, int type, List<GroupSharePraise> groupPraiseList) {
        // An empty praise list passes this check and leaves the stored praise list empty.
        if (Validators.isEmpty(id) || Validators.isEmpty(userId) || groupPraiseList == null) {
            return;
        }
        try {
            // The lookup uses the given id, userId and type, but the write below uses the share's
            // own id and owner user id.
            GroupShare share = groupShareDao.getGroupShareId(id, userId, type);
            if (share != null) {
                // A share held without a JSON snapshot in data (sent from here, or stored from the list) is used as stored.
                JSONObject json = Validators.isEmpty(share.getData()) ? (JSONObject) JSONObject.toJSON(share)
                    : JSONObject.parseObject(share.getData());
                JSONArray data = new JSONArray();
                for (GroupSharePraise praise : groupPraiseList) {
                    JSONObject praiseJson = new JSONObject();
                    praiseJson.put("userId", praise.getUserId());
                    praiseJson.put("realName", praise.getRealName());
                    praiseJson.put("sequence", praise.getSequence());
                    praiseJson.put("creationTime", praise.getCreationTime());
                    praiseJson.put("headIconUrl", praise.getHeadIconUrl());
                    praiseJson.put("topId", praise.getTopId());
                    praiseJson.put("groupId", praise.getGroupId());
                    data.add(praiseJson);
                }
                // The praise list is replaced as a whole, not merged, so the argument must be the
                // complete current list.
                json.put("praiseList", data);
                groupShareDao.modifyShareData(share.getId(), share.getOwnerUserId(), type, json.toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 群分享信息，增加评论列表
     * 
     * @param id
     * @param userId
     * @param type
     * @param comList
     */
    public static void addShareCommentList(String id, String userId, int type, List<GroupComment> comList) {
        // Unlike modifySharePraiseList, userId is not checked here and goes to the lookup as
        // given.
        if (Validators.isEmpty(id) || comList == null) {
            return;
        }
        try {
            GroupShare share = groupShareDao.getGroupShareId(id, userId, type);
            if (share != null) {
                // A share held without a JSON snapshot in data (sent from here, or stored from the list) is used as stored.
                JSONObject json = Validators.isEmpty(share.getData()) ? (JSONObject) JSONObject.toJSON(share)
                    : JSONObject.parseObject(share.getData());
                JSONArray data = new JSONArray();
                for (GroupComment comment : comList) {
                    JSONObject commentJson = new JSONObject();
                    // Each comment's topId comes from the share's id, not from the comment.
                    commentJson.put("topId", share.getId());
                    commentJson.put("id", comment.getId());
                    commentJson.put("realName", comment.getRealName());
                    commentJson.put("creationTime", comment.getCreationTime());
                    commentJson.put("timeLength", comment.getTimeLength());
                    commentJson.put("words", comment.getWords());
                    commentJson.put("userId", comment.getUserId());
                    commentJson.put("replyUserId", comment.getReplyUserId());
                    commentJson.put("replyName", comment.getReplyName());
                    commentJson.put("headIconUrl", comment.getHeadIconUrl());
                    commentJson.put("sounds", comment.getSounds());
                    data.add(commentJson);
                }
                // commentList is set to exactly the given comments, replacing any stored ones; an
                // empty list leaves it empty.
                json.put("commentList", data);
                groupShareDao.modifyShareData(share.getId(), share.getOwnerUserId(), type, json.toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
