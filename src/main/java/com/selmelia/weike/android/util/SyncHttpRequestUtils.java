/*
 * Loads a school's department tree into the local contact database, blocking the calling thread.
 * loadSchoolData walks departments breadth-first. Each department's list is posted for, its people
 * and sub-departments are stored under it, and the sub-department ids are queued for later rounds.
 * A visited set and a cap bound the walk. An empty response aborts with IOException, while other
 * bad replies only skip that department.
 */
package com.selmelia.weike.android.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.ContactSchoolMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.ContactSchoolMember;
import com.selmelia.weike.android.entity.LoginedUser;

/**
 * 同步(在调用线程中)请求数据并存到本地
 */
public class SyncHttpRequestUtils {

    private static final String TAG = SyncHttpRequestUtils.class.getSimpleName();

    /** 最多请求的部门数，防止循环 */
    private static final int MAX_DEPTS = 200;

    /**
     * 从 deptId 开始逐层请求 /user/deptList.htm，把人员(type 0)和部门(type 1)存入学校通讯录
     */
    public static void loadSchoolData(Context context, LoginedUser loginedUser, String schoolId, String deptId)
            throws IOException {
        // The DAO is fetched once; rows written before a failure stay in the database.
        ContactSchoolMemberDao dao = DBManager.getContactSchoolMemberDaoAdapter();
        LinkedList<String> queue = new LinkedList<String>();
        Set<String> visited = new HashSet<String>();
        // A null starting id is sent as the empty string.
        queue.add(deptId == null ? "" : deptId);
        // The cap counts distinct departments already taken, so at most 200 requests are made;
        // departments still queued when it is reached are never fetched.
        while (!queue.isEmpty() && visited.size() < MAX_DEPTS) {
            String currentDept = queue.poll();
            // add returns false for a repeat, so an id queued twice, such as B listed under both
            // the root and A, is fetched once.
            if (!visited.add(currentDept)) {
                continue;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("deptId", currentDept);
            params.put("schoolId", schoolId);
            params.put("userId", loginedUser.getUserId());
            params.put("ticket", loginedUser.getTicket());
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/deptList.htm",
                    params, loginedUser.getTicket());
            // An empty reply ends the whole load with IOException instead of skipping one
            // department.
            if (ret == null || ret.length() == 0) {
                throw new IOException("获取部门数据失败：" + currentDept);
            }
            JSONObject json;
            try {
                json = JSON.parseObject(ret);
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
                continue;
            }
            if (json == null || json.getIntValue("success") != 1) {
                continue;
            }
            JSONArray users = json.getJSONArray("users");
            for (int i = 0; users != null && i < users.size(); i++) {
                JSONObject u = users.getJSONObject(i);
                ContactSchoolMember member = new ContactSchoolMember();
                member.setItemId(u.getString("id"));
                member.setItemName(u.getString("realName"));
                member.setHeadUrl(u.getString("avatarurl"));
                member.setShowName(u.getString("realName"));
                // People are stored with type "0" and departments with type "1", both under
                // currentDept as parent and keyed by their item id.
                dao.addSchoolMember(loginedUser.getUserId(), schoolId, currentDept, "0", member, member.getItemId());
            }
            JSONArray depts = json.getJSONArray("depts");
            for (int i = 0; depts != null && i < depts.size(); i++) {
                JSONObject d = depts.getJSONObject(i);
                ContactSchoolMember dept = new ContactSchoolMember();
                dept.setItemId(d.getString("id"));
                dept.setItemName(d.getString("name"));
                dept.setShowName(d.getString("name"));
                dao.addSchoolMember(loginedUser.getUserId(), schoolId, currentDept, "1", dept, dept.getItemId());
                // Departments without an id are stored but never expanded.
                if (d.getString("id") != null) {
                    queue.add(d.getString("id"));
                }
            }
        }
    }
}
