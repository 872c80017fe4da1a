/*
 * Stores and reads chat messages in msg_detail, where one row is identified by message id together
 * with the owning user_id. Every query goes through the shared row mapper, which turns each cursor
 * row into a MsgDetail and parses receive_time by trying several date patterns in turn. There are
 * three ways to write a message: addDetails skips ids already stored, addTempDetail deletes and
 * then reinserts, and addDetailForCancelMsg rewrites an existing row as recalled or inserts it.
 * All three are synchronized, so their existence check and write are not interleaved with another
 * synchronized call on the same instance. Batch updates build one parameter array per id and hand
 * the list to updateBatch.
 */
package com.selmelia.weike.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.VoiceMsgType;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天消息(msg_detail)，以消息id与当前用户user_id确定一条
 */
public class MsgDetailDaoAdapter extends BasicDao2 {

    /**
     * Both id and user_id are bound, so a row with the same message id stored under another user
     * is not returned.
     */
    private static final String FIND_BY_ID = "SELECT * FROM msg_detail WHERE id=? AND user_id=?";
    /**
     * receive_time gives the order, and rowid breaks ties, so messages with equal times stay in
     * insertion order.
     */
    private static final String FIND_BY_TO = "SELECT * FROM msg_detail WHERE user_id=? AND to_type=? AND to_id=?"
            + " ORDER BY receive_time, rowid";
    private static final String FIND_BY_USER = "SELECT * FROM msg_detail WHERE user_id=? ORDER BY receive_time, rowid";
    /**
     * is_out=1 keeps only messages the user sent. Unlike the other list queries, this one has no
     * ORDER BY.
     */
    private static final String FIND_OUT_BY_TYPE = "SELECT * FROM msg_detail WHERE user_id=? AND to_type=? AND is_out=1";
    private static final String UPDATE_CONTENT_EXT = "UPDATE msg_detail SET content_ext=? WHERE id=? AND user_id=?";
    private static final String UPDATE_READED = "UPDATE msg_detail SET is_readed=1 WHERE user_id=? AND id=?";
    private static final String UPDATE_SENT = "UPDATE msg_detail SET is_sent=? WHERE user_id=? AND id=?";
    /**
     * This update matches on id only, so every stored row with that id is marked, whatever its
     * user_id. It sets msg_type to -1, blanks content and sets is_cancel to 1.
     */
    private static final String UPDATE_CANCEL = "UPDATE msg_detail SET msg_type=-1, content='', is_cancel=1 WHERE id=?";

    /**
     * parseDate tries these patterns in this order. A value with minutes but no seconds fails the
     * first pattern and matches the second. A value with only a day falls through to the third.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Used by every query in the class. Columns are looked up by name, so their order in the table
     * does not matter. A stored 1 becomes true or READED, and any other value becomes false or
     * UNREAD.
     */
    private final MultiRowMapper<MsgDetail> mapper = new MultiRowMapper<MsgDetail>() {
        @Override
        public MsgDetail mapRow(Cursor rs, int rowNum) throws SQLException {
            MsgDetail detail = new MsgDetail();
            detail.setId(rs.getString(rs.getColumnIndex(MsgDetail.ID)));
            detail.setUserId(rs.getString(rs.getColumnIndex(MsgDetail.USER_ID)));
            detail.setFromUserId(rs.getString(rs.getColumnIndex(MsgDetail.FROM_USER_ID)));
            detail.setToType(rs.getInt(rs.getColumnIndex(MsgDetail.TO_TYPE)));
            detail.setToId(rs.getString(rs.getColumnIndex(MsgDetail.TO_ID)));
            detail.setOut(rs.getInt(rs.getColumnIndex(MsgDetail.IS_OUT)) == 1);
            detail.setMsgType(rs.getInt(rs.getColumnIndex(MsgDetail.MSG_TYPE)));
            detail.setContent(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT)));
            detail.setContentExt(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT)));
            detail.setContentExtOne(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT_ONE)));
            detail.setContentExtTwo(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT_TWO)));
            detail.setContentExtThree(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT_THR)));
            detail.setContentExtFour(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT_FOU)));
            detail.setContentExtFive(rs.getString(rs.getColumnIndex(MsgDetail.CONTENT_EXT_FIV)));
            // A missing or unparseable receive_time becomes null instead of raising an exception.
            detail.setReceiveTime(parseDate(rs.getString(rs.getColumnIndex(MsgDetail.RECEIVE_TIME))));
            detail.setIsReaded(rs.getInt(rs.getColumnIndex(MsgDetail.IS_READED)) == 1 ? VoiceMsgType.READED
                    : VoiceMsgType.UNREAD);
            detail.setIsSent(rs.getInt(rs.getColumnIndex(MsgDetail.IS_SENT)));
            detail.setNeedBack(rs.getInt(rs.getColumnIndex(MsgDetail.NEED_BACK)));
            detail.setIsClick(rs.getInt(rs.getColumnIndex(MsgDetail.IS_CLICK)));
            // is_cancel is read by its literal column name, the same literal that toValues writes.
            detail.setIsCancel(rs.getInt(rs.getColumnIndex("is_cancel")) == 1);
            return detail;
        }
    };

    /**
     * Returns null for an empty value or when no pattern matches. A new formatter is made for each
     * attempt, so no formatter instance is shared between calls.
     */
    private static Date parseDate(String value) {
        if (Validators.isEmpty(value)) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            // DateFormat.parse(String) reads from the start and may stop before the end, so any
            // text after a matched pattern is ignored.
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(value);
            } catch (Exception e) {
                // 试下一种格式
            }
        }
        return null;
    }

    /**
     * A null or empty list gives null. Otherwise the first element is returned, which turns a
     * keyed query into a single result.
     */
    private static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public MsgDetail getMsgDetail(String msgId, String userId) {
        // An empty msgId returns null without a query. userId is not checked here.
        if (Validators.isEmpty(msgId)) {
            return null;
        }
        return first(query(FIND_BY_ID, new String[]{msgId, userId}, mapper));
    }

    /**
     * 同id消息已存在时不加入并返回true(重复消息，调用方据此不再提醒)；新消息加入返回false
     */
    public synchronized boolean addDetails(MsgDetail msgDetail) {
        // Returns true for a null message as well as for a duplicate, so the caller treats both as
        // nothing new. The check and the insert run under the instance lock.
        if (msgDetail == null || getMsgDetail(msgDetail.getId(), msgDetail.getUserId()) != null) {
            return true;
        }
        insert(MsgDetail.TABLE_NAME, null, toValues(msgDetail));
        return false;
    }

    /**
     * 本地临时消息(如分享到聊天)：同id的替换
     */
    public synchronized void addTempDetail(MsgDetail msgDetail) {
        if (msgDetail == null) {
            return;
        }
        // Deleting first means the insert replaces the old row instead of adding a second row with
        // the same id and user.
        delete(MsgDetail.TABLE_NAME, "id=? AND user_id=?", new String[]{msgDetail.getId(), msgDetail.getUserId()});
        insert(MsgDetail.TABLE_NAME, null, toValues(msgDetail));
    }

    /**
     * 撤回消息：已有的改为撤回，没有的加入
     */
    public synchronized void addDetailForCancelMsg(MsgDetail msgDetail) {
        if (msgDetail == null) {
            return;
        }
        // The flag is set on the caller's own object, so toValues writes is_cancel=1 if the row
        // turns out to be new.
        msgDetail.setIsCancel(true);
        if (getMsgDetail(msgDetail.getId(), msgDetail.getUserId()) != null) {
            // An existing row is rewritten through UPDATE_CANCEL, which matches on id alone.
            update(UPDATE_CANCEL, new Object[]{msgDetail.getId()});
        } else {
            insert(MsgDetail.TABLE_NAME, null, toValues(msgDetail));
        }
    }

    /**
     * Changes the entity it is given: a null read state is set to UNREAD before conversion.
     * is_cancel is put in here as 1 or 0, on top of the values from toContentValues.
     */
    private static ContentValues toValues(MsgDetail msgDetail) {
        if (msgDetail.getIsReaded() == null) {
            msgDetail.setIsReaded(VoiceMsgType.UNREAD);
        }
        ContentValues cv = msgDetail.toContentValues();
        cv.put("is_cancel", msgDetail.isCancel() ? 1 : 0);
        return cv;
    }

    public void batchUpdateCancel(Collection<String> cancelIds) {
        // Returns early when Validators.isEmpty reports the collection empty.
        if (Validators.isEmpty(cancelIds)) {
            return;
        }
        // Builds one parameter array per id, in iteration order; for example, three ids give
        // updateBatch three parameter sets for UPDATE_CANCEL.
        List<Object[]> params = new ArrayList<Object[]>();
        for (String id : cancelIds) {
            params.add(new Object[]{id});
        }
        updateBatch(UPDATE_CANCEL, params);
    }

    public List<MsgDetail> getMsgDetails(String userId, int toType, String toId) {
        // An empty userId or toId returns an immutable empty list without a query.
        if (Validators.isEmpty(userId) || Validators.isEmpty(toId)) {
            return Collections.emptyList();
        }
        // toType is bound as its decimal string.
        return query(FIND_BY_TO, new String[]{userId, String.valueOf(toType), toId}, mapper);
    }

    public List<MsgDetail> getMsgDetailsByUserId(String userId) {
        // No empty check here, unlike getMsgDetails.
        return query(FIND_BY_USER, new String[]{userId}, mapper);
    }

    /**
     * 用户发出的某类会话消息
     */
    public List<MsgDetail> getMsgs(String userId, int toType) {
        return query(FIND_OUT_BY_TYPE, new String[]{userId, String.valueOf(toType)}, mapper);
    }

    public void modifyMsgContentExt(String contentExt, String msgId, String userId) {
        // No checks. If the id and user match no row, nothing changes.
        update(UPDATE_CONTENT_EXT, new Object[]{contentExt, msgId, userId});
    }

    public void modifyMsgReadedOfMsgs(String userId, String[] msgIds) {
        // A null array returns at once. An empty array gives updateBatch an empty parameter list.
        if (msgIds == null) {
            return;
        }
        List<Object[]> params = new ArrayList<Object[]>();
        for (String msgId : msgIds) {
            // The order is userId then msgId, matching the placeholders of UPDATE_READED.
            params.add(new Object[]{userId, msgId});
        }
        updateBatch(UPDATE_READED, params);
    }

    public void modifyMsgSents(Collection<String> msgIds, String userId, int isSent) {
        if (Validators.isEmpty(msgIds)) {
            return;
        }
        List<Object[]> params = new ArrayList<Object[]>();
        for (String msgId : msgIds) {
            // The order isSent, userId, msgId matches the placeholders of UPDATE_SENT.
            params.add(new Object[]{isSent, userId, msgId});
        }
        updateBatch(UPDATE_SENT, params);
    }

    public void removeAllMsgDetailByUserId(String userId) {
        // Deletes every message of the user, across all conversations.
        delete(MsgDetail.TABLE_NAME, "user_id=?", new String[]{userId});
    }

    public void removeMsgsByToIdAndUserId(String userId, int toType, String toId) {
        // Deletes the messages of one conversation, chosen by to_type and to_id.
        delete(MsgDetail.TABLE_NAME, "user_id=? AND to_type=? AND to_id=?",
                new String[]{userId, String.valueOf(toType), toId});
    }
}
