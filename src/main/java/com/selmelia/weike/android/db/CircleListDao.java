/*
 * Keeps each user's circle list in circle_list, with rows keyed by user and circle, so the same
 * circle can appear under several accounts. Besides the stored MyCircle, three columns drive
 * queries: owner_user_id and item_id form KEY, status holds isSpace to split space circles from
 * others, and sort_time holds the latest share time so lists come back newest first. The update
 * methods rewrite stored properties and, where the share time changes, also move sort_time so the
 * ordering follows.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.MyCircle;

import java.util.List;

/**
 * 我的圈子列表(circle_list)：owner_user_id为用户，item_id为圈子ID，status为isSpace，sort_time为最新分享时间
 */
public class CircleListDao extends EntityStoreDao {

    /**
     * Placeholder order is user then circle; methods that take circleId first still pass
     * args(userId, circleId) to match.
     */
    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "circle_list";
    }

    public void addCircle(MyCircle circle) {
        if (circle == null) {
            return;
        }
        JSONObject json = json(circle);
        // The owner comes from the circle's own owner_id property, not from a caller-supplied
        // user.
        save(circle, str(json, "owner_id"), str(json, "id"), null, 0, intVal(json, "isSpace"),
                longVal(json, "shareTime"));
    }

    public void addBatchCircle(List<MyCircle> circles) {
        if (circles == null) {
            return;
        }
        for (MyCircle circle : circles) {
            addCircle(circle);
        }
    }

    public List<MyCircle> getCircleListByUserId(String userId) {
        return findList(MyCircle.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    /**
     * onlySpace为true时只取空间圈子，否则只取非空间圈子
     */
    public List<MyCircle> getCircleListOnlySpaceOrNotByUserId(String userId, boolean onlySpace) {
        // Any status other than 1 counts as not a space, so isSpace 0 and 2 both land in the
        // second list.
        String where = onlySpace ? "owner_user_id=? AND status=1" : "owner_user_id=? AND status<>1";
        return findList(MyCircle.class, where, args(userId), "sort_time DESC");
    }

    public MyCircle getSingleCircle(String circleId, String userId) {
        return findOne(MyCircle.class, KEY, args(userId, circleId), null);
    }

    public void removeCircleByCircleId(String userId, String circleId) {
        remove(KEY, args(userId, circleId));
    }

    public void removeAllNotSpaceCircle(String userId) {
        remove("owner_user_id=? AND status<>1", args(userId));
    }

    public void removeAllCircle(String userId) {
        remove("owner_user_id=?", args(userId));
    }

    public void deleteBatch(String userId, List<MyCircle> circles) {
        if (circles == null) {
            return;
        }
        for (MyCircle circle : circles) {
            // Only each circle's id property is used; the userId argument scopes the delete.
            removeCircleByCircleId(userId, str(json(circle), "id"));
        }
    }

    public void updateCircle(ContentValues cv, String userId, String circleId) {
        modifyFields(KEY, args(userId, circleId), cv);
        // Copying share_time into sort_time as well means a changed share time also reorders
        // getCircleListByUserId.
        if (cv != null && cv.containsKey("share_time")) {
            ContentValues sort = new ContentValues();
            sort.put("sort_time", cv.getAsLong("share_time"));
            updateColumns(sort, KEY, args(userId, circleId));
        }
    }

    /**
     * 最新分享：时间与摘要
     */
    public void updateCircle(String circleId, String userId, long shareTime, String headMessage) {
        modifyFields(KEY, args(userId, circleId), new String[]{"shareTime", "summary"},
                new Object[]{shareTime, headMessage});
        ContentValues sort = new ContentValues();
        sort.put("sort_time", shareTime);
        // Moving sort_time here puts the circle with the newest share at the top of the user's
        // list.
        updateColumns(sort, KEY, args(userId, circleId));
    }

    public void updateCircle(String name, String headIcon, String circleId, String userId) {
        modifyFields(KEY, args(userId, circleId), new String[]{"name", "headIcon"}, new Object[]{name, headIcon});
    }

    public void updateCircleName(String name, String circleId, String userId) {
        modifyField(KEY, args(userId, circleId), "name", name);
    }

    public void updateAllowSendTopic(String circleId, String userId, int allowSendTopic) {
        modifyField(KEY, args(userId, circleId), "allowSendTopic", allowSendTopic);
    }

    public void updateNameIconAndAllowTopic(String circleId, String name, String headIcon, int allowSendTopic,
                                            String userId) {
        modifyFields(KEY, args(userId, circleId), new String[]{"name", "headIcon", "allowSendTopic"},
                new Object[]{name, headIcon, allowSendTopic});
    }

    public void updateUnReadStatus(String circleId, String userId, int unReadStatus) {
        modifyField(KEY, args(userId, circleId), "unReadStatus", unReadStatus);
    }
}
