/*
 * Caches circle details in circle_info with the circle id as item_id and an empty owner, so
 * lookups depend only on the circle id. Each modify method rewrites named properties of the stored
 * CircleInfo in the row whose item_id matches, without the caller supplying the whole object.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.CircleInfo;

/**
 * 圈子详情(circle_info)：item_id为圈子ID
 */
public class CircleInfoDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "circle_info";
    }

    public void addCircleInfo(CircleInfo circleInfo) {
        if (circleInfo == null) {
            return;
        }
        JSONObject json = json(circleInfo);
        // sort_time records when the details were saved.
        save(circleInfo, "", str(json, "id"), null, 0, 0, System.currentTimeMillis());
    }

    public CircleInfo findCircleDetailById(String circleId, String userId) {
        return findOne(CircleInfo.class, "item_id=?", args(circleId), null);
    }

    /**
     * 当前用户是否在圈子中
     */
    public void modifyIn(int in, String circleId, String userId) {
        modifyField("item_id=?", args(circleId), "in", in);
    }

    public void updateMemberNum(int memberNum, String circleId) {
        modifyField("item_id=?", args(circleId), "memberNum", memberNum);
    }

    public void modifyAdmin(String adminId, String adminName, String circleId) {
        // Admin id and name change in one call, so the stored pair stays consistent.
        modifyFields("item_id=?", args(circleId), new String[]{"adminId", "adminName"},
                new Object[]{adminId, adminName});
    }

    public void modifyAuditEnable(int auditEnable, String circleId) {
        modifyField("item_id=?", args(circleId), "auditEnable", auditEnable);
    }

    public void removeDetailById(String circleId) {
        remove("item_id=?", args(circleId));
    }

    public void removeDetailByOwnerId(String userId, String circleId) {
        remove("item_id=?", args(circleId));
    }
}
