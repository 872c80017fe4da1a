/*
 * Keeps a user's notice categories through EntityStoreDao, which saves each entity with an owner,
 * an item id, a type and a sort value taken from its JSON form. store reads those fields from the
 * category's JSON. List reads sort by sort_time, newest first. Replacing a super type's categories
 * removes them and then stores the new ones. A single incoming notice reads the stored JSON, so
 * its unread count carries forward and goes up by one.
 */
package com.selmelia.weike.android.db.sysandappnotice;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.EntityStoreDao;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;

import java.util.Date;
import java.util.List;

/**
 * 系统/应用通知的二级分类(notice_category)：owner_user_id为用户，item_id为分类ID，type为上级类型(superType)
 */
public class NoticeCategoryDaoAdapter extends EntityStoreDao {

    /**
     * Owner first, then category id, so args must be passed as userId then categoryId.
     */
    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "notice_category";
    }

    private void store(NoticeCategory category, String userId) {
        JSONObject json = json(category);
        // A null userId falls back to the userId field in the category's own JSON.
        String owner = userId == null ? str(json, "userId") : userId;
        // The type column gets superType, and the sort value is lastMsgTime.
        save(category, owner, str(json, "id"), null, intVal(json, "superType"), 0, longVal(json, "lastMsgTime"));
    }

    public List<NoticeCategory> getNoticeCategories(String userId, int superType) {
        return findList(NoticeCategory.class, "owner_user_id=? AND type=?", args(userId, superType), "sort_time DESC");
    }

    public NoticeCategory getNoticeCategory(String categoryId, String userId) {
        return findOne(NoticeCategory.class, KEY, args(userId, categoryId), null);
    }

    public List<String> getNoticeCategoryIds(String userId, int superType) {
        return findColumn("item_id", "owner_user_id=? AND type=?", args(userId, superType), null);
    }

    /**
     * 以服务器返回的分类替换该上级类型下的分类
     */
    public void updateNitoceCategory(List<NoticeCategory> categories, String userId, int superType) {
        // Removal runs before the null check, so a null list clears the super type and stores
        // nothing.
        remove("owner_user_id=? AND type=?", args(userId, superType));
        if (categories == null) {
            return;
        }
        for (NoticeCategory category : categories) {
            store(category, userId);
        }
    }

    /**
     * 按服务器的最新消息更新已有分类(不存在的加入)
     */
    public void updateNoticeCategoryByRealMsg(List<NoticeCategory> categories, String userId) {
        if (categories == null) {
            return;
        }
        for (NoticeCategory category : categories) {
            store(category, userId);
        }
    }

    /**
     * 收到一条新通知：未读数加一，记下最后一条消息
     */
    public void updateNoticeCategoryAddOne(NoticeCategory category) {
        if (category == null) {
            return;
        }
        JSONObject json = json(category);
        JSONObject stored = null;
        List<String> rows = findColumn("data", KEY, args(str(json, "userId"), str(json, "id")), null);
        if (!rows.isEmpty()) {
            stored = com.alibaba.fastjson.JSON.parseObject(rows.get(0));
        }
        // The stored count wins over the incoming one. With a stored msgUnread of 3 this saves 4.
        // With no stored row and an incoming 0 it saves 1.
        int unread = (stored == null ? intVal(json, "msgUnread") : intVal(stored, "msgUnread")) + 1;
        json.put("msgUnread", unread);
        Object lastMsgTime = json.get("lastMsgTime");
        // When lastMsgTime is missing, the current time becomes the sort value.
        save(json, str(json, "userId"), str(json, "id"), null, intVal(json, "superType"), 0,
                lastMsgTime == null ? new Date().getTime() : longVal(json, "lastMsgTime"));
    }

    /**
     * 分类消息已读：未读数清零
     */
    public void updateNoticeCategoryMsgCount(String categoryId, String userId) {
        modifyField(KEY, args(userId, categoryId), "msgUnread", 0);
    }

    public void updateNoticeCategoryUnread(String categoryId, String userId) {
        // Same where clause, arguments and field value as updateNoticeCategoryMsgCount.
        modifyField(KEY, args(userId, categoryId), "msgUnread", 0);
    }
}
