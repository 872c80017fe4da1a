/*
 * Stores a user's shortcut apps with the app ID as item ID and the app code as ref ID; the list
 * comes back oldest save first.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.StudyBaoFast;

import java.util.List;

/**
 * 学习宝快捷应用(study_bao_fast_add)：owner_user_id为用户，item_id为应用ID
 */
public class StudyBaoFastAddDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "study_bao_fast_add";
    }

    public void addStudyBaoRecommend(StudyBaoFast fast) {
        if (fast == null) {
            return;
        }
        JSONObject json = json(fast);
        save(fast, str(json, "ownerUserId"), str(json, "appId"), str(json, "code"), 0, 0,
                System.currentTimeMillis());
    }

    public List<StudyBaoFast> findStudyBaoRecommendList(String userId) {
        return findList(StudyBaoFast.class, "owner_user_id=?", args(userId), "sort_time");
    }

    public void removeStudyBaoRecommendByAppId(String appId) {
        // Matches on item ID only, so the app is removed from every user's shortcuts.
        remove("item_id=?", args(appId));
    }
}
