/*
 * Caches public-account messages per user. The message type and read flag become the type and
 * status columns, and the create time orders the rows. Unread counts and read marking both work on
 * rows with status=0.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.db.Pagination;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公众号消息(sub_msg_detail)：owner_user_id为用户，ref_id为公众号ID，type为消息类型，status为已读(1)
 */
public class SubMsgDetailDaoAdapter extends EntityStoreDao {

    private static final int DEFAULT_PAGE_SIZE = 5;

    @Override
    protected String table() {
        return "sub_msg_detail";
    }

    public void addDetails(SubMsgDetail detail) {
        if (detail == null) {
            return;
        }
        JSONObject json = json(detail);
        save(detail, str(json, "userId"), str(json, "id"), str(json, "publicId"), intVal(json, "msgType"),
                intVal(json, "readed"), longVal(json, "createTime"));
    }

    /**
     * 按页取消息(新的在前)
     */
    public List<SubMsgDetail> getSubMsgDetails(String publicId, String userId, Pagination page) {
        JSONObject json = json(page);
        int pageIndex = Math.max(intVal(json, "pageIndex"), 0);
        // A page index below 0 becomes 0 and a size of 0 or less becomes 5; the LIMIT/OFFSET
        // clause follows sort_time DESC in the order text, so index 2 with size 5 gives LIMIT 5
        // OFFSET 10.
        int pageSize = intVal(json, "pageSize") > 0 ? intVal(json, "pageSize") : DEFAULT_PAGE_SIZE;
        return findList(SubMsgDetail.class, "ref_id=? AND owner_user_id=?", args(publicId, userId),
                "sort_time DESC LIMIT " + pageSize + " OFFSET " + (pageIndex * pageSize));
    }

    public List<SubMsgDetail> getImageMsg(String publicId, String userId, int msgType) {
        return findList(SubMsgDetail.class, "ref_id=? AND owner_user_id=? AND type=?", args(publicId, userId, msgType),
                "sort_time DESC");
    }

    /**
     * 各公众号的未读消息数
     */
    public Map<String, Integer> getAllUnReadNum(String userId) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Counts unread rows per ref ID, so three unread messages from one account give it the
        // value 3; accounts with none are absent from the map.
        for (String publicId : findColumn("ref_id", "owner_user_id=? AND status=0", args(userId), null)) {
            Integer num = map.get(publicId);
            map.put(publicId, num == null ? 1 : num + 1);
        }
        return map;
    }

    public void modifyMsgReaded(String publicId, String userId) {
        // The record field must change first: this call picks unread rows by status=0, and the
        // column update after it sets status to 1 on every row of the account.
        modifyField("ref_id=? AND owner_user_id=? AND status=0", args(publicId, userId), "readed", 1);
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        updateColumns(cv, "ref_id=? AND owner_user_id=?", args(publicId, userId));
    }

    public void removeSubMsgsByPublicIdAndUserId(String publicId, String userId) {
        remove("ref_id=? AND owner_user_id=?", args(publicId, userId));
    }
}
