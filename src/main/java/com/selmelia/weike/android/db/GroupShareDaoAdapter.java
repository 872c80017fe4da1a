/*
 * Caches class circle shares for each user; a share is identified by its ID, owner and list type
 * together, which is what KEY matches. store is the single write path. It takes the owner from the
 * argument or falls back to the share's ownerUserId field, and it uses the share's groupId, status
 * and creationTime as the ref, status and sort values. Several modifiers change a field inside the
 * stored data and then put the same value into a column with updateColumns, so column lookups and
 * ordering stay in step with the data.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.weike.android.entity.GroupShare;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈分享(group_share)：owner_user_id为用户，item_id为分享ID，ref_id为班级ID，
 * type为列表类型(0已发送/收到，1定时未发送)，status为分享状态，sort_time为创建时间
 */
public class GroupShareDaoAdapter extends EntityStoreDao {

    /**
     * Matches one share row by share ID, owner user and list type, bound in that order.
     */
    private static final String KEY = "item_id=? AND owner_user_id=? AND type=?";

    @Override
    protected String table() {
        return "group_share";
    }

    private void store(GroupShare share, String ownerUserId, int type) {
        JSONObject json = json(share);
        // A null argument means the owner is taken from the share itself.
        String owner = ownerUserId == null ? str(json, "ownerUserId") : ownerUserId;
        save(share, owner, str(json, "id"), str(json, "groupId"), type, intVal(json, "status"),
                longVal(json, "creationTime"));
    }

    public void addShare(GroupShare share) {
        if (share != null) {
            // The list type is read from the share's own type field.
            store(share, null, intVal(json(share), "type"));
        }
    }

    public void addBatchShare(List<GroupShare> shares) {
        if (shares == null) {
            return;
        }
        for (GroupShare share : shares) {
            addShare(share);
        }
    }

    public void addShareDataIfNotExists(GroupShare share, String ownerUserId, int type) {
        if (share == null) {
            return;
        }
        // Inserts only when no row with the same ID, owner and type exists; an existing row is
        // left untouched.
        if (count(KEY, args(str(json(share), "id"), ownerUserId, type)) == 0) {
            store(share, ownerUserId, type);
        }
    }

    /**
     * 以share替换已保存的分享
     */
    public void modifyShareDataBatch(GroupShare share, String ownerUserId, int type) {
        if (share != null) {
            store(share, ownerUserId, type);
        }
    }

    /**
     * 以JSON串替换分享数据
     */
    public void modifyShareData(String id, String ownerUserId, int type, String data) {
        // A null parse result makes this a no-op. Otherwise only the data column is rewritten with
        // the re-serialized share, and the other columns keep their values.
        GroupShare share = parse(data, GroupShare.class);
        if (share == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("data", JSON.toJSONString(share));
        updateColumns(cv, KEY, args(id, ownerUserId, type));
    }

    public GroupShare getGroupShareId(String id, String ownerUserId, int type) {
        return findOne(GroupShare.class, KEY, args(id, ownerUserId, type), null);
    }

    public List<GroupShare> getShareDataByGroupId(String groupId) {
        return findList(GroupShare.class, "ref_id=?", args(groupId), "sort_time DESC");
    }

    /**
     * Each item takes its view type from the share's getShareType, and items come back newest
     * first.
     */
    public List<ClassCircleItem> getClassCircleListByIdAndType(String groupId, String ownerUserId, int type) {
        List<ClassCircleItem> items = new ArrayList<ClassCircleItem>();
        for (GroupShare share : findList(GroupShare.class, "ref_id=? AND owner_user_id=? AND type=?",
                args(groupId, ownerUserId, type), "sort_time DESC")) {
            ClassCircleItem item = new ClassCircleItem(share.getShareType());
            item.setGroupShare(share);
            items.add(item);
        }
        return items;
    }

    public void removeShareByOwnerUserId(String groupId, String ownerUserId, int type) {
        remove("ref_id=? AND owner_user_id=? AND type=?", args(groupId, ownerUserId, type));
    }

    public void removeById(String id, String ownerUserId, int type) {
        remove(KEY, args(id, ownerUserId, type));
    }

    /**
     * 每项为{分享ID, 用户ID, 类型}
     */
    public void removeBatchByIds(List<String[]> ids) {
        if (ids == null) {
            return;
        }
        for (String[] id : ids) {
            // Each array needs at least three entries, in the order share ID, owner, type.
            remove(KEY, args(id[0], id[1], id[2]));
        }
    }

    /**
     * 定时分享立即发送：类型由fromType改为toType
     */
    public void modifyType(String id, String ownerUserId, int fromType, int toType) {
        // The data first gets the new type and a send time of now, and then the type column
        // changes. Both statements find the row by fromType, so the column update has to come
        // second, or the data update would match nothing.
        modifyFields(KEY, args(id, ownerUserId, fromType), new String[]{"type", "sendTime"},
                new Object[]{toType, System.currentTimeMillis()});
        ContentValues cv = new ContentValues();
        cv.put("type", toType);
        updateColumns(cv, KEY, args(id, ownerUserId, fromType));
    }

    public void modifySendTimeBatch(String id, String ownerUserId, int type) {
        modifyField(KEY, args(id, ownerUserId, type), "sendTime", System.currentTimeMillis());
    }

    public void modifyCreationTimeBatch(String id, String ownerUserId, int type) {
        long now = System.currentTimeMillis();
        // creationTime in the data and the sort_time column get the same instant, which moves the
        // share to the top of newest-first lists.
        modifyField(KEY, args(id, ownerUserId, type), "creationTime", now);
        ContentValues cv = new ContentValues();
        cv.put("sort_time", now);
        updateColumns(cv, KEY, args(id, ownerUserId, type));
    }

    public void modifyShareStatusMayBatch(Object status, String id, String ownerUserId, int type) {
        // status may be any object. It is written as-is into the data, and converted to an int for
        // the status column by wrapping it in a JSONObject and reading it back with intVal.
        modifyField(KEY, args(id, ownerUserId, type), "status", status);
        ContentValues cv = new ContentValues();
        JSONObject value = new JSONObject();
        value.put("status", status);
        cv.put("status", intVal(value, "status"));
        updateColumns(cv, KEY, args(id, ownerUserId, type));
    }
}
