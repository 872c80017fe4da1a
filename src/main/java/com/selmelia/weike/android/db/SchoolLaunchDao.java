/*
 * Stores school launch-screen entities with the schoolId as item ID and the version as sort time.
 * Lookups accept either that raw ID or its MD5 form, so a row stored under either key is found.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.SchoolLaunch;
import com.selmelia.weike.android.util.SecurityUtils;

/**
 * 学校启动图(school_launch)：item_id为学校ID串的MD5，sort_time存版本号
 */
public class SchoolLaunchDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "school_launch";
    }

    public void addLaunch(SchoolLaunch schoolLaunch) {
        if (schoolLaunch == null) {
            return;
        }
        JSONObject json = json(schoolLaunch);
        save(schoolLaunch, "", str(json, "schoolId"), null, 0, 0, longVal(json, "version"));
    }

    /**
     * Tries the raw ID first, then its MD5, and skips the second lookup for a null or empty ID.
     */
    private SchoolLaunch find(String schoolId) {
        SchoolLaunch launch = findOne(SchoolLaunch.class, "item_id=?", args(schoolId), null);
        if (launch == null && schoolId != null && schoolId.length() > 0) {
            launch = findOne(SchoolLaunch.class, "item_id=?", args(encode(schoolId)), null);
        }
        return launch;
    }

    private static String encode(String schoolId) {
        try {
            return SecurityUtils.encodeByMD5(schoolId);
        } catch (Exception e) {
            // If MD5 encoding throws, the raw ID is used, so both OR branches in the callers then
            // match the same value.
            return schoolId;
        }
    }

    public String findUrl(String schoolId) {
        SchoolLaunch launch = find(schoolId);
        return launch == null ? null : launch.getLaunchUrl();
    }

    public long findVersion(String schoolId) {
        // The version lives in the sort_time column. The first matching row's value is parsed, and
        // no row or a null value gives 0.
        java.util.List<String> versions = findColumn("sort_time", "item_id=? OR item_id=?", args(schoolId, encode(schoolId)), null);
        if (versions.isEmpty() || versions.get(0) == null) {
            return 0L;
        }
        return Long.parseLong(versions.get(0));
    }

    public void updateVersion(String schoolId, long version) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("sort_time", version);
        // Keeps the sort_time column and the record's version field in step, on rows stored under
        // either form of the ID.
        updateColumns(cv, "item_id=? OR item_id=?", args(schoolId, encode(schoolId)));
        modifyField("item_id=? OR item_id=?", args(schoolId, encode(schoolId)), "version", version);
    }
}
