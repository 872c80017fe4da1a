/*
 * Caches a user's unit notices, using the notice's page (received, unsent or sent) as the row
 * type. KEY includes type, so the same notice ID can sit on several pages as separate rows.
 * Notices are listed newest first by sort time, which holds the send time or, while that is 0, the
 * creation time.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.SchoolNotice;

import java.util.List;

/**
 * 单位通知(school_notice)：owner_user_id为用户，item_id为通知ID，type为所在页(0收到、1未发送、2已发送)
 */
public class SchoolNoticeDaoAdapter extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=? AND type=?";

    @Override
    protected String table() {
        return "school_notice";
    }

    public boolean addBatchNotice(List<SchoolNotice> notices) {
        if (notices == null) {
            return false;
        }
        for (SchoolNotice notice : notices) {
            JSONObject json = json(notice);
            // The owner falls back from ownerUserId to userId, and the school ID goes in as the
            // ref ID. A send time of 0 means the notice was not sent, so its creation time orders
            // the row instead.
            String owner = str(json, "ownerUserId");
            if (owner.length() == 0) {
                owner = str(json, "userId");
            }
            long time = longVal(json, "sendTime");
            save(notice, owner, str(json, "id"), str(json, "schoolId"), intVal(json, "type"), 0,
                    time == 0 ? longVal(json, "creationTime") : time);
        }
        return true;
    }

    public void deleteNotice(String userId) {
        remove("owner_user_id=?", args(userId));
    }

    /**
     * Filters by user only, so it returns notices of every type, newest first.
     */
    public List<SchoolNotice> getSchoolNoticeBySchoolId(String userId) {
        return findList(SchoolNotice.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    public List<SchoolNotice> getSchoolNotice(String userId, int type) {
        return findList(SchoolNotice.class, "owner_user_id=? AND type=?", args(userId, type), "sort_time DESC");
    }

    public void deleteSchoolNoticeBatch(String userId, List<String> ids, int type) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            deleteSchoolNoticeSingle(userId, id, type);
        }
    }

    public void deleteSchoolNoticeSingle(String userId, String id, int type) {
        remove(KEY, args(userId, id, type));
    }

    /**
     * 未发送的通知发出：类型由fromType改为toType，发送时间为当前
     */
    public void updateNoticeTypeAndSendTime(String userId, String id, int fromType, int toType) {
        long now = System.currentTimeMillis();
        // The record fields must change first, because both calls match on type=fromType; updating
        // the type column first would leave no row for modifyFields to find. The sort_time column
        // gets the same now as sendTime, which puts the notice at the top of its new page.
        modifyFields(KEY, args(userId, id, fromType), new String[]{"type", "sendTime"}, new Object[]{toType, now});
        ContentValues cv = new ContentValues();
        cv.put("type", toType);
        cv.put("sort_time", now);
        updateColumns(cv, KEY, args(userId, id, fromType));
    }

    public void updateShowSendSms(String userId, String id, int showSendSms) {
        modifyField("owner_user_id=? AND item_id=?", args(userId, id), "showSendSms", showSendSms);
    }
}
