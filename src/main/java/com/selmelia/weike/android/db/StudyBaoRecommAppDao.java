/*
 * Stores recommended apps per user and recommendation type, keeping the addFast flag in the status
 * column so a list can be narrowed to apps that are or are not added.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.StudyBaoRecommendApp;

import java.util.List;

/**
 * 学习宝推荐应用(study_bao_recomm_app)：owner_user_id为用户，type为推荐类型，status为是否已加入快捷(addFast)
 */
public class StudyBaoRecommAppDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "study_bao_recomm_app";
    }

    public void addStudyBaoRecommendApp(String userId, Object recommendType, StudyBaoRecommendApp app) {
        JSONObject json = json(app);
        // recommendType is converted through its string form, so it must print as an integer such
        // as 2; otherwise Integer.parseInt throws NumberFormatException.
        save(app, userId, str(json, "objectId"), null, Integer.parseInt(String.valueOf(recommendType)), intVal(json, "addFast"),
                System.currentTimeMillis());
    }

    /**
     * addFast为-1时不限
     */
    public List<StudyBaoRecommendApp> findStudyBaoRecommendAppList(String userId, Object recommendType, int addFast) {
        // Any other addFast value, 0 or 1 for example, is matched against the status column
        // exactly.
        if (addFast == -1) {
            return findList(StudyBaoRecommendApp.class, "owner_user_id=? AND type=?", args(userId, recommendType),
                    "sort_time");
        }
        return findList(StudyBaoRecommendApp.class, "owner_user_id=? AND type=? AND status=?",
                args(userId, recommendType, addFast), "sort_time");
    }
}
