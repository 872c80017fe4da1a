/*
 * Keeps "@ me" records per user and group in table msg_group_at_me, with read and click flags
 * stored as ints. addOrUpdateAtMessages looks each record up with findAtMessage and either updates
 * that row in place or inserts a new one. Queries add filters with SqlCreator and pass cursors to
 * three inner mappers, where the single-row and map mappers both delegate field reading to
 * MsgGroupAtMultiRowMapper. Flag updates run fixed UPDATE statements whose placeholder order is
 * new value, user_id, group_id.
 */
package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgGroupAt;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

public class MsgGroupAtDao extends BasicDao2 {

    private static final String FIND_AT_MESSAGE = "SELECT * FROM msg_group_at_me";

    /**
     * Base statement for deleteAt, which appends the user filter and the optional group filter.
     */
    private static final String DELETE_AT = "DELETE FROM msg_group_at_me";

    /**
     * Both statements bind the new flag first, then user_id and group_id, matching the argument
     * arrays built in modifyIsClick and modifyIsRead.
     */
    private static final String UPDATE_IS_CLICK = "UPDATE msg_group_at_me SET is_click = ? WHERE user_id = ? AND group_id = ?";
    private static final String UPDATE_IS_READ = "UPDATE msg_group_at_me SET is_read = ? WHERE user_id = ? AND group_id = ?";

    /**
     * 查找最新的@群消息
     */
    public MsgGroupAt findLatestAtMessage(String userId, String groupId, int isRead) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return null;
        }

        SqlCreator sc = new SqlCreator(FIND_AT_MESSAGE, false);
        sc.and("user_id = ?", userId, true);
        sc.and("group_id = ?", groupId, true);
        // isRead is bound as its decimal string, so 0 becomes "0"; a returned row must match user,
        // group and this read state.
        sc.and("is_read = ?", String.valueOf(isRead), true);

        return query(sc.getSQL(), sc.getArgs(), new MsgGroupAtSingleRowMapper());
    }

    /**
     * 查找用户全部群@信息，以群ID为key，map对象返回
     */
    public Map<String, MsgGroupAt> findUserAllLatestAtMessage(String userId) {
        if (Validators.isEmpty(userId)) {
            // Empty userId gives an immutable empty map rather than running a query.
            return Collections.emptyMap();
        }

        SqlCreator sc = new SqlCreator(FIND_AT_MESSAGE, false);
        sc.and("user_id = ?", userId, true);

        // Rows are keyed by group_id through MsgGroupAtMapRowMapper, giving the user's records
        // grouped by group.
        return query(sc.getSQL(), sc.getArgs(), new MsgGroupAtMapRowMapper());
    }

    /**
     * 获取@群消息
     */
    public MsgGroupAt getAtMessage(String userId, String groupId, int isClick) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return null;
        }

        SqlCreator sc = new SqlCreator(FIND_AT_MESSAGE, false);
        sc.and("user_id = ?", userId, true);
        sc.and("group_id = ?", groupId, true);
        // Same lookup as findLatestAtMessage, but filtering on the click flag instead of the read
        // flag.
        sc.and("is_click = ?", String.valueOf(isClick), true);

        return query(sc.getSQL(), sc.getArgs(), new MsgGroupAtSingleRowMapper());
    }

    /**
     * Matches on user and group alone; addOrUpdateAtMessages uses it to choose between update and
     * insert.
     */
    public MsgGroupAt findAtMessage(String userId, String groupId) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return null;
        }

        SqlCreator sc = new SqlCreator(FIND_AT_MESSAGE, false);
        sc.and("user_id = ?", userId, true);
        sc.and("group_id = ?", groupId, true);

        return query(sc.getSQL(), sc.getArgs(), new MsgGroupAtSingleRowMapper());
    }

    /**
     * 新增或更新@群消息
     */
    public void addOrUpdateAtMessages(MsgGroupAt... msgGroupAtList) {
        if (Validators.isEmpty(msgGroupAtList)) {
            return;
        }

        for (MsgGroupAt msgGroupAt : msgGroupAtList) {
            // When a row exists, its message id, content, time and both flags are overwritten
            // while user and group stay as the key. When none is found, including when either id
            // is empty, the whole entity is inserted.
            MsgGroupAt at = findAtMessage(msgGroupAt.getUserId(), msgGroupAt.getGroupId());
            if (at != null) {
                ContentValues values = new ContentValues();
                values.put("msg_id", msgGroupAt.getMsgId());
                values.put("content", msgGroupAt.getContent());
                values.put("receive_time", msgGroupAt.getReceiveTime());
                values.put("is_read", msgGroupAt.getIsRead());
                values.put("is_click", msgGroupAt.getIsClick());
                update("msg_group_at_me", values, "user_id = ? AND group_id = ?", new String[] {at.getUserId(), at.getGroupId()});
            }
            else {
                insert("msg_group_at_me", null, msgGroupAt.toContentValues());
            }
        }
    }

    /**
     * 更新已读状态
     */
    public void modifyIsRead(String userId, String groupId, int isRead) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return;
        }

        // The int flag is passed in an Object array together with the two string ids.
        update(UPDATE_IS_READ, new Object[] {isRead, userId, groupId});
    }

    /**
     * 更新已点击状态
     */
    public void modifyIsClick(String userId, String groupId, int isClick) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(groupId)) {
            return;
        }

        update(UPDATE_IS_CLICK, new Object[] {isClick, userId, groupId});
    }

    /**
     * 删除@我的信息
     */
    public void deleteAt(String userId, String groupId) {
        if (Validators.isEmpty(userId)) {
            return;
        }

        SqlCreator sc = new SqlCreator(DELETE_AT, false);
        sc.and("user_id = ?", userId, true);
        // The userId filter is added with a true flag; the group filter's flag is false when
        // groupId is empty, so this condition depends on a group being given.
        sc.and("group_id = ?", groupId, !Validators.isEmpty(groupId));

        // The DELETE statement runs through update with the collected arguments.
        update(sc.getSQL(), sc.getArgs());
    }

    private class MsgGroupAtMapRowMapper implements MapRowMapper<String, MsgGroupAt> {

        @Override
        public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
            // The group_id column is the map key, so each row is stored under its group.
            return cursor.getString(cursor.getColumnIndex("group_id"));
        }

        @Override
        public MsgGroupAt mapRowValue(Cursor cursor, int rowNum) throws SQLException {
            return new MsgGroupAtMultiRowMapper().mapRow(cursor, rowNum);
        }

    }

    private class MsgGroupAtSingleRowMapper implements SingleRowMapper<MsgGroupAt> {

        @Override
        public MsgGroupAt mapRow(Cursor cursor) throws SQLException {
            // Row number 0 is passed because a single-row lookup has no index of its own.
            return new MsgGroupAtMultiRowMapper().mapRow(cursor, 0);
        }

    }

    private class MsgGroupAtMultiRowMapper implements MultiRowMapper<MsgGroupAt> {

        @Override
        public MsgGroupAt mapRow(Cursor rs, int rowNum) throws SQLException {
            MsgGroupAt msgGroupAt = new MsgGroupAt();
            msgGroupAt.setMsgId(rs.getString(rs.getColumnIndex("msg_id")));
            msgGroupAt.setUserId(rs.getString(rs.getColumnIndex("user_id")));
            msgGroupAt.setGroupId(rs.getString(rs.getColumnIndex("group_id")));
            msgGroupAt.setContent(rs.getString(rs.getColumnIndex("content")));
            msgGroupAt.setReceiveTime(rs.getLong(rs.getColumnIndex("receive_time")));
            msgGroupAt.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
            msgGroupAt.setIsClick(rs.getInt(rs.getColumnIndex("is_click")));

            return msgGroupAt;
        }

    }

}
