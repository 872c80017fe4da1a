/*
 * Reads and writes the MSG_GROUP_MEMBER table, where each row joins a group id, a user id, a
 * remark name and a chat-forbidden flag. Reads go through query with row mappers, and writes go
 * through delete, insert, update and their batch forms. removeAndAddGroupMembers replaces a
 * group's whole membership but keeps existing remark names: it reads them first, deletes every
 * row, batch-inserts the new set, then writes the remarks back. getNineMemberUserIds also asks the
 * group DAO from DBManager for the master id and places that user first.
 */
package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgGroupMemberDaoAdapter extends BasicDao2 {

	/**
	 * Shared by getOneMember, isInGroup and getUserNickName, each of which maps the selected row
	 * differently.
	 */
	private static final String FIND_MEMBER_EXISTS = "SELECT * FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? AND USER_ID = ?";
	private static final String FIND_MEMBER_COUNT = "SELECT COUNT(*) num FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";
	private static final String FIND_ALL_MEMBER_BY_GROUP_ID = "SELECT * FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";

	/**
	 * LIMIT 0,9 means offset 0 and at most nine rows, taken in user id order, so members beyond
	 * the ninth id are never returned.
	 */
	private static final String FIND_NINE_MEMBER_USERID = "SELECT USER_ID FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? ORDER BY USER_ID LIMIT 0,9";

	private static final String FIND_CHAT_FORBIDDEN_NUMBER = "SELECT COUNT(*) num FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? AND CHAT_FORBIDDEN = 1";
	private static final String UPDATE_CHAT_FORBIDDEN = "UPDATE MSG_GROUP_MEMBER SET CHAT_FORBIDDEN = ? WHERE GROUP_ID = ? AND USER_ID = ?";

	private static final String FIND_ALL_MEMBER_REMARK = "SELECT USER_ID,REMARK_NAME FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";
	private static final String UPDATE_REMARK = "UPDATE MSG_GROUP_MEMBER SET REMARK_NAME = ? WHERE GROUP_ID = ? AND USER_ID = ?";
	private static final String DELETE_ALL_MEMBER = "DELETE FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";

	public void deleteMember(String groupId) {

		if (Validators.isEmpty(groupId)) {
			return;
		}

		// Removes every member row of the group, with the same effect as DELETE_ALL_MEMBER but
		// through the table/where form of delete.
		delete("msg_group_member", "group_id = ?", new String[] { groupId });
	}

	public MsgGroupMember getOneMember(String groupId, String userId) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return null;
		}

		// MemberSingleRow delegates to MemberMultiRow, so a single member is mapped with the same
		// four columns as a list of members.
		return query(FIND_MEMBER_EXISTS, new String[] { groupId, userId }, new MemberSingleRow());
	}

	public List<MsgGroupMember> getGroupMembers(String groupId) {

		if (Validators.isEmpty(groupId)) {
			return Collections.emptyList();
		}

		return query(FIND_ALL_MEMBER_BY_GROUP_ID, new String[] { groupId }, new MemberMultiRow());
	}
	
	public int getChatForbiddenNum(String groupId) {
		if (Validators.isEmpty(groupId)) {
			return 0;
		}

		// COUNT(*) always yields one row, and the alias num in the SQL is the column name the
		// mapper reads.
		return query(FIND_CHAT_FORBIDDEN_NUMBER, new String[] { groupId }, new SingleRowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor) throws SQLException {

				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		});
	}

	/**
	 * Passes user_id as the orderBy argument, so the ids come back sorted by user id.
	 */
	public ArrayList<String> getMemberUserIds(String groupId) {

		return (ArrayList<String>) query("msg_group_member", new String[] { "user_id" },
				"group_id=?", new String[] { groupId }, null, null, "user_id",
				new MultiRowMapper<String>() {

					@Override
					public String mapRow(Cursor cursor, int rowNum) throws SQLException {

						return cursor.getString(cursor.getColumnIndex("user_id"));
					}
				});
	}
	
	/**
	 * Same shape as getMemberUserIds, but the where clause keeps only members whose chat_forbidden
	 * is 1.
	 */
	public List<String> getCharForbiddenIds(String groupId) {
		if (Validators.isEmpty(groupId)) {
			return Collections.emptyList();
		}

		return query("msg_group_member", new String[] { "user_id" },
				"group_id=? AND chat_forbidden=1", new String[] { groupId },
				null, null, "user_id", new MultiRowMapper<String>() {

					@Override
					public String mapRow(Cursor cursor, int rowNum) throws SQLException {

						return cursor.getString(cursor.getColumnIndex("user_id"));
					}
				});
	}

	public boolean isInGroup(String groupId, String userId) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return false;
		}

		// The mapper reads no columns and only returns a marker object, because the test is just
		// whether any row matched.
		MsgGroupMember member = query(FIND_MEMBER_EXISTS, new String[] { groupId, userId },
				new SingleRowMapper<MsgGroupMember>() {

					@Override
					public MsgGroupMember mapRow(Cursor cursor) throws SQLException {

						return new MsgGroupMember();
					}
				});

		return member != null;
	}

	public void removeMember(String groupId, String userId) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return;
		}

		delete("msg_group_member", "group_id= ? and user_id= ?",
				new String[] { groupId, userId });
	}

	/**
	 * Copying into a HashSet collapses duplicate ids before delegating, so a list with a repeated
	 * id inserts that id once.
	 */
	public void removeAndAddGroupMembers(String groupId, List<String> userIds, Set<String> chatForbiddenSet) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userIds)) {
			return;
		}

		removeAndAddGroupMembers(groupId, new HashSet<String>(userIds), chatForbiddenSet);
	}

	/**
	 * The method is synchronized so two replacements on this instance can't interleave their
	 * delete and insert steps. The order matters: remarks must be read before the delete wipes
	 * them, and they can only be written back after the rows exist again. For example, with old
	 * rows A (remark "x") and B and a new set {A, C}, rows A and C are inserted with empty
	 * remarks, then A is updated to "x".
	 */
	public synchronized void removeAndAddGroupMembers(String groupId, Set<String> userIds, Set<String> chatForbiddenSet) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userIds)) {
			return;
		}

		// 获取群组成员群备注@群成员
		Map<String, String> nameMap = getAllMemberRemarkName(groupId);
		List<MsgGroupMember> groupUserList = new ArrayList<MsgGroupMember>();

		// The map only holds users with a non-empty remark. A departed member in it gets an update
		// that matches no row once the new set is inserted.
		for (String userId : nameMap.keySet()) {
			MsgGroupMember groupUser = new MsgGroupMember(groupId, userId);
			groupUser.setRemarkName(nameMap.get(userId));
			groupUserList.add(groupUser);
		}

		// 移除旧成员
		update(DELETE_ALL_MEMBER, new String[] { groupId });

		// 加入新成员
		batchInsert(groupId, userIds, chatForbiddenSet);

		// 更新群成员备注
		batchUpdateGroupUserName(groupUserList);
	}

	/**
	 * Each id is checked and inserted on its own, so rows that already exist keep their remark and
	 * flag.
	 */
	public void addGroupMembersIfNotExists(String groupId, Set<String> userIds) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userIds)) {
			return;
		}

		for (String userId : userIds) {
			if (!isInGroup(groupId, userId)) {
				insert("msg_group_member", null, new MsgGroupMember(groupId, userId).toContentValues());
			}
		}
	}

	/**
	 * Every row is inserted with an empty remark, which the caller may overwrite afterwards.
	 */
	private void batchInsert(final String groupId, Set<String> userIds, Set<String> chatForbiddenSet) {

		List<ContentValues> result = new ArrayList<ContentValues>();
		for (String userId : userIds) {
			
			// A null or empty forbidden set marks everyone as 0. Otherwise only ids contained in
			// the set get 1.
			if(Validators.isEmpty(chatForbiddenSet)){
				result.add(new MsgGroupMember(groupId, userId, "", 0).toContentValues());
			}else{
				int chatForbidden = chatForbiddenSet.contains(userId) ? 1 : 0;
				result.add(new MsgGroupMember(groupId, userId, "", chatForbidden).toContentValues());
			}
			
		}

		insertBatch("msg_group_member", null, result);
	}

	/**
	 * Members with an empty remark are left out of the map, so a lookup for them returns null
	 * rather than "".
	 */
	public Map<String, String> getAllMemberRemarkName(String groupId) {

		if (Validators.isEmpty(groupId)) {
			return Collections.emptyMap();
		}

		List<MsgGroupMember> groupUserList = query(FIND_ALL_MEMBER_REMARK, new String[] { groupId },
				new MultiRowMapper<MsgGroupMember>() {

					@Override
					public MsgGroupMember mapRow(Cursor cursor, int rowNum) throws SQLException {

						MsgGroupMember groupUser = new MsgGroupMember();
						groupUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
						groupUser.setRemarkName(cursor.getString(cursor.getColumnIndex("remark_name")));

						return groupUser;
					}
				});

		Map<String, String> nameMap = new HashMap<String, String>();
		for (MsgGroupMember groupUser : groupUserList) {
			if (!Validators.isEmpty(groupUser.getRemarkName())) {
				nameMap.put(groupUser.getUserId(), groupUser.getRemarkName());
			}
		}

		return nameMap;
	}

	public void updateGroupUserName(String remarkName, String groupId, String userId) {

		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return;
		}

		update(UPDATE_REMARK, new String[] { remarkName, groupId, userId });
	}
	
	public void updateChatForbidden(String groupId, String userId, int chatForbidden) {
		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return;
		}

		// The int flag is bound as a string, because the update takes its parameters as a String
		// array.
		update(UPDATE_CHAT_FORBIDDEN, new String[] { String.valueOf(chatForbidden), groupId, userId });
	}

	/**
	 * Each entry's parameters are ordered remark, group, user to match the three placeholders of
	 * UPDATE_REMARK.
	 */
	public void batchUpdateGroupUserName(List<MsgGroupMember> list) {

		if (Validators.isEmpty(list)) {
			return;
		}

		List<Object[]> groupUserList = new ArrayList<Object[]>();
		for (MsgGroupMember groupUser : list) {
			Object[] params = new Object[] { groupUser.getRemarkName(), groupUser.getGroupId(), groupUser.getUserId() };
			groupUserList.add(params);
		}

		updateBatch(UPDATE_REMARK, groupUserList);
	}

	public String getUserNickName(String groupId, String userId) {
		if (Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
			return "";
		}

		// Returns the member's remark_name column for this group, read from the full row that
		// FIND_MEMBER_EXISTS selects.
		return query(FIND_MEMBER_EXISTS, new String[] { groupId, userId }, new SingleRowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor) throws SQLException {

				return cursor.getString(cursor.getColumnIndex("remark_name"));
			}
		});
	}

	public int getMemberCount(String groupId) {
		if (Validators.isEmpty(groupId)) {
			return 0;
		}

		return query(FIND_MEMBER_COUNT, new String[] { groupId }, new SingleRowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor) throws SQLException {

				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		});
	}

	/**
	 * The passed masterId is replaced by whatever the group DAO's getMasterId returns for this
	 * group and that id.
	 */
	public List<String> getNineMemberUserIds(String groupId, String masterId) {

		if (Validators.isEmpty(groupId)) {
			return Collections.emptyList();
		}

		masterId = DBManager.getMsgGroupDaoAdapter().getMasterId(groupId, masterId);

		List<String> nineList = query(FIND_NINE_MEMBER_USERID, new String[] { groupId },
				new MultiRowMapper<String>() {

					@Override
					public String mapRow(Cursor cursor, int rowNum) throws SQLException {

						return cursor.getString(cursor.getColumnIndex("user_id"));
					}
				});

		if (Validators.isEmpty(nineList)) {
			return Collections.emptyList();
		}

		// The sort uses natural String order, the same order the SQL ORDER BY already gave.
		Collections.sort(nineList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {

				return lhs.compareTo(rhs);
			}
		});

		if (Validators.isEmpty(masterId)) {
			return nineList;
		}

		// The group master is always placed first
		if (nineList.contains(masterId)) {
			// Inserting the master at index 0 while appending the others keeps the rest in order.
			// For example, a,b,m,c becomes m,a,b,c.
			List<String> newList = new ArrayList<String>();
			for (String userId : nineList) {
				if (masterId.equals(userId)) {
					newList.add(0, userId);
				} else {
					newList.add(userId);
				}
			}

			return newList;
		}

		// When the master is not among the ids, it is put in front and, if that makes more than
		// nine, the last id is dropped. For example, ids a..i with master m give m,a..h.
		nineList.add(0, masterId);
		if (nineList.size() > 9) {
			nineList.remove(nineList.size() - 1);
		}

		return nineList;
	}

	/**
	 * Maps the single row that query returns for FIND_MEMBER_EXISTS into a full MsgGroupMember.
	 */
	private class MemberSingleRow implements SingleRowMapper<MsgGroupMember> {

		@Override
		public MsgGroupMember mapRow(Cursor cursor) throws SQLException {

			return new MemberMultiRow().mapRow(cursor, 0);
		}
	}

	/**
	 * Reads group_id, user_id, remark_name and chat_forbidden by name, so the query must select
	 * all four columns, as the SELECT * statements here do.
	 */
	private class MemberMultiRow implements MultiRowMapper<MsgGroupMember> {

		@Override
		public MsgGroupMember mapRow(Cursor cursor, int rowNum) throws SQLException {

			MsgGroupMember member = new MsgGroupMember();
			member.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
			member.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			member.setRemarkName(cursor.getString(cursor.getColumnIndex("remark_name")));
			member.setChatForbidden(cursor.getInt(cursor.getColumnIndex("chat_forbidden")));

			return member;
		}
	}
}
