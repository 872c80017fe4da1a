/*
 * Saves a batch of remark-name entities for one user, each stored under the ID of the person it
 * names.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 用户给其他人设置的备注名(name_remark)，item_id为被备注人userId
 */
public class NameRemarkDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "name_remark";
    }

    public void batchAddRemarkList(String userId, List<?> remarkList) {
        if (remarkList == null) {
            return;
        }
        for (Object remark : remarkList) {
            JSONObject json = json(remark);
            // The target ID is the first non-empty of remarkUserId, targetUserId and userId; a
            // null list saves nothing.
            String targetId = str(json, "remarkUserId");
            if (targetId.length() == 0) {
                targetId = str(json, "targetUserId");
            }
            if (targetId.length() == 0) {
                targetId = str(json, "userId");
            }
            save(remark, userId, targetId, null, 0, 0, System.currentTimeMillis());
        }
    }
}
