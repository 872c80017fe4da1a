/*
 * Keeps a user's favourites in collect_share, one row per owner and favourite ID, listed newest
 * first and removable one at a time or all together.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.CollectShare;

import java.util.List;

/**
 * 我的收藏(collect_share)：owner_user_id为用户，item_id为收藏ID
 */
public class CollectShareDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "collect_share";
    }

    public void addOneCollectShare(CollectShare collectShare) {
        if (collectShare == null) {
            return;
        }
        JSONObject json = json(collectShare);
        long time = longVal(json, "creationTime");
        // The owner comes from the entity's userId property, and a missing or zero creationTime is
        // replaced by the current time, so the new favourite lists first.
        save(collectShare, str(json, "userId"), str(json, "id"), null, 0, 0,
                time == 0 ? System.currentTimeMillis() : time);
    }

    public List<CollectShare> getAllCollectShareList(String userId) {
        return findList(CollectShare.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    public void removeOneCollectShare(String userId, String id) {
        remove("owner_user_id=? AND item_id=?", args(userId, id));
    }

    public void removeUserCollectShare(String userId) {
        remove("owner_user_id=?", args(userId));
    }
}
