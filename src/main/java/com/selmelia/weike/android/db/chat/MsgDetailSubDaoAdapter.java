/*
 * Adds and deletes rows of msg_detail_sub, marker records that belong to one conversation of one
 * user. Each add inserts one row, and a delete removes either one marker or all of a
 * conversation's markers.
 */
package com.selmelia.weike.android.db.chat;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.chat.MsgDetailSub;

/**
 * 会话的消息标记(msg_detail_sub)，如会话中最后一条未取到的消息
 */
public class MsgDetailSubDaoAdapter extends BasicDao2 {

    public void addDetailSubs(MsgDetailSub msgDetailSub) {
        // A null marker is ignored.
        if (msgDetailSub == null) {
            return;
        }
        insert(MsgDetailSub.TABLE_NAME, null, msgDetailSub.toContentValues());
    }

    /**
     * msgId为空时删除该会话的全部标记
     */
    public void removeMsgDetailSub(String userId, int toType, String toId, String msgId) {
        // An empty msgId widens the delete to every marker of the conversation.
        if (Validators.isEmpty(msgId)) {
            delete(MsgDetailSub.TABLE_NAME, "user_id=? AND to_type=? AND to_id=?",
                    new String[]{userId, String.valueOf(toType), toId});
        } else {
            delete(MsgDetailSub.TABLE_NAME, "user_id=? AND to_type=? AND to_id=? AND msg_id=?",
                    new String[]{userId, String.valueOf(toType), toId, msgId});
        }
    }
}
