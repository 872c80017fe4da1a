/*
 * Saves and reads per-user class-list version entities. Every save uses the same blank item ID, so
 * all of a user's versions share one owner/item pair and are read back by owner alone.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.MyClazzListVersion;

import java.util.List;

/**
 * 班级列表版本(my_clazz_list_version)：owner_user_id为用户
 */
public class MyClazzListVersionDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "my_clazz_list_version";
    }

    public void setClassVersion(String userId, MyClazzListVersion version) {
        save(version, userId, "", null, 0, 0, System.currentTimeMillis());
    }

    public List<MyClazzListVersion> getClassVersionList(String userId) {
        return findList(MyClazzListVersion.class, "owner_user_id=?", args(userId), null);
    }
}
