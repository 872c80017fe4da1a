/*
 * Caches the classes a user belongs to in clazz, keyed by owner and class ID, and returns them in
 * the order they were saved.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.Clazz;

import java.util.List;

/**
 * 用户所在班级(clazz)
 */
public class ClazzDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "clazz";
    }

    public void addOrModifyClazz(String userId, Clazz... clazzs) {
        if (clazzs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < clazzs.length; i++) {
            Clazz clazz = clazzs[i];
            if (clazz == null) {
                continue;
            }
            // 保持服务器返回的顺序
            save(clazz, userId, clazz.getId(), null, 0, 0, now - i);
        }
    }

    public void deleteAllClazz(String userId) {
        remove("owner_user_id=?", args(userId));
    }

    public Clazz getClazzInfo(String userId, String clazzId) {
        return findOne(Clazz.class, "owner_user_id=? AND item_id=?", args(userId, clazzId), null);
    }

    public List<Clazz> getClazzList(String userId) {
        return findList(Clazz.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    public void updateClazzIcon(String clazzId, String iconUrl) {
        // No owner filter, so the icon changes in every user's copy of that class.
        modifyField("item_id=?", args(clazzId), "clazzIconUrl", iconUrl);
    }
}
