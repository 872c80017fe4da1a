/*
 * Reads and writes group records in table msg_group, where a row carries both id and owner_id,
 * although several updates match by id alone. addOrModifyGroup merges incoming data: it inserts
 * when getGroup finds no row for this owner. Otherwise it builds three ContentValues sets and
 * writes them to msg_group and, for name and avatar, to appstore_group_isadded, so the
 * added-groups table shows the same values. Single-field setters run fixed UPDATE statements, and
 * queries map cursor rows through GroupMultiRow, which GroupSingleRow and GroupMapRow reuse.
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
import com.selmelia.weike.android.entity.chat.MsgGroup;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MsgGroupDaoAdapter extends BasicDao2 {

    private static final String FIND_MSG_GROUP = "SELECT * FROM msg_group";

    /**
     * These statements match by id only, so they change the row for every owner of that group;
     * only the allow_topic statement also checks owner_id.
     */
    private static final String UPDATE_GROUP_AVATAR = "UPDATE msg_group SET avatar_url = ? WHERE id = ?";

    private static final String UPDATE_GROUP_NAME = "UPDATE msg_group SET name = ? WHERE id = ?";

    private static final String UPDATE_GROUP_ALLOW_TOPIC = "UPDATE msg_group SET allow_topic = ? WHERE id = ? AND owner_id = ?";

    private static final String UPDATE_MEMBER_HASH = "UPDATE msg_group SET member_hash = ? WHERE id = ?";

    private static final String UPDATE_GROUP_ADMIN = "UPDATE msg_group SET creator_id = ? WHERE id = ?";

    /**
     * No empty-argument check here; both values go straight into the filters.
     */
    public MsgGroup getGroup(String id, String ownerId) {
        SqlCreator sc = new SqlCreator(FIND_MSG_GROUP, false);
        sc.and("id = ?", id, true);
        sc.and("owner_id = ?", ownerId, true);
        return query(sc.getSQL(), sc.getArgs(), new GroupSingleRow());
    }

    /**
     * Builds the IN list by hand, so the query runs with an empty argument array.
     */
    public Map<String, MsgGroup> getGroups(String... groupIds) {
        if (groupIds == null || groupIds.length == 0) {
            return Collections.emptyMap();
        }
        StringBuilder sb = new StringBuilder("(");
        // Each id is wrapped in single quotes with any inner quote doubled, and String.valueOf
        // turns a null id into the text null. For ids a and b'c the list becomes ('a','b''c').
        for (String groupId : groupIds) {
            // 转义单引号，防止SQL注入
            sb.append("'").append(String.valueOf(groupId).replace("'", "''")).append("'").append(",");
        }
        // Drops the trailing comma. The early return for an empty array means at least one id was
        // appended, so the opening parenthesis is never removed.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        String sql = " WHERE id IN " + sb.toString();
        return query(FIND_MSG_GROUP + sql, new String[] {}, new GroupMapRow());
    }

    public void updateGroupInfo(String id, String ownerId, ContentValues contentValues) {
        // Nothing is written when either key is empty or there are no values; the update matches
        // both id and owner_id.
        if (Validators.isEmpty(id) || Validators.isEmpty(ownerId) || contentValues == null || contentValues.size() == 0) {
            return;
        }

        update("msg_group", contentValues, "id=? AND owner_id=?", new String[] {id, ownerId});
    }

    public void updateMemberHash(String groupId, String memberHash) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(memberHash)) {
            return;
        }

        update(UPDATE_MEMBER_HASH, new String[] {memberHash, groupId});
    }

    public void updateGroupAdmin(String creatorId, String groupId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(creatorId)) {
            return;
        }

        update(UPDATE_GROUP_ADMIN, new String[] {creatorId, groupId});
    }

    public void setUpdateGroupAvatar(String avatarUrl, String groupId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(avatarUrl)) {
            return;
        }

        update(UPDATE_GROUP_AVATAR, new String[] {avatarUrl, groupId});
    }

    public void updateGroupName(String groupName, String groupId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(groupName)) {
            return;
        }

        update(UPDATE_GROUP_NAME, new String[] {groupName, groupId});
    }

    public void updateAllowTopic(int allowTopic, String groupId, String ownerId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(ownerId)) {
            return;
        }

        // allowTopic is bound as a string, so 1 becomes "1".
        update(UPDATE_GROUP_ALLOW_TOPIC, new String[] {String.valueOf(allowTopic), groupId, ownerId});
    }

    public void addOrModifyGroup(MsgGroup msgGroup, String userId) {
        if (msgGroup == null || Validators.isEmpty(userId)) {
            return;
        }

        // 进行合并
        MsgGroup group = getGroup(msgGroup.getId(), userId);
        boolean isNotExist = group == null ? true : false;

        if (isNotExist) {
            insert("msg_group", null, msgGroup.toContentValues());
        }
        else {
            // An existing row is updated only when both name and member hash are present;
            // otherwise the incoming data is dropped.
            if (StringUtils.isEmpty(msgGroup.getName()) || StringUtils.isEmpty(msgGroup.getMemberHash())) {
                return;
            }
            ContentValues cv = new ContentValues();
            ContentValues appStoreContentValues = new ContentValues();
            ContentValues allowTopicContentValues = new ContentValues();
            // allow_topic is written only when it differs from the stored value, and in its own
            // update restricted to this owner.
            if (group.getAllowTopic() != msgGroup.getAllowTopic()) {
                allowTopicContentValues.put("allow_topic", msgGroup.getAllowTopic());
            }
            if (!StringUtils.isEmpty(msgGroup.getName())) {
                cv.put("name", msgGroup.getName());
                // The same name and avatar are copied into appstore_group_isadded under that
                // table's column names, groupName and avatarUrl.
                appStoreContentValues.put("groupName", msgGroup.getName());
            }

            if (!StringUtils.isEmpty(msgGroup.getAvatarUrl())) {
                cv.put("avatar_url", msgGroup.getAvatarUrl());
                appStoreContentValues.put("avatarUrl", msgGroup.getAvatarUrl());
            }
            if (!StringUtils.isEmpty(msgGroup.getMemberHash())) {
                cv.put("member_hash", msgGroup.getMemberHash());
            }
            if (!StringUtils.isEmpty(msgGroup.getCreatorId())) {
                cv.put("creator_id", msgGroup.getCreatorId());
            }
            // is_higher is written only for 0 or 1; any other value leaves the stored one
            // unchanged.
            if (msgGroup.getIsHigher() == 0 || msgGroup.getIsHigher() == 1) {
                cv.put("is_higher", msgGroup.getIsHigher());
            }
            // A null or empty summary is stored as an empty string, so an update with no summary
            // clears the old text instead of keeping it.
            if (StringUtils.isEmpty(msgGroup.getSummary())) {
                cv.put("summary", "");
            }
            else {
                cv.put("summary", msgGroup.getSummary());
            }
            // Matched by id alone, so every owner's row for this group receives the new fields.
            update("msg_group", cv, "id=?", new String[] {msgGroup.getId()});
            if (allowTopicContentValues.size() > 0) {
                update("msg_group", allowTopicContentValues, "id=? AND owner_id=?", new String[] {msgGroup.getId(), userId});
            }

            if (appStoreContentValues.size() > 0) {
                // Matches groupId only, so the entries of all users who added this group are
                // updated.
                update("appstore_group_isadded", appStoreContentValues, "groupId=?", new String[] {msgGroup.getId()});
            }
        }
    }

    /**
     * Empty inputs return an empty string; otherwise the result is the creator_id column of the
     * row for this group and owner.
     */
    public String getMasterId(String groupId, String ownerId) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(ownerId)) {
            return "";
        }

        SqlCreator sc = new SqlCreator(FIND_MSG_GROUP, false);
        sc.and("id = ?", groupId, true);
        sc.and("owner_id = ?", ownerId, true);
        return query(sc.getSQL(), sc.getArgs(), new SingleRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("creator_id"));
            }
        });
    }

    public void deleteGroup(String groupId) {
        if (Validators.isEmpty(groupId)) {
            return;
        }
        // Matches id alone, so the group is removed for all owners.
        delete("msg_group", "id = ?", new String[] {groupId});
    }

    private class GroupSingleRow implements SingleRowMapper<MsgGroup> {
        @Override
        public MsgGroup mapRow(Cursor rs) throws SQLException {
            return new GroupMultiRow().mapRow(rs, 0);
        }

    }

    private class GroupMultiRow implements MultiRowMapper<MsgGroup> {

        @Override
        public MsgGroup mapRow(Cursor rs, int rowNum) throws SQLException {
            MsgGroup msgGroup = new MsgGroup();
            msgGroup.setId(rs.getString(rs.getColumnIndex("id")));
            msgGroup.setOwnerId(rs.getString(rs.getColumnIndex("owner_id")));
            msgGroup.setName(rs.getString(rs.getColumnIndex("name")));
            msgGroup.setAvatarUrl(rs.getString(rs.getColumnIndex("avatar_url")));
            msgGroup.setMemberHash(rs.getString(rs.getColumnIndex("member_hash")));
            msgGroup.setCreatorId(rs.getString(rs.getColumnIndex("creator_id")));
            msgGroup.setIsHigher(rs.getInt(rs.getColumnIndex("is_higher")));
            msgGroup.setSummary(rs.getString(rs.getColumnIndex("summary")));
            msgGroup.setAllowTopic(rs.getInt(rs.getColumnIndex("allow_topic")));
            return msgGroup;
        }
    }

    private class GroupMapRow implements MapRowMapper<String, MsgGroup> {

        @Override
        public String mapRowKey(Cursor rs, int rowNum) throws SQLException {
            // Keyed by group id only; owner_id is not part of the key.
            return rs.getString(rs.getColumnIndex("id"));
        }

        @Override
        public MsgGroup mapRowValue(Cursor rs, int rowNum) throws SQLException {
            // Goes through GroupSingleRow, which calls GroupMultiRow with row number 0, so the
            // rowNum given here is not passed on.
            return new GroupSingleRow().mapRow(rs);
        }

    }
}
