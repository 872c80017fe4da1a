/*
 * Stores notices of a category through EntityStoreDao. The notice id is the item, the category id
 * is the ref_id and creationTime is the sort value. Reads and deletes both select by owner and
 * category.
 */
package com.selmelia.weike.android.db.sysandappnotice;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.EntityStoreDao;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryMsgDetail;

import java.util.List;

/**
 * 分类下的通知消息(notice_category_msg_detail)：owner_user_id为用户，ref_id为分类ID
 */
public class NoticeCategoryMsgDetailDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "notice_category_msg_detail";
    }

    public void addNoticeCategoryMsgDetail(NoticeCategoryMsgDetail... details) {
        // A null varargs array is ignored. The elements themselves are not checked for null.
        if (details == null) {
            return;
        }
        for (NoticeCategoryMsgDetail detail : details) {
            JSONObject json = json(detail);
            // Owner, id and category come from the entity's own JSON fields, and both numeric
            // slots are 0.
            save(detail, str(json, "userId"), str(json, "id"), str(json, "noticeCategoryId"), 0, 0,
                    longVal(json, "creationTime"));
        }
    }

    public List<NoticeCategoryMsgDetail> getNoticeCategoryMsgDetails(String userId, String noticeCategoryId) {
        // Newest creationTime first.
        return findList(NoticeCategoryMsgDetail.class, "owner_user_id=? AND ref_id=?", args(userId, noticeCategoryId),
                "sort_time DESC");
    }

    public void deleteByNoticeCategory(String userId, String noticeCategoryId) {
        remove("owner_user_id=? AND ref_id=?", args(userId, noticeCategoryId));
    }
}
