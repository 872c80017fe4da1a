/*
 * Stores circle members in circle_member, keyed by circle and user, with status holding
 * canWriteTopic so counting writers is a plain query.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.CircleMember;

import java.util.List;

/**
 * 圈子成员(circle_member)：ref_id为圈子ID，item_id为成员userId，status为可发话题(1)
 */
public class CircleMemberDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "circle_member";
    }

    public void addMember(CircleMember member) {
        if (member == null) {
            return;
        }
        JSONObject json = json(member);
        // Clearing the circle-and-user pair first keeps a re-added member from appearing twice;
        // the fresh sort_time also moves them to the end of findMemberListById, which sorts
        // ascending.
        remove("ref_id=? AND item_id=?", args(str(json, "circleId"), str(json, "userId")));
        append(member, "", str(json, "userId"), str(json, "circleId"), 0, intVal(json, "canWriteTopic"),
                System.currentTimeMillis());
    }

    public List<CircleMember> findMemberListById(String circleId) {
        return findList(CircleMember.class, "ref_id=?", args(circleId), "sort_time");
    }

    public int findCanWriteTopicNum(String circleId) {
        // Counts members whose canWriteTopic is 1; any other value is not counted.
        return count("ref_id=? AND status=1", args(circleId));
    }

    public void removeMemberByIds(String circleId, String userId) {
        remove("ref_id=? AND item_id=?", args(circleId, userId));
    }

    public void removeAllMemberById(String circleId) {
        remove("ref_id=?", args(circleId));
    }

    public void modifyRealName(String circleId, String userId, String realName) {
        modifyField("ref_id=? AND item_id=?", args(circleId, userId), "realName", realName);
    }
}
