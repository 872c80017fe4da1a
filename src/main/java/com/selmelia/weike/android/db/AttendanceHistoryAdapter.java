/*
 * Stores attendance records through EntityStoreDao in attendance_history, keyed by student and
 * attendance time, and reads or trims them per student.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.Attendance;

/**
 * 学生考勤记录(attendance_history)：owner_user_id为学生ID，sort_time为考勤时间
 */
public class AttendanceHistoryAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "attendance_history";
    }

    public void addHistory(Attendance... attendances) {
        if (attendances == null) {
            return;
        }
        for (Attendance attendance : attendances) {
            JSONObject json = json(attendance);
            // The attendance time serves both as the row's item id, as text, and as its sort time.
            long attTime = longVal(json, "attTime");
            save(attendance, str(json, "userId"), String.valueOf(attTime), null, 0, 0, attTime);
        }
    }

    /**
     * 学生最近一次考勤
     */
    public Attendance getLastHistory(String studentId) {
        return findOne(Attendance.class, "owner_user_id=?", args(studentId), "sort_time DESC");
    }

    /**
     * 删除学生较早的考勤，只留最近一次(首页与下次请求的salt只用它)
     */
    public void deleteHistory(String studentId) {
        // Rows tied at the latest time all survive; times 100, 200 and 300 leave only 300. The
        // student id is passed twice because the subquery has its own placeholder.
        remove("owner_user_id=? AND sort_time<(SELECT MAX(sort_time) FROM attendance_history WHERE owner_user_id=?)",
                args(studentId, studentId));
    }

    public void deleteAllHistory(String studentId) {
        remove("owner_user_id=?", args(studentId));
    }
}
