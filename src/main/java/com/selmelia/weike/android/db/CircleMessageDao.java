/*
 * Records new circle messages in circle_message and answers unread queries per user: status 0
 * marks a message unread, ref_id groups messages by circle, and sort_time is the creation time.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.CircleMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子新消息(circle_message)：owner_user_id为接收人，ref_id为圈子ID，status为0时未读
 */
public class CircleMessageDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "circle_message";
    }

    public void addCircleMessage(CircleMessage message) {
        if (message == null) {
            return;
        }
        JSONObject json = json(message);
        // The receiver is read from the message's owerUserId property, whereas addBatchMessage
        // uses the passed userId for every message.
        save(message, str(json, "owerUserId"), str(json, "id"), str(json, "circleId"), 0, intVal(json, "status"),
                longVal(json, "creationTime"));
    }

    public void addBatchMessage(List<CircleMessage> messages, String userId) {
        if (messages == null) {
            return;
        }
        for (CircleMessage message : messages) {
            JSONObject json = json(message);
            save(message, userId, str(json, "id"), str(json, "circleId"), 0, intVal(json, "status"),
                    longVal(json, "creationTime"));
        }
    }

    /**
     * 各圈子的未读消息数
     */
    public Map<String, Integer> getNewMessageCount(String userId) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // One ref_id per unread row is tallied, so c1, c1, c2 gives c1=2 and c2=1; circles without
        // unread messages are absent rather than 0.
        for (String circleId : findColumn("ref_id", "owner_user_id=? AND status=0", args(userId), null)) {
            Integer num = map.get(circleId);
            map.put(circleId, num == null ? 1 : num + 1);
        }
        return map;
    }

    public List<CircleMessage> getNewMessageListByOwerUserId(String circleId, String userId) {
        // Newest first by creation time.
        return findList(CircleMessage.class, "owner_user_id=? AND ref_id=? AND status=0", args(userId, circleId),
                "sort_time DESC");
    }
}
