/*
 * Keeps a user's followed public accounts, listed newest first by sort time. A save sets status 1,
 * shown on the home page, and uses the account's updateTime as sort time. Each modify method
 * changes a record field and the matching column together.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.subscription.Subscription;

import java.util.List;

/**
 * 关注的公众号(subscription)：owner_user_id为用户，item_id为公众号ID，status为是否在首页显示(1显示)
 */
public class SubscriptionDaoAdapter extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "subscription";
    }

    public void addOrModifySubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        JSONObject json = json(subscription);
        save(subscription, str(json, "userId"), str(json, "id"), null, 0, 1, longVal(json, "updateTime"));
    }

    public List<Subscription> getSubscriptionList(String userId) {
        return findList(Subscription.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }

    public Subscription getSubscriptionById(String userId, String id) {
        return findOne(Subscription.class, KEY, args(userId, id), null);
    }

    /**
     * 公众号有新消息：更新时间为当前
     */
    public void modifyModifyTime(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        JSONObject json = json(subscription);
        long now = System.currentTimeMillis();
        // The record's updateTime and the sort_time column get the same now, so
        // getSubscriptionList then lists this account first.
        modifyField(KEY, args(str(json, "userId"), str(json, "id")), "updateTime", now);
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("sort_time", now);
        updateColumns(cv, KEY, args(str(json, "userId"), str(json, "id")));
    }

    /**
     * 从首页移除
     */
    public void modifySubInfoToRemoveInIndex(String id, String userId) {
        // isShowInfo in the record and status in the column both drop to 0; getSubscriptionList
        // does not filter on status, so the account still appears there.
        modifyField(KEY, args(userId, id), "isShowInfo", 0);
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("status", 0);
        updateColumns(cv, KEY, args(userId, id));
    }
}
