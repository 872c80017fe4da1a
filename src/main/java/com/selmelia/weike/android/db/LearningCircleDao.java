/*
 * Stores learning circle shares per owning user, keyed by share ID, and returns them newest first.
 * The field modifiers match on item_id alone, so they change the share with that ID under every
 * owner that stored it.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.learning.LearningCircle;

import java.util.List;

/**
 * 学习圈(learning_circle)：owner_user_id为用户，item_id为分享ID
 */
public class LearningCircleDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "learning_circle";
    }

    public void addLearningCircle(LearningCircle learningCircle) {
        if (learningCircle == null) {
            return;
        }
        JSONObject json = json(learningCircle);
        String owner = str(json, "ownerUserId");
        // The owner falls back to userId when ownerUserId is empty.
        if (owner.length() == 0) {
            owner = str(json, "userId");
        }
        long time = longVal(json, "creationTime");
        save(learningCircle, owner, str(json, "id"), null, 0, intVal(json, "status"),
                time == 0 ? System.currentTimeMillis() : time);
    }

    public List<LearningCircle> findLearningCircleList(String userId) {
        return findList(LearningCircle.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    public void modifyLearningPics(String pics, String id) {
        modifyField("item_id=?", args(id), "pics", pics);
    }

    public void modifyLearningCircleStatus(Object status, String id) {
        // status is written into the data as given, with no conversion.
        modifyField("item_id=?", args(id), "status", status);
    }

    public void modifyLearningCircleCommentData(String id, String commentData) {
        modifyField("item_id=?", args(id), "commentData", commentData);
    }
}
