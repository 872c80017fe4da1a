/*
 * Stores, for each owning user, which groups have been added, in table appstore_group_isadded, and
 * reads them back as MsgGroupAdded objects. Writes go through addOrModify, which deletes any
 * matching row and then inserts, or through one insertBatch call. Queries build their WHERE
 * clauses with SqlCreator and map cursor rows through the two inner mappers. A row is identified
 * by the pair ownerUserId and groupId, and both isInTel and addOrModify rely on getSingle to look
 * that pair up.
 */
package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgGroupAddedDaoAdapter extends BasicDao2 {

    /**
     * Base query that getSingle and getMsgGroupAddedList extend with ownerUserId and groupId
     * filters and ordering.
     */
    private static final String FIND_MSG_GROUP_ADDED = "SELECT * FROM appstore_group_isadded";

    /**
     * 添加或修改
     */
    public boolean addOrModify(MsgGroupAdded msgGroupAdded) {
        // Null is the only input that yields false; any non-null entry reaches the insert and
        // reports true.
        if (msgGroupAdded == null) {
            return false;
        }

        // Delete-then-insert keeps one row per user and group. getSingle returns null when either
        // id is empty, so such entries skip the delete and are inserted directly.
        MsgGroupAdded added = getSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
        if (added != null) {
            deleteSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
        }
        insert("appstore_group_isadded", null, msgGroupAdded.toContentValues());
        return true;
    }

    public void addMsgGroupAddedList(List<MsgGroupAdded> msgGroupAddedList) {
        if (Validators.isEmpty(msgGroupAddedList)) {
            return;
        }

        // Every entry is converted and written in a single insertBatch call; unlike addOrModify,
        // existing rows for the same user and group are not removed first.
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (MsgGroupAdded msgGroupAdded : msgGroupAddedList) {
            contentValuesList.add(msgGroupAdded.toContentValues());
        }

        insertBatch("appstore_group_isadded", null, contentValuesList);
    }

    /**
     * 删除单条
     * @param userId    用户ID
     * @param groupId   部门ID
     */
    public void deleteSingle(String userId, String groupId) {
        // Both ids are bound in the same order as the placeholders, owner first.
        delete("appstore_group_isadded", "ownerUserId=? and groupId=?", new String[] {userId, groupId});
    }

    /**
     * 删除用户所有部门已添加通讯录项
     * @param userId    用户ID
     */
    public void deleteMultiForUser(String userId) {
        delete("appstore_group_isadded", "ownerUserId=?", new String[] {userId});
    }

    /**
     * 单个查询
     * @param userId        用户ID
     * @param groupId       部门ID
     */
    public MsgGroupAdded getSingle(String userId, String groupId) {
        // Empty ids short-circuit to null without querying, which isInTel then reports as false.
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return null;
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        sqlCreator.and("ownerUserId = ?", userId, true);
        sqlCreator.and("groupId = ?", groupId, true);
        String sql = sqlCreator.getSQL();
        String[] args = sqlCreator.getArgs();
        return query(sql, args, new SingleGroupAdded());
    }

    /**
     * True when getSingle finds a row for this user and group; empty ids give false.
     */
    public boolean isInTel(String userId, String groupId) {
        MsgGroupAdded msgGroupAdded = getSingle(userId, groupId);
        if (msgGroupAdded != null) {
            return true;
        }

        return false;
    }

    /**
     * 多个记录查询
     */
    public List<MsgGroupAdded> getMsgGroupAddedList(String userId) {
        if (Validators.isEmpty(userId)) {
            // Empty userId gives an immutable empty list rather than running a query.
            return Collections.emptyList();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        sqlCreator.and("ownerUserId = ?", userId, true);
        // Newest first by addedTime, though the mapper does not read addedTime back into the
        // entity.
        sqlCreator.orderByDesc("addedTime");
        String sql = sqlCreator.getSQL();
        String[] args = sqlCreator.getArgs();
        return query(sql, args, new MultiGroupAdded());
    }

    /**
     * 本地更新记录值
     */
    public void updateMsgGroupAdded(ContentValues contentValues, String groupId, String userId) {
        // Note the parameter order: groupId comes before userId, matching the placeholders in the
        // where clause below.
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return;

        }
        update("appstore_group_isadded", contentValues, "groupId=? AND ownerUserId=?", new String[] {groupId, userId});
    }

    /**
     * 多个记录
     */
    private class MultiGroupAdded implements MultiRowMapper<MsgGroupAdded> {
        @Override
        public MsgGroupAdded mapRow(Cursor cursor, int rowNum) throws SQLException {
            MsgGroupAdded msgGroupAdded = new MsgGroupAdded();
            msgGroupAdded.setUserId(cursor.getString(cursor.getColumnIndex("ownerUserId")));
            msgGroupAdded.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
            msgGroupAdded.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            msgGroupAdded.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            return msgGroupAdded;
        }
    }

    /**
     * 单记录
     */
    private class SingleGroupAdded implements SingleRowMapper<MsgGroupAdded> {
        @Override
        public MsgGroupAdded mapRow(Cursor cursor) throws SQLException {
            // Delegates to the multi-row mapper with row number 0, so single and list lookups fill
            // the same fields.
            return new MultiGroupAdded().mapRow(cursor, 0);
        }
    }
}
