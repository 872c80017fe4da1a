/*
 * Keeps the home page conversation list, with one row per user, contentId and message type, which
 * KEY matches. addHomePageMsgList inserts only when a row is absent, while addHomePageClazzList
 * saves without checking. Each row's sort_time follows its modifyTime: every modifyModifyTime
 * variant updates fields in the data and then the sort_time column through sortTime.
 * getHomePageMsgLists re-sorts rows in memory by pin time before modify time, so pinning through
 * updateTopTime changes display order without touching sort_time.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页消息列表(home_page_msg)：每个用户、每个会话(contentId)与类型一行，按置顶时间、修改时间排序。
 */
public class HomePageMsgListDaoAdapter extends EntityStoreDao {

    /**
     * Matches one conversation by owner user, contentId and type, in that order.
     */
    private static final String KEY = "owner_user_id=? AND item_id=? AND type=?";

    @Override
    protected String table() {
        return "home_page_msg";
    }

    private static int typeOf(HomePageMsg msg) {
        // A message with no type is stored and matched as type 0.
        return msg.getType() == null ? 0 : msg.getType().getValue();
    }

    private static String text(Object value) {
        // Null ids become empty strings so they can still be bound as query arguments.
        return value == null ? "" : value.toString();
    }

    private static long time(Date date) {
        // A null date maps to 0, which sorts last in newest-first order.
        return date == null ? 0L : date.getTime();
    }

    /**
     * 不存在时加入并返回true，已存在时返回false
     */
    public boolean addHomePageMsgList(HomePageMsg msg) {
        if (msg == null) {
            return false;
        }
        String userId = text(msg.getUserId());
        String contentId = text(msg.getContentId());
        // Because of this check, a second add for the same user, contentId and type is ignored and
        // the old data is kept.
        if (count(KEY, args(userId, contentId, typeOf(msg))) > 0) {
            return false;
        }
        append(msg, userId, contentId, null, typeOf(msg), 0, time(msg.getModifyTime()));
        return true;
    }

    public void addHomePageMsgList(List<HomePageMsg> list) {
        if (list == null) {
            return;
        }
        for (HomePageMsg msg : list) {
            addHomePageMsgList(msg);
        }
    }

    /**
     * 班级消息：已存在的替换
     */
    public void addHomePageClazzList(List<HomePageMsg> list) {
        if (list == null) {
            return;
        }
        for (HomePageMsg msg : list) {
            String userId = text(msg.getUserId());
            String contentId = text(msg.getContentId());
            // Calls save directly with no existence check, unlike addHomePageMsgList, which checks
            // first and then uses append.
            save(msg, userId, contentId, null, typeOf(msg), 0, time(msg.getModifyTime()));
        }
    }

    public void removeMsgListIfExists(String contentId, int type, String userId) {
        remove(KEY, args(userId, contentId, type));
    }

    /**
     * 删除用户某类型的全部首页消息
     */
    public void removeMsgListIfExists(int type, String userId) {
        remove("owner_user_id=? AND type=?", args(userId, type));
    }

    public List<HomePageMsg> getHomePageMsgLists(String userId, boolean jxhdEnable) {
        // The SQL order is only a starting point, since the list is re-sorted below.
        List<HomePageMsg> list = findList(HomePageMsg.class, "owner_user_id=?", args(userId), "sort_time DESC");
        List<HomePageMsg> result = new ArrayList<HomePageMsg>();
        for (HomePageMsg msg : list) {
            // 未开通家校互动时不显示班级圈
            if (!jxhdEnable && typeOf(msg) == NewMsgTypeEnum.BANJIQUAN.getValue()) {
                continue;
            }
            result.add(msg);
        }
        // Pinned rows come first because a higher topTime wins; for example, topTime 500 beats 0.
        // Among equal topTime values the later modifyTime comes first, and a null modifyTime
        // counts as 0.
        Collections.sort(result, new Comparator<HomePageMsg>() {
            @Override
            public int compare(HomePageMsg lhs, HomePageMsg rhs) {
                if (lhs.getTopTime() != rhs.getTopTime()) {
                    return lhs.getTopTime() > rhs.getTopTime() ? -1 : 1;
                }
                long l = time(lhs.getModifyTime());
                long r = time(rhs.getModifyTime());
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        return result;
    }

    public HomePageMsg getHomePageSingle(String userId, int type) {
        // sort_time DESC picks the row of that type with the latest modify time.
        return findOne(HomePageMsg.class, "owner_user_id=? AND type=?", args(userId, type), "sort_time DESC");
    }

    /**
     * 用户的班级列表
     */
    public List<Clazz> getAllClazzLists(String userId, boolean jxhdEnable) {
        // Reads from the class DAO obtained through DBManager, not from this table.
        return DBManager.getClazzDaoAdapter().getClazzList(userId);
    }

    public void updateTopTime(String userId, String contentId, int type, long topTime) {
        // Writes topTime into the stored data only; sort_time stays as is, because ordering by pin
        // happens in getHomePageMsgLists.
        modifyField(KEY, args(userId, contentId, type), "topTime", topTime);
    }

    public void batchUpdateTopTime(List<HomePageMsg> list) {
        if (list == null) {
            return;
        }
        for (HomePageMsg msg : list) {
            // Each element is matched with the same rules used when it was added: null ids become
            // empty strings and a null type becomes 0.
            updateTopTime(text(msg.getUserId()), text(msg.getContentId()), typeOf(msg),
                    msg.getTopTime());
        }
    }

    /**
     * 置顶时间，key为类型值+contentId
     */
    public Map<String, Long> getAllTopTime(String userId) {
        Map<String, Long> map = new HashMap<String, Long>();
        for (HomePageMsg msg : findList(HomePageMsg.class, "owner_user_id=?", args(userId), null)) {
            // Only pinned rows, those with topTime above 0, are included. The key joins the type
            // value and contentId; for example, type 3 and contentId abc give 3abc.
            if (msg.getTopTime() > 0) {
                map.put(typeOf(msg) + text(msg.getContentId()), msg.getTopTime());
            }
        }
        return map;
    }

    /**
     * 会话有新消息：修改时间改为当前
     */
    public void modifyModifyTime(String contentId, int type, String userId) {
        // Uses the current time and leaves content and title unchanged.
        modifyModifyTime(contentId, type, userId, new Date(), null);
    }

    public void modifyModifyTime(String contentId, int type, String userId, Date modifyTime, String content) {
        modifyModifyTime(contentId, type, userId, modifyTime, content, null);
    }

    public void modifyModifyTime(String contentId, int type, String userId, Date modifyTime, String content,
                                 String title) {
        String[] whereArgs = args(userId, contentId, type);
        List<String> fields = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        fields.add("modifyTime");
        values.add(time(modifyTime));
        // A null content or title is left out of the update, so the stored value is kept;
        // modifyTime is always written.
        if (content != null) {
            fields.add("content");
            values.add(content);
        }
        if (title != null) {
            fields.add("title");
            values.add(title);
        }
        modifyFields(KEY, whereArgs, fields.toArray(new String[0]), values.toArray());
        // sort_time is updated after the data, so newest-first queries such as getHomePageSingle
        // see the new time.
        sortTime(KEY, whereArgs, modifyTime);
    }

    /**
     * 按类型修改(无contentId的消息，如单位通知)
     */
    public void modifyModifyTime(int type, String userId, Date modifyTime, String content, String title) {
        String where = "owner_user_id=? AND type=?";
        String[] whereArgs = args(userId, type);
        // Unlike the contentId variant, this one writes content and title even when they are null,
        // and it changes every row of this type for the user.
        modifyFields(where, whereArgs, new String[]{"modifyTime", "content", "title"},
                new Object[]{time(modifyTime), content, title});
        sortTime(where, whereArgs, modifyTime);
    }

    public void modifyModifyTime(int type, String userId, Date modifyTime, String contentId, String content,
                                 String title) {
        // The argument order differs from the contentId-first overload; this method only reorders
        // the arguments and forwards them.
        modifyModifyTime(contentId, type, userId, modifyTime, content, title);
    }

    public void modifyModifyTimeForSysNotice(String contentId, int type, String userId, Date modifyTime) {
        // Only modifyTime and sort_time change; content and title are kept.
        modifyModifyTime(contentId, type, userId, modifyTime, null);
    }

    private void sortTime(String where, String[] whereArgs, Date modifyTime) {
        android.content.ContentValues cv = new android.content.ContentValues();
        // sort_time mirrors time(modifyTime), so a null date gives 0.
        cv.put("sort_time", time(modifyTime));
        updateColumns(cv, where, whereArgs);
    }

}
