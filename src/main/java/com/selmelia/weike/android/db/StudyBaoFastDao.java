/*
 * Reads the same table as StudyBaoFastAddDao and finds one user's shortcut app by the code that
 * was saved as its ref ID.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.StudyBaoFast;

/**
 * 按应用编码查用户的学习宝快捷应用(与StudyBaoFastAddDao同表，ref_id为应用编码)
 */
public class StudyBaoFastDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "study_bao_fast_add";
    }

    public StudyBaoFast findApp(String userId, Object code) {
        return findOne(StudyBaoFast.class, "owner_user_id=? AND ref_id=?", args(userId, code), null);
    }
}
