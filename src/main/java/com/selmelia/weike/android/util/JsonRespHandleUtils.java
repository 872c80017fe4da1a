/*
 * Turns JSON pushed or returned over the socket into local records: followed public accounts,
 * public-account messages, friend-list versions and group details. Every entry point first runs
 * the text through parse, which yields null for blank or malformed input, so the method returns
 * its empty result early. array and saveDetails then bring the varying payload shapes into plain
 * lists. Subscriptions, message details and groups are written through the DBManager adapters,
 * while version strings and timestamps go into NoticeDB or AppstoreConfigManager. The two
 * synchronized methods share the class lock, so a public-list save and a message-detail save never
 * run at the same time.
 */
package com.selmelia.weike.android.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.entity.subscription.Subscription;

/**
 * 处理socket应答/推送中的JSON内容（公众号、好友版本、群详情）
 */
public class JsonRespHandleUtils {

    private static final String TAG = JsonRespHandleUtils.class.getSimpleName();

    /**
     * Returns null instead of throwing for null, blank or unparsable text, and logs the raw text
     * on failure, so every caller can treat a bad payload the same as an absent one.
     */
    private static JSONObject parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "JSON解析失败：" + json, e);
            return null;
        }
    }

    /**
     * Tries each key in order and returns the first array found, so one method can accept both
     * field names; with none present it returns an empty array and the callers' loops run zero
     * times.
     */
    private static JSONArray array(JSONObject json, String... keys) {
        for (String key : keys) {
            JSONArray array = json.getJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        return new JSONArray();
    }

    /**
     * 已关注的公众号列表(publicList)保存到本地
     */
    public static synchronized void handlePublicAttentedInfoRespMessage(String json, String userId, NoticeDB noticeDB) {
        JSONObject obj = parse(json);
        if (obj == null) {
            return;
        }
        // Accepts the list under publicList or, failing that, under list.
        JSONArray array = array(obj, "publicList", "list");
        for (int i = 0; i < array.size(); i++) {
            Subscription subscription = array.getJSONObject(i).toJavaObject(Subscription.class);
            subscription.setUserId(userId);
            subscription.setAttention(true);
            // 保留本地已有的最新消息
            Subscription stored = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(userId, subscription.getId());
            // The stored latest message and its time are carried over only when the server entry
            // has no content; otherwise the server's values replace them.
            if (stored != null && subscription.getContent() == null) {
                subscription.setContent(stored.getContent());
                subscription.setUpdateTime(stored.getUpdateTime());
            }
            DBManager.getSubscriptionDaoAdapter().addOrModifySubscription(subscription);
        }
        // The version is saved under one fixed key, not per user, and only when the response
        // carries one.
        if (noticeDB != null && obj.containsKey("version")) {
            noticeDB.setStringValue("public.attented.version", obj.getString("version"));
        }
    }

    /**
     * 好友版本查询应答：保存最新版本号
     *
     * @return 好友列表有变化(需要重新获取)
     */
    public static boolean handleFromQueryFriendVersionIIResp(String json, String userId, NoticeDB noticeDB) {
        JSONObject obj = parse(json);
        if (obj == null) {
            return false;
        }
        // When the response has no version, or there is no NoticeDB to compare with, the server's
        // own changed flag decides, and that is false if the field is missing too.
        String version = obj.getString("version");
        if (version == null || noticeDB == null) {
            return obj.getBooleanValue("changed");
        }
        String key = "friend.version." + userId;
        // Compares with the version stored for this user, and the first call has nothing stored,
        // so it reports a change. Example: stored "5" and response "5" give false, while response
        // "6" gives true and stores "6".
        boolean changed = !version.equals(noticeDB.getStringValue(key));
        noticeDB.setStringValue(key, version);
        return changed;
    }

    /**
     * 群详情应答：把群成员编号加入 relatedUserIds
     *
     * @return 当前用户在群中的身份(memberType)
     */
    public static int handleGroupDetailVersionIIResp(Context context, String json, String groupId,
            Set<String> relatedUserIds, LoginedUser loginedUser, boolean isFromQrcode) {
        JSONObject obj = parse(json);
        if (obj == null) {
            return 0;
        }
        JSONArray members = array(obj, "memberList", "members");
        Set<String> memberIds = new HashSet<String>();
        List<MsgGroupMember> nickNames = new ArrayList<MsgGroupMember>();
        // Each member entry may be an object with userId and an optional nickName, or a bare value
        // such as 1001, which becomes the id "1001".
        for (int i = 0; i < members.size(); i++) {
            Object item = members.get(i);
            String memberId = item instanceof JSONObject ? ((JSONObject) item).getString("userId") : String.valueOf(item);
            // Only entries that carry nickName are queued for the nickname update, so members left
            // out keep the name already stored.
            if (item instanceof JSONObject && ((JSONObject) item).containsKey("nickName")) {
                MsgGroupMember member = new MsgGroupMember(groupId, memberId);
                member.setRemarkName(((JSONObject) item).getString("nickName"));
                nickNames.add(member);
            }
            // relatedUserIds may be null, and ids are still collected into memberIds; because it
            // is a set, repeated ids are stored once.
            if (memberId != null && relatedUserIds != null) {
                relatedUserIds.add(memberId);
            }
            if (memberId != null) {
                memberIds.add(memberId);
            }
        }
        // Group data is written only when memberType is 1 and a user is logged in, and any other
        // type returns without touching the database. allowTopic defaults to 1 when the field is
        // absent.
        if (obj.getIntValue("memberType") == 1 && loginedUser != null) {
            // 群资料与成员存入本地群表、群成员表
            DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(new MsgGroup(groupId, loginedUser.getUserId(),
                    obj.getString("groupName"), obj.getString("avatarUrl"), obj.getString("memberHash"),
                    obj.getString("masterId"), obj.getIntValue("isHigher"), obj.getString("summary"),
                    obj.containsKey("allowTopic") ? obj.getIntValue("allowTopic") : 1), loginedUser.getUserId());
            DBManager.getMsgGroupMemberDaoAdapter().removeAndAddGroupMembers(groupId, memberIds, null);
            // 群昵称：回复只带上次请求以来改过的，记下回复时间供下次请求(MsgClient.updateGroupInfo)
            DBManager.getMsgGroupMemberDaoAdapter().batchUpdateGroupUserName(nickNames);
            // A missing updateTime is stored as 0, under a key that joins a fixed prefix with the
            // group id and is kept per user.
            AppstoreConfigManager.setLong(loginedUser.getUserId(), "group.nickname.updatetime" + groupId,
                    obj.getLongValue("updateTime"));
        }
        // Also 0 when memberType is missing.
        return obj.getIntValue("memberType");
    }

    /**
     * 公众号在线消息：保存消息，返回最新消息对应的公众号（content、updateTime 为最新消息）
     */
    public static Subscription handlePublicOnlineMsgMessage(String paramsJson, String userId) {
        JSONObject obj = parse(paramsJson);
        if (obj == null) {
            return null;
        }
        // Messages are saved before the result is built, so they stay stored even when no public
        // id is found and null is returned.
        List<SubMsgDetail> details = saveDetails(obj, userId);
        String publicId = obj.getString("publicId");
        // A top-level publicId wins; otherwise the public id of the last message is used.
        if (publicId == null && !details.isEmpty()) {
            publicId = details.get(details.size() - 1).getPublicId();
        }
        if (publicId == null) {
            return null;
        }
        // The result is a new object holding only id, user, content and time, not the stored
        // subscription; updatePublicLastMsgByLocalData can merge such an object with local data.
        Subscription subscription = new Subscription();
        subscription.setId(publicId);
        subscription.setUserId(userId);
        if (!details.isEmpty()) {
            SubMsgDetail last = details.get(details.size() - 1);
            // A null title falls back to remark; with no messages, content and updateTime stay
            // unset.
            subscription.setContent(last.getTitle() != null ? last.getTitle() : last.getRemark());
            subscription.setUpdateTime(last.getCreateTime() != null ? last.getCreateTime() : new Date());
        }
        return subscription;
    }

    /**
     * 用本地保存的公众号信息补全，并保存最新消息内容
     */
    public static Subscription updatePublicLastMsgByLocalData(Subscription subscription) {
        if (subscription == null) {
            return null;
        }
        // A missing time becomes the current time before saving.
        if (subscription.getUpdateTime() == null) {
            subscription.setUpdateTime(new Date());
        }
        Subscription stored = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(subscription.getUserId(), subscription.getId());
        // When a local record exists, only its content and time are overwritten, and that record
        // is saved and returned with its other fields kept; otherwise the partial object itself is
        // inserted.
        if (stored != null) {
            stored.setContent(subscription.getContent());
            stored.setUpdateTime(subscription.getUpdateTime());
            subscription = stored;
        }
        DBManager.getSubscriptionDaoAdapter().addOrModifySubscription(subscription);
        return subscription;
    }

    /**
     * 公众号消息详情：保存消息，返回确认内容 {"msgIds":[...]}，没有消息时返回null
     */
    public static synchronized String handlePublicMsgDetailsMessage(String paramsJson, String userId) {
        JSONObject obj = parse(paramsJson);
        if (obj == null) {
            return null;
        }
        List<SubMsgDetail> details = saveDetails(obj, userId);
        // No messages means no acknowledgement.
        if (details.isEmpty()) {
            return null;
        }
        // 公众号的最新消息为最后一条
        SubMsgDetail last = details.get(details.size() - 1);
        // A public account not yet stored locally gets a new record with just id and user.
        Subscription subscription = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(userId, last.getPublicId());
        if (subscription == null) {
            subscription = new Subscription();
            subscription.setId(last.getPublicId());
            subscription.setUserId(userId);
        }
        // Here an empty title, not only a null one, falls back to remark.
        subscription.setContent(Validators.isEmpty(last.getTitle()) ? last.getRemark() : last.getTitle());
        // createTime is never null here because saveDetails fills it.
        subscription.setUpdateTime(last.getCreateTime());
        DBManager.getSubscriptionDaoAdapter().addOrModifySubscription(subscription);
        // Acknowledges every saved message id in list order; two messages give a msgIds array of
        // their two ids.
        JSONArray ids = new JSONArray();
        for (SubMsgDetail detail : details) {
            ids.add(detail.getId());
        }
        JSONObject ack = new JSONObject();
        ack.put("msgIds", ids);
        return ack.toJSONString();
    }

    /**
     * Accepts a msgList array or, when that is absent and the top level has an id, treats the
     * whole object as one message; with neither, the list is empty.
     */
    private static List<SubMsgDetail> saveDetails(JSONObject obj, String userId) {
        List<SubMsgDetail> details = new ArrayList<SubMsgDetail>();
        JSONArray array = obj.getJSONArray("msgList");
        if (array == null && obj.containsKey("id")) {
            array = new JSONArray();
            array.add(obj);
        }
        for (int i = 0; array != null && i < array.size(); i++) {
            SubMsgDetail detail = array.getJSONObject(i).toJavaObject(SubMsgDetail.class);
            detail.setUserId(userId);
            // Each message gets the user id, the top-level publicId when it has none, and the
            // current time when createTime is missing. It is then stored one at a time in array
            // order, and callers take the last element as the newest.
            if (detail.getPublicId() == null) {
                detail.setPublicId(obj.getString("publicId"));
            }
            if (detail.getCreateTime() == null) {
                detail.setCreateTime(new Date());
            }
            DBManager.getSubMsgDetailDaoAdapter().addDetails(detail);
            details.add(detail);
        }
        return details;
    }
}
