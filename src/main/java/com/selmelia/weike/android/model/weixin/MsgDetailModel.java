/*
 * Singleton front for chat message-detail storage. Each query or delete is passed straight to
 * DBManager's message-detail DAO adapter. instance(context) returns the one shared object and
 * replaces its stored context with the latest one passed.
 */
package com.selmelia.weike.android.model.weixin;

import android.content.Context;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgDetail;

import java.util.List;

public class MsgDetailModel
{
    private Context context;

    private static final MsgDetailModel instance = new MsgDetailModel();

    private MsgDetailModel()
    {

    }

    public static MsgDetailModel instance(Context context)
    {
        if (instance.context != context)
        {
            instance.context = context;
        }
        return instance;
    }

    public List<MsgDetail> getMsgDetails(String userId, int msgType, String toId)
    {
        return DBManager.getMsgDetailDaoAdapter().getMsgDetails(userId, msgType, toId);
    }

    public void removeMsgsByToIdAndUserId(String userId, int msgType, String toId)
    {
        DBManager.getMsgDetailDaoAdapter().removeMsgsByToIdAndUserId(userId, msgType, toId);
    }

    public void removeAllMsgDetailByUserId(String userId)
    {
        DBManager.getMsgDetailDaoAdapter().removeAllMsgDetailByUserId(userId);
    }

    public List<MsgDetail> getMsgDetailsByUserId(String userId)
    {
        return DBManager.getMsgDetailDaoAdapter().getMsgDetailsByUserId(userId);
    }

}
