/*
 * Keeps circle topics as JSON rows in circle_share and edits single properties of that JSON in
 * place. The add takes the owner, topic ID, circle ID and creation time from the entity's own
 * properties to fill the index columns. The list query returns one user's topics in a circle,
 * newest first. The modify methods rewrite one property, either in every owner's copy of a topic
 * or only in one user's copy.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.CircleShare;

import java.util.List;

/**
 * 圈子话题(circle_share)：owner_user_id为用户，item_id为话题ID，ref_id为圈子ID
 */
public class CircleShareDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "circle_share";
    }

    public void addCircleShare(CircleShare share) {
        if (share == null) {
            return;
        }
        JSONObject json = json(share);
        // A property missing from the JSON becomes "" or 0, so a share without creationTime sorts
        // last; adding the same topic again for the same owner replaces the earlier row.
        save(share, str(json, "ownerUserId"), str(json, "id"), str(json, "circleId"), 0, 0,
                longVal(json, "creationTime"));
    }

    public List<CircleShare> getCircleListById(String circleId, String userId) {
        return findList(CircleShare.class, "owner_user_id=? AND ref_id=?", args(userId, circleId), "sort_time DESC");
    }

    public void modifyCircleCommentData(String topId, String commentData) {
        modifyField("item_id=?", args(topId), "commentData", commentData);
    }

    public void modifyCirclePraiseNum(String topId, int praiseNum) {
        modifyField("item_id=?", args(topId), "praiseNum", praiseNum);
    }

    public void modifyCircleShare(String topId, int commentNum) {
        modifyField("item_id=?", args(topId), "commentNum", commentNum);
    }

    /**
     * 当前用户是否已点赞
     */
    public void modifyCircleShare(String topId, int praise, String userId) {
        modifyField("owner_user_id=? AND item_id=?", args(userId, topId), "praise", praise);
    }

    public void modifyCircleSignStatus(String topId, int signStatus, String userId) {
        modifyField("owner_user_id=? AND item_id=?", args(userId, topId), "signStatus", signStatus);
    }
}
