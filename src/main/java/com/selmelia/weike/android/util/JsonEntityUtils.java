/*
 * Turns parsed server replies (fastjson objects) into the app's entities, lists and maps, and
 * several methods also write what they parsed into local DAOs or the cache before returning it. A
 * few private helpers do every lookup. arrayOf and jsonOf try each given key in turn, accepting
 * either a nested value or a string that holds JSON text, and otherwise fall back to the first
 * array in the reply or to the whole reply. listOf and objOf bind the chosen part to an entity
 * class, and str returns the first non-null value as text, or "". Most public methods return
 * Object, so each caller casts to the shape that method builds. Where local rows are replaced,
 * removal always runs before insertion.
 */
package com.selmelia.weike.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.CircleMemberDao;
import com.selmelia.weike.android.entity.ContactSchoolMember;
import com.selmelia.weike.android.db.ContactSchoolMemberDao;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.LearningCircleDao;
import com.selmelia.weike.android.db.MyChildInfoDao;
import com.selmelia.weike.android.db.MyClazzInfoDao;
import com.selmelia.weike.android.db.MyClazzListDao;
import com.selmelia.weike.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.weike.android.dto.SysAndAppNoticeBigDto;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.AppInfo;
import com.selmelia.weike.android.entity.Attendance;
import com.selmelia.weike.android.entity.CircleInfo;
import com.selmelia.weike.android.entity.CircleMember;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.CircleShareComment;
import com.selmelia.weike.android.entity.CircleSharePraise;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.Department;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.HomePageMsg;
import java.util.Date;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.HomeworkDto;
import com.selmelia.weike.android.entity.HomeworkQlibRefDto;
import com.selmelia.weike.android.entity.Integral;
import com.selmelia.weike.android.entity.IndexFast;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MobilePrivacy;
import com.selmelia.weike.android.entity.MyChildInfo;
import com.selmelia.weike.android.entity.MyChildList;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.MyClazzInfo;
import com.selmelia.weike.android.entity.MyClazzList;
import com.selmelia.weike.android.entity.Power;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SchoolLaunch;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.entity.ScoreRank;
import com.selmelia.weike.android.entity.ScoreReceive;
import com.selmelia.weike.android.entity.StartData;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.entity.UpdateModel;
import com.selmelia.weike.android.entity.UserIntegral;
import com.selmelia.weike.android.entity.WareInfo;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.entity.officedoc.OfficeDoc;
import com.selmelia.weike.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.weike.android.entity.officedoc.OfficeRegister;
import com.selmelia.weike.android.entity.subscription.SubData;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryMsgDetail;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryTemplete;

/**
 * 把服务器应答(数据在顶层)转成实体。字段名与实体属性名一致，按属性名映射(fastjson)。
 * 列表取指定键的数组，键不存在时取应答中的第一个数组；对象取指定键的对象，键不存在时用整个应答。
 */
public class JsonEntityUtils {

    /**
     * Log tag for the two methods that parse raw reply text themselves and swallow
     * RuntimeExceptions.
     */
    private static final String TAG = JsonEntityUtils.class.getSimpleName();

    // ------------------------------------------------------------------ 通用

    private static JSONArray arrayOf(JSONObject json, String... keys) {
        // A null reply yields a fresh empty array, so every caller can loop over the result
        // without a null check.
        if (json == null) {
            return new JSONArray();
        }
        // Keys are tried in the order given and the first usable one wins. For example, with keys
        // "moduleList" and "list" and a reply of {"list":[1,2]}, the loop skips the absent
        // "moduleList" and returns the two-element array.
        for (String key : keys) {
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            // A string counts as an array only when its trimmed text starts with "[". parseArray
            // throws on malformed text, and only getIndexModuleList and getWorkAppRecommendMap
            // catch that.
            if (value instanceof String && ((String) value).trim().startsWith("[")) {
                return JSON.parseArray((String) value);
            }
        }
        // Fallback when no key matched: the first array value the reply's map yields while
        // iterating. If a reply holds several arrays, which one is taken depends on that iteration
        // order.
        for (Object value : json.values()) {
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        return new JSONArray();
    }

    /**
     * Builds the list element by element. Objects are bound by property name, items already of the
     * target class are cast, and anything else, such as nulls or numbers, is dropped. For example,
     * [{"a":1}, null, 5] bound to an entity class gives a one-element list.
     */
    private static <T> ArrayList<T> listOf(JSONObject json, Class<T> clazz, String... keys) {
        ArrayList<T> list = new ArrayList<T>();
        JSONArray array = arrayOf(json, keys);
        for (int i = 0; i < array.size(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                list.add(((JSONObject) item).toJavaObject(clazz));
            } else if (item != null && clazz.isInstance(item)) {
                list.add(clazz.cast(item));
            }
        }
        return list;
    }

    /**
     * Same lookup as arrayOf, but for objects. A null reply gives a new empty object; when no key
     * matches, the reply itself is returned rather than a copy.
     */
    private static JSONObject jsonOf(JSONObject json, String... keys) {
        if (json == null) {
            return new JSONObject();
        }
        for (String key : keys) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            if (value instanceof String && ((String) value).trim().startsWith("{")) {
                return JSON.parseObject((String) value);
            }
        }
        // Fallback that lets flat replies bind directly. For example, a reply that has no
        // "groupShare" key is bound as a GroupShare as a whole.
        return json;
    }

    /**
     * Binds whatever jsonOf picked, so a missing key means the top-level fields are bound instead
     * of the nested ones.
     */
    private static <T> T objOf(JSONObject json, Class<T> clazz, String... keys) {
        return jsonOf(json, keys).toJavaObject(clazz);
    }

    /**
     * Returns the first key whose value is non-null, converted to text by getString, so {"id":12}
     * with keys "userId","id" gives "12". A missing reply or no matching key gives "", so callers
     * test length rather than null.
     */
    private static String str(JSONObject json, String... keys) {
        if (json == null) {
            return "";
        }
        for (String key : keys) {
            String value = json.getString(key);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    private static Map<String, Object> mapOf(JSONObject json) {
        // A shallow copy, so callers can add keys without touching the reply, while nested values
        // are still shared with it.
        return json == null ? new HashMap<String, Object>() : new HashMap<String, Object>(json);
    }

    public static String getNotNullString(JSONObject json, String key) {
        // Gives "" for both a null reply and an absent key.
        String value = json == null ? null : json.getString(key);
        return value == null ? "" : value;
    }

    public static String getNotNullString(org.json.JSONObject json, String key) {
        // Overload for org.json objects, handed to JsonUtils.getString.
        return JsonUtils.getString(json, key);
    }

    public static List<String> getListFromJsonArray(JSONArray array) {
        List<String> list = new ArrayList<String>();
        // The null check sits in the loop condition, so a null array gives an empty list.
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static String getJsonByCommentList(List<?> comments) {
        // A null list is serialized as an empty JSON array instead of null.
        return JSON.toJSONString(comments == null ? new ArrayList<Object>() : comments);
    }

    // ------------------------------------------------------------------ 版本、首页、配置

    public static Object dealWithVersionUpdate(JSONObject json) {
        // Binds the nested "verInfo" object when present; otherwise the reply itself is bound.
        return objOf(json, UpdateModel.class, "verInfo");
    }

    public static List<IndexFast> getIndexModuleList(String reply) {
        // Takes raw reply text. Blank text, unparsable text and binding errors all end in an empty
        // list, so callers never see an exception from here.
        if (reply == null || reply.trim().length() == 0) {
            return new ArrayList<IndexFast>();
        }
        try {
            return listOf(JSON.parseObject(reply), IndexFast.class, "moduleList", "functionModuleList", "list");
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
            return new ArrayList<IndexFast>();
        }
    }

    public static Object getStartDate(JSONObject json) {
        // Start-page entries come from the first of these keys present, or else from the first
        // array in the reply.
        return listOf(json, StartData.class, "startDataList", "pageList", "list");
    }

    /**
     * 学校启动页，按调用方的学校键(schoolId)保存；version 与本地相同(无更新)时返回null（调用方按 SchoolLaunch 读取）
     */
    public static Object getSchoolLaunchData(JSONObject json, String version, String schoolId) {
        // When no launch key is present, the whole reply is treated as the launch data.
        JSONObject data = jsonOf(json, "schoolLaunch", "schoolPage", "launch");
        String newVersion = data.getString("version");
        // The comparison is exact string equality, so a local "2" against a server "2.0" counts as
        // new. A reply without a version never returns null.
        if (newVersion != null && newVersion.equals(version)) {
            return null;
        }
        // The caller's schoolId overwrites any schoolId bound from the reply.
        SchoolLaunch launch = data.toJavaObject(SchoolLaunch.class);
        launch.setSchoolId(schoolId);
        return launch;
    }

    public static Object getConfigSSIDs(JSONObject json) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        // Builds a map from mapType to one string of SSIDs. For example,
        // {"mapType":1,"ssids":["a","b"]} maps 1 to "a,b".
        JSONArray array = arrayOf(json, "ssidList", "ssidConfig", "list");
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            Integer mapType = item.getInteger("mapType");
            // "ssids" takes precedence over "ssid" whenever that key exists. With neither key,
            // String.valueOf(null) stores the text "null".
            Object ssids = item.containsKey("ssids") ? item.get("ssids") : item.get("ssid");
            String value = ssids instanceof JSONArray ? joinArray((JSONArray) ssids) : String.valueOf(ssids);
            // Entries without a mapType are dropped. A repeated mapType keeps the value of the
            // later entry.
            if (mapType != null) {
                map.put(mapType, value);
            }
        }
        return map;
    }

    private static String joinArray(JSONArray array) {
        // The separator is added only before the second and later elements, so the result has no
        // trailing comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(array.getString(i));
        }
        return sb.toString();
    }

    public static Map<String, Object> getWorkAppRecommendMap(String reply, String userId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Empty or null text returns an empty map rather than null.
        if (reply == null || reply.length() == 0) {
            return map;
        }
        try {
            // All top-level keys of the reply are copied first; a later failure leaves those
            // copied keys in place.
            map.putAll(JSON.parseObject(reply));
            // 调用方把 officeAppList 当作 List<StudyBaoFast> 使用
            Object apps = map.get("officeAppList");
            if (apps instanceof JSONArray) {
                // Replaces the raw array with a bound list so that the stored value matches what
                // callers cast it to.
                map.put("officeAppList", ((JSONArray) apps).toJavaList(StudyBaoFast.class));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        return map;
    }

    public static Object getAppCount(JSONObject json) {
        // Counts come from the first of these keys present, or else from the first array in the
        // reply.
        return listOf(json, StudyBaoFast.class, "countList", "appList", "list");
    }

    public static Object getOfficeHaveDoNum(JSONObject json) {
        // Returns a shallow copy of the reply so the caller can read its counts by key.
        return mapOf(json);
    }

    // ------------------------------------------------------------------ 账号、通知

    public static Object dealWithRegister(JSONObject json, String userType) {
        // Returns the first of these fields present, as text, or "" when none is present.
        return str(json, "weikehao", "sequence", "userName");
    }

    public static Object getSchoolNoticeAuth(JSONObject json) {
        // Returns the auth value as text, or "" when neither key is present.
        return str(json, "schoolNoticeAuth", "auth");
    }

    /**
     * 备注名列表，每项含 remarkUserId、remarkName
     */
    public static Object getRemarkList(JSONObject json, Object noticeDB) {
        // Each row is normalized to exactly the two documented keys and reads alternate source
        // names in order. A row lacking all of them gets "" values rather than missing keys.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray array = arrayOf(json, "remarkList", "list");
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("remarkUserId", str(item, "remarkUserId", "targetUserId", "userId"));
            map.put("remarkName", str(item, "remarkName", "remark", "name"));
            list.add(map);
        }
        return list;
    }

    public static Notice getLatestNotice(JSONObject json, String userId) {
        // jsonOf falls back to the whole reply, so null comes back only for a null or empty reply
        // or an empty "latestNotice" object. A flat non-empty reply is bound as the notice itself.
        JSONObject data = jsonOf(json, "latestNotice");
        return data.isEmpty() ? null : data.toJavaObject(Notice.class);
    }

    public static Object getNoticeData(JSONObject json) {
        return listOf(json, Notice.class, "noticeList", "list");
    }

    public static SysAndAppNoticeBigDto getSysAndAppNoticeBig(JSONObject json) {
        // A null reply gives null rather than an empty DTO.
        return json == null ? null : json.toJavaObject(SysAndAppNoticeBigDto.class);
    }

    /**
     * Takes the array directly; a null array gives an empty list.
     */
    public static List<NoticeCategory> getNoticeCategorys(JSONArray array) {
        List<NoticeCategory> list = new ArrayList<NoticeCategory>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i).toJavaObject(NoticeCategory.class));
        }
        return list;
    }

    public static Object getNoticeCategoryTempletes(JSONObject json) {
        // Template rows come from the first of these keys present, or else from the first array in
        // the reply.
        return listOf(json, NoticeCategoryTemplete.class, "templeteList", "noticeTempleteList", "list");
    }

    public static Object getNoticeCategoryMsgDetials(JSONObject json) {
        return listOf(json, NoticeCategoryMsgDetail.class, "noticeList", "list");
    }

    public static Object dealWithSchoolNotice(JSONObject json, Object loginedUser, int type) {
        return listOf(json, SchoolNotice.class, "schoolNoticeList", "list");
    }

    public static Object getSchoolNoticeList(JSONObject json, String userId, Object eventType, int currentTab,
            SchoolNoticeDaoAdapter noticeDao) {
        // Each notice is stamped with the caller's user id before the batch save, so the saved
        // rows and the returned list are the same objects.
        ArrayList<SchoolNotice> list = listOf(json, SchoolNotice.class, "schoolNoticeList", "list");
        for (SchoolNotice notice : list) {
            notice.setUserId(userId);
        }
        // The DAO is skipped when it is absent or there is nothing to store.
        if (noticeDao != null && !list.isEmpty()) {
            noticeDao.addBatchNotice(list);
        }
        return list;
    }

    /**
     * 首页消息：每个班级一条班级圈消息(messageDetail 类型1、2、5、6计入 unreadState，3、4计入 unreadedNum)，
     * 有 latestMsgList 时另加成绩报告，未读的学校通知另加一条（与 LatestMsgTask 同一应答）
     */
    public static Object getUnReadMsg(JSONObject json, Object userId) {
        // The user id is turned into text with String.valueOf, so a null id becomes "null" in
        // every message built below.
        String uid = String.valueOf(userId);
        ArrayList<HomePageMsg> list = new ArrayList<HomePageMsg>();
        // Class-circle messages and the score notice are read only when "latestMsgList" exists;
        // the school notice below is read either way.
        JSONArray groups = json == null ? null : json.getJSONArray("latestMsgList");
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                JSONObject item = groups.getJSONObject(i);
                HomePageMsg msg = homePageMsg(uid, NewMsgTypeEnum.BANJIQUAN, item.getString("groupId"),
                        item.getString("latestShare"), item.getLongValue("modifyTime"));
                // Each call also updates the stored class icon for this group, using the group id
                // held in contentId.
                DBManager.getClazzDaoAdapter().updateClazzIcon(msg.getContentId(), item.getString("logoPath"));
                msg.setHeadIcon(item.getString("logoPath"));
                msg.setTitle(item.getString("groupName"));
                // Unread counts are split by type. For example, details of (type 1, 2), (type 3,
                // 4) and (type 7, 9) give share 2 and zanPing 4, and type 7 is ignored.
                JSONArray details = item.getJSONArray("messageDetail");
                int zanPing = 0, share = 0;
                for (int j = 0; details != null && j < details.size(); j++) {
                    int type = details.getJSONObject(j).getIntValue("type");
                    int num = details.getJSONObject(j).getIntValue("unReadNum");
                    if (type == 3 || type == 4) {
                        zanPing += num;
                    } else if (type >= 1 && type <= 6) {
                        share += num;
                    }
                }
                // Counts are set only when details exist; otherwise the message keeps
                // HomePageMsg's own defaults.
                if (details != null && !details.isEmpty()) {
                    msg.setUnreadNotice(0);
                    msg.setUnreadedNum(zanPing);
                    msg.setUnreadState(share);
                }
                list.add(msg);
            }
            JSONObject score = json.getJSONObject("scoreNotice");
            if (score != null) {
                // The child of the latest report is cached under a key that includes the user id,
                // so a later screen can find it per user.
                CacheUtils.setObjectToCache("report.lastest.child.id" + uid, score.getString("childId"));
                // The report message uses a fixed content id instead of a group id, so it stays
                // apart from the class entries.
                HomePageMsg msg = homePageMsg(uid, NewMsgTypeEnum.REPORT, "11111111111111111111111111111111",
                        score.getString("latestShare"), score.getLongValue("modifyTime"));
                msg.setUnreadedNum(score.getIntValue("unReadNum"));
                list.add(msg);
            }
        }
        JSONObject school = json == null ? null : json.getJSONObject("latestSchoolNotice");
        // A school notice is added only when its unread count is above zero. Its content id is the
        // user id, and its time comes from creationTime instead of modifyTime.
        if (school != null && school.getIntValue("unReadNum") > 0) {
            HomePageMsg msg = homePageMsg(uid, NewMsgTypeEnum.NOTICE, uid, school.getString("content"),
                    school.getLongValue("creationTime"));
            msg.setTitle(school.getString("schoolName") + "通知");
            msg.setUnreadedNum(school.getIntValue("unReadNum"));
            list.add(msg);
        }
        return list;
    }

    private static HomePageMsg homePageMsg(String userId, NewMsgTypeEnum type, String contentId, String content,
            long modifyTime) {
        // Shared builder for the three message kinds. A missing time reads as 0 through
        // getLongValue and becomes the epoch date.
        HomePageMsg msg = new HomePageMsg();
        msg.setUserId(userId);
        msg.setType(type);
        msg.setContentId(contentId);
        msg.setContent(content);
        msg.setModifyTime(new Date(modifyTime));
        return msg;
    }

    public static Object getMobilePrivacy(JSONObject json) {
        // Returns a copy of every top-level field, plus a "mobilePrivacy" entry holding the bound
        // entity, which replaces any raw value stored under that key.
        Map<String, Object> map = mapOf(json);
        map.put("mobilePrivacy", objOf(json, MobilePrivacy.class, "privacy", "mobilePrivacy"));
        return map;
    }

    public static Subscription getSubscription(JSONObject json, LoginedUser loginedUser) {
        // Binds the nested "info" object, or the whole reply when it is absent.
        return objOf(json, Subscription.class, "info");
    }

    public static Object getSubMenuData(JSONObject json) {
        return objOf(json, SubData.class, "subData", "menu");
    }

    public static Object getSubMenuMsg(JSONObject json, Object userId) {
        // The detail is bound from "msg" or "msgDetail", or else from the reply itself, then
        // stamped with the caller's user id as text.
        SubMsgDetail detail = objOf(json, SubMsgDetail.class, "msg", "msgDetail");
        detail.setUserId(String.valueOf(userId));
        return detail;
    }

    public static Object getBindSubList(JSONObject json) {
        // Subscriptions come from "publicList", "list", or else the first array in the reply.
        return listOf(json, Subscription.class, "publicList", "list");
    }

    public static Object getUserEnable(JSONObject json) {
        // The user, group and notice flag readers share one lookup and return "" when neither key
        // is present.
        return str(json, "noticeEnable", "enable");
    }

    public static Object getGroupEnable(JSONObject json) {
        return str(json, "noticeEnable", "enable");
    }

    public static String getNoticeEnable(JSONObject json) {
        return str(json, "noticeEnable", "enable");
    }

    // ------------------------------------------------------------------ 通讯录、班级、孩子

    public static Object getFriendList(JSONObject json) {
        ArrayList<EtohUser> list = new ArrayList<EtohUser>();
        // Only "friendList" is named, so a reply without it falls back to whatever array comes
        // first.
        JSONArray array = arrayOf(json, "friendList");
        for (int i = 0; i < array.size(); i++) {
            EtohUser user = array.getJSONObject(i).toJavaObject(EtohUser.class);
            // The name is reassigned from "name" or else "realName", so a reply with only realName
            // still fills it, and one with neither gives "".
            user.setName(str(array.getJSONObject(i), "name", "realName"));
            list.add(user);
        }
        return list;
    }

    public static Object getClazzList(JSONObject json, Object loginedUser) {
        // Classes are read from "groupList", or else from the first array in the reply.
        return listOf(json, Clazz.class, "groupList");
    }

    public static Object getPowerList(JSONObject json) {
        return listOf(json, Power.class, "powerList", "unitList", "list");
    }

    public static Object getChildrenInfo(JSONObject json) {
        // Children are read from "childList", or else from the first array in the reply.
        return listOf(json, Student.class, "childList");
    }

    public static Object getStudent(JSONObject json) {
        // Binds the nested person object when present, then sets the name the same way
        // getFriendList does.
        JSONObject user = jsonOf(json, "user", "student", "child");
        Student student = user.toJavaObject(Student.class);
        student.setName(str(user, "name", "realName"));
        return student;
    }

    public static Object getChildBindOne(JSONObject json) {
        // Binds the nested child object, or the whole reply when neither key is present.
        return objOf(json, MyChildList.class, "child", "childInfo");
    }

    public static Object getOneChildInfo(JSONObject json, String userId, MyChildInfoDao myChildInfoDao,
            Object myChildInClassDao) {
        // The child id is taken from the first of three fields. Both DAO writes are skipped when
        // it comes out empty, and the bound info is still returned.
        JSONObject data = jsonOf(json, "childInfo", "child");
        MyChildInfo info = data.toJavaObject(MyChildInfo.class);
        String childId = str(data, "childId", "id", "userId");
        if (myChildInfoDao != null && childId.length() > 0) {
            myChildInfoDao.addOneChildInfo(info, userId, childId);
        }
        // The class DAO is accepted as Object and used only when it is the expected type.
        if (myChildInClassDao instanceof com.selmelia.weike.android.db.MyChildInClassDao && childId.length() > 0) {
            com.selmelia.weike.android.db.MyChildInClassDao classDao = (com.selmelia.weike.android.db.MyChildInClassDao) myChildInClassDao;
            // All stored class rows for this child are removed before the reply's classes are
            // added, so the local set is replaced rather than merged.
            for (com.selmelia.weike.android.entity.MyChildInClass clazz : classDao.getAllChildClass(userId, childId)) {
                classDao.removeOneChildClass(userId, childId, clazz.getClassId());
            }
            // The class list is looked up on the top-level reply, not on the child object chosen
            // above.
            for (com.selmelia.weike.android.entity.MyChildInClass clazz : listOf(json, com.selmelia.weike.android.entity.MyChildInClass.class, "classList")) {
                classDao.addChildClass(userId, childId, clazz);
            }
        }
        return info;
    }

    public static Object getMyClassExitClass(JSONObject json) {
        // Returns a shallow copy of the reply so the caller can read its fields by key.
        return mapOf(json);
    }

    /**
     * 我的班级列表：写入本地(调用方随后从 myClazzListDao 读取)
     */
    public static Object getMyClassList(JSONObject json, String userId, Object localVersion,
            MyClazzListDao myClazzListDao, Object myClazzListVersionDao) {
        // Each class in the reply has its row removed and then added again. Classes absent from
        // the reply keep their stored rows.
        ArrayList<MyClazzList> list = listOf(json, MyClazzList.class, "groupList", "classList", "list");
        if (myClazzListDao != null) {
            for (MyClazzList clazz : list) {
                myClazzListDao.removeOneClassList(userId, clazz.getClassId());
                myClazzListDao.addOneClassList(clazz.getClassId(), clazz.getClassHead(), clazz.getClassName(), userId);
            }
        }
        return list;
    }

    public static Object getOneClassInfo(JSONObject json, String userId, String classId,
            MyClazzInfoDao myClazzInfoDao) {
        // The caller's ids override any bound from the reply. The stored row is deleted before
        // insertion, so only one row per user and class remains.
        MyClazzInfo info = objOf(json, MyClazzInfo.class, "groupInfo", "classInfo");
        info.setUserId(userId);
        info.setClassId(classId);
        if (myClazzInfoDao != null) {
            myClazzInfoDao.removeOneClassInfo(userId, classId);
            myClazzInfoDao.addOneClassInfo(info);
        }
        return info;
    }

    /**
     * 手机号 -> "状态[,userId]"：1 已注册可加好友，2 已是好友，3 未注册
     */
    public static Object getPhoneState(JSONObject json) {
        // Requires a non-null reply. The lists are written in this order, so a number present in
        // several lists keeps the state of the last list that holds it.
        Map<String, String> map = new HashMap<String, String>();
        // 与 GetPhoneStateTask 相同：existList 为2，friendList 为3，noExistList 为1(可加好友)
        putPhoneState(map, json.getJSONArray("existList"), "2");
        putPhoneState(map, json.getJSONArray("friendList"), "3");
        putPhoneState(map, json.getJSONArray("noExistList"), "1");
        return map;
    }

    private static void putPhoneState(Map<String, String> map, JSONArray array, String state) {
        // Object items map mobile to "state,userId", or to the state alone when no id is present.
        // For example, {"mobile":"x","userId":"7"} with state "2" stores "2,7". Other non-null
        // items are keyed by their own text.
        for (int i = 0; array != null && i < array.size(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                JSONObject o = (JSONObject) item;
                String userId = str(o, "userId", "id");
                // Objects with neither "mobile" nor "phone" all share the key "".
                map.put(str(o, "mobile", "phone"), userId.length() > 0 ? state + "," + userId : state);
            } else if (item != null) {
                map.put(String.valueOf(item), state);
            }
        }
    }

    public static SchoolContactElement getSchoolContact(JSONObject json, String schoolId, Object userId,
            String deptId) {
        // The caller's deptId is used as the parent for every stored row, so one call stores one
        // level of the school tree.
        SchoolContactElement element = new SchoolContactElement();
        element.setSchoolId(schoolId);
        element.setDeptId(deptId);
        // 部门(type 1)和人员(type 0)同时存入本地学校通讯录，当天再进入时从本地读取
        ContactSchoolMemberDao memberDao = DBManager.getContactSchoolMemberDaoAdapter();
        String owner = String.valueOf(userId);
        JSONArray depts = arrayOf(json, "depts");
        List<Department> deptList = new ArrayList<Department>();
        for (int i = 0; i < depts.size(); i++) {
            JSONObject d = depts.getJSONObject(i);
            Department dept = d.toJavaObject(Department.class);
            // Bound fields are filled from alternate key names only when the entity's own field
            // stayed null.
            if (dept.getDeptId() == null) {
                dept.setDeptId(d.getString("id"));
            }
            if (dept.getDeptName() == null) {
                dept.setDeptName(d.getString("name"));
            }
            deptList.add(dept);
            // Department rows are stored as type "1" with no head image and are keyed by their own
            // dept id.
            memberDao.addSchoolMember(owner, schoolId, deptId, "1", schoolMember(dept.getDeptId(), dept.getDeptName(),
                    null), dept.getDeptId());
        }
        element.setDeptList(deptList);
        JSONArray users = arrayOf(json, "users");
        List<EtohUser> userList = new ArrayList<EtohUser>();
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            EtohUser user = u.toJavaObject(EtohUser.class);
            if (user.getUserId() == null) {
                user.setUserId(u.getString("id"));
            }
            if (user.getName() == null) {
                user.setName(u.getString("realName"));
            }
            if (user.getHeadIconUrl() == null) {
                user.setHeadIconUrl(u.getString("avatarurl"));
            }
            userList.add(user);
            // Person rows are stored as type "0" and are keyed by user id.
            memberDao.addSchoolMember(owner, schoolId, deptId, "0", schoolMember(user.getUserId(), user.getName(),
                    user.getHeadIconUrl()), user.getUserId());
        }
        element.setUserList(userList);
        return element;
    }

    private static ContactSchoolMember schoolMember(String itemId, String itemName, String headUrl) {
        ContactSchoolMember member = new ContactSchoolMember();
        member.setItemId(itemId);
        member.setItemName(itemName);
        // The shown name starts out equal to the item name.
        member.setShowName(itemName);
        member.setHeadUrl(headUrl);
        return member;
    }

    // ------------------------------------------------------------------ 班级圈

    public static Object getClassShareList(JSONObject json, Object groupId, Object eventType, Object userId,
            int currentTab) {
        // Shares are read from "groupShareList", or else from the first array in the reply.
        ArrayList<GroupShare> list = listOf(json, GroupShare.class, "groupShareList");
        // 下拉刷新、进入页面(2、3)：以服务端列表替换本地班级圈(调用方随后从本地读取)
        if (!"1".equals(String.valueOf(eventType))) {
            com.selmelia.weike.android.db.GroupShareDaoAdapter dao = com.selmelia.weike.android.db.DBManager
                    .getGroupShareDaoAdapter();
            // This owner's stored shares for this group and tab are removed before writing, so
            // shares gone from the server do not stay behind.
            dao.removeShareByOwnerUserId(String.valueOf(groupId), String.valueOf(userId), currentTab);
            for (GroupShare share : list) {
                share.setOwnerUserId(String.valueOf(userId)); // 本地分享按所属用户更新(GroupShareModel)
                dao.modifyShareDataBatch(share, String.valueOf(userId), currentTab);
            }
        }
        // The result always reports success with an empty message, wrapping the same list that was
        // stored.
        return new Result<List<GroupShare>>(true, "", list);
    }

    public static Object getShareDetail(JSONObject json) {
        // Binds the nested "groupShare" object, or the whole reply when it is absent.
        return objOf(json, GroupShare.class, "groupShare");
    }

    public static Object getClassAddComments(JSONObject json) {
        // Returns the new id as text, or "" when the reply has none.
        return str(json, "id");
    }

    public static Object getClassAddPraise(JSONObject json) {
        return objOf(json, GroupShare.class, "groupShare");
    }

    public static Object getClassMessage(JSONObject json, Object groupId, Object loginedUser) {
        // loginedUser must be a LoginedUser because it is cast unchecked. The batch add is called
        // even when the list is empty.
        ArrayList<GroupMessage> list = listOf(json, GroupMessage.class, "messageList");
        // 新消息存入本地(ClassMessageActivity 之后从本地分页读取)
        for (GroupMessage message : list) {
            message.setGroupId(String.valueOf(groupId));
            message.setOwerUserId(((LoginedUser) loginedUser).getUserId());
        }
        com.selmelia.weike.android.db.DBManager.getGroupMessageDaoAdapter().addBatchMessage(list);
        return list;
    }

    public static Object getSign(JSONObject json) {
        // Returns a shallow copy of the reply so the caller can read its fields by key.
        return mapOf(json);
    }

    /**
     * [已签数, 未签数, 签收列表, 是否支持短信提醒, 是否已发短信, 未签家长ID, 提示内容]
     */
    public static Object getClassShareSign(JSONObject json, int userType) {
        // Reads "signDto", or the reply itself when it is absent. A missing signList gives zero
        // items and no unsigned ids.
        JSONObject signDto = jsonOf(json, "signDto");
        JSONArray signList = signDto.getJSONArray("signList");
        List<com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity.SignItem> items =
                new ArrayList<com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity.SignItem>();
        List<String> unsignIds = new ArrayList<String>();
        for (int i = 0; signList != null && i < signList.size(); i++) {
            JSONObject o = signList.getJSONObject(i);
            int signStatus = o.getIntValue("signStatus");
            items.add(new com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity.SignItem(
                    o.getString("username"), signStatus, com.selmelia.weike.android.enums.UserType.valueOf(userType),
                    o.getString("userId")));
            // Only status 0 counts as unsigned. For example, statuses 1, 0 and 0 give two unsigned
            // ids, provided each row has a userId.
            if (signStatus == 0 && o.getString("userId") != null) {
                unsignIds.add(o.getString("userId"));
            }
        }
        // Missing counts and flags read as 0. The prompt text is taken from the top-level reply,
        // not from signDto.
        return new Object[] {signDto.getIntValue("signCount"), signDto.getIntValue("unsignCount"), items,
            signDto.getIntValue("supportSendSms"), signDto.getIntValue("isSendSms"),
            unsignIds.toArray(new String[unsignIds.size()]), str(json, "message")};
    }

    /**
     * [预览的短信内容, 要发送的短信内容]
     */
    public static Object getMessageContent(JSONObject json) {
        // "content" serves as the preview and also as the fallback for the send text. For example,
        // a reply with only "content":"hi" gives "hi" for both.
        return new Object[] {str(json, "content", "message"), str(json, "sendContent", "content")};
    }

    /**
     * [投票选项列表, 投票人数]
     */
    public static Object getVoteCheckOption(JSONObject json) {
        JSONObject vote = jsonOf(json, "voteDto");
        // Options are bound from "voteOptionList" inside the vote object, or else from that
        // object's first array. A missing voteNum counts as 0.
        return new Object[] {listOf(vote, com.selmelia.weike.android.entity.VoteProgress.class, "voteOptionList"),
            vote.getIntValue("voteNum")};
    }

    public static Object getCollectShareAdd(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Requires a non-null reply. A missing createTime is stored as 0.
        map.put("id", json.getString("id"));
        map.put("createTime", json.getLongValue("createTime"));
        map.put("avatarUrl", json.getString("avatarUrl"));
        return map;
    }

    public static Object getCollectList(JSONObject json, CollectShareDao collectShareDao, String userId) {
        // Each collected share is stamped with the user id and added one by one. Nothing is
        // removed first.
        ArrayList<CollectShare> list = listOf(json, CollectShare.class, "collectList", "list");
        if (collectShareDao != null) {
            for (CollectShare share : list) {
                share.setUserId(userId);
                collectShareDao.addOneCollectShare(share);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ 圈子、学习圈

    public static Object getCircleList(JSONObject json, Object userId, Object eventType) {
        // Circles come from "circleList", or else from the first array in the reply.
        return listOf(json, MyCircle.class, "circleList");
    }

    public static List<CircleMember> getCircleMemberList(JSONObject json, String circleId,
            CircleMemberDao circleMemberDao, Object userId) {
        ArrayList<CircleMember> list = listOf(json, CircleMember.class, "memberList", "list");
        if (circleMemberDao != null) {
            // All stored members of the circle are cleared first, so an empty reply leaves the
            // circle with no local members.
            circleMemberDao.removeAllMemberById(circleId);
            for (CircleMember member : list) {
                circleMemberDao.addMember(member);
            }
        }
        return list;
    }

    public static Object getCircleDetail(JSONObject json, Object userId) {
        return objOf(json, CircleInfo.class, "circleInfo", "circle");
    }

    public static Object getMemberIn(JSONObject json) {
        return mapOf(json);
    }

    public static Object getPraiseCommentList(JSONObject json, CircleShare circleShare, String topId,
            Object userId) {
        // A share passed in is updated and returned as it is; otherwise one is bound from the
        // reply.
        CircleShare share = circleShare != null ? circleShare : objOf(json, CircleShare.class, "circleShare", "share");
        // A list is replaced only when its key exists, so a reply without "commentList" keeps the
        // share's current comments. The reply must not be null.
        if (json.containsKey("praiseList")) {
            share.setPraiseList(listOf(json, CircleSharePraise.class, "praiseList"));
        }
        if (json.containsKey("commentList")) {
            share.setCommentList(listOf(json, CircleShareComment.class, "commentList"));
        }
        return share;
    }

    public static Object getCommentList(JSONObject json, String topId) {
        // Comments come from "commentList", or else from the first array in the reply.
        return listOf(json, CircleShareComment.class, "commentList");
    }

    public static Object getLearningCircleData(JSONObject json, int eventType, LearningCircleDao learningCircleDao,
            String userId) {
        // Each entry is stamped with the owner and added. Nothing is removed and eventType is not
        // consulted.
        ArrayList<LearningCircle> list = listOf(json, LearningCircle.class, "userShareList", "shareList", "list");
        if (learningCircleDao != null) {
            for (LearningCircle circle : list) {
                circle.setOwnerUserId(userId);
                learningCircleDao.addLearningCircle(circle);
            }
        }
        return list;
    }

    public static Object addLearningCircleComment(JSONObject json) {
        // Returns the new comment id as text, or "" when the reply has none.
        return str(json, "id");
    }

    public static Object deleteLearningCircleItem(JSONObject json) {
        // Returns the id as text, or "" when the reply has none.
        return str(json, "id");
    }

    /**
     * 学习圈未读数：调用方按 Map 读取 newMessageCount、shareCount(Integer)、latestAvatarUrl、needRefresh(String)
     */
    public static Object getLearningNewMessageCount(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null reply gives an empty map, so every key reads as null. Otherwise missing counts
        // read as 0 and missing strings as null.
        if (json != null) {
            map.put("newMessageCount", json.getIntValue("newMessageCount"));
            map.put("shareCount", json.getIntValue("shareCount"));
            map.put("latestAvatarUrl", json.getString("latestAvatarUrl"));
            map.put("needRefresh", json.getString("needRefresh"));
        }
        return map;
    }

    // ------------------------------------------------------------------ 成绩、作业、考勤、积分

    public static Object dealWithScoreSend(JSONObject json, Exam exam) {
        // Exams come from "examList", "list", or else the first array in the reply.
        return listOf(json, Exam.class, "examList", "list");
    }

    public static Object getScoreRank(JSONObject json) {
        // Rank rows come from "stuExamList", or else from the first array in the reply.
        return listOf(json, ScoreRank.class, "stuExamList");
    }

    public static Object getWithScoreReceive(JSONObject json) {
        return listOf(json, ScoreReceive.class, "examList", "list");
    }

    public static Object getGradeListByClassId(JSONObject json) {
        return listOf(json, Exam.class, "examList", "list");
    }

    public static Object getExercise(JSONObject json, Object homeworkDto) {
        // the homework's own fields go into the caller's dto (title, timer, question to resume at)
        JSONObject homework = json == null ? null : json.getJSONObject("homework");
        if (homework != null && homeworkDto instanceof HomeworkDto) {
            HomeworkDto dto = (HomeworkDto) homeworkDto;
            dto.setTitle(homework.getString("title"));
            dto.setCurrentQuestionNum(homework.getIntValue("currentQuestionNum"));
            dto.setTotalUsedSecond(homework.getIntValue("totalUsedSecond"));
            dto.setEndTime(homework.getLongValue("endTime"));
            dto.setSeeAnswerType(homework.getIntValue("seeAnswerType"));
        }
        // Questions come from "homeworkQuestionList", or else from the first array in the reply.
        return listOf(json, HomeworkQlibRefDto.class, "homeworkQuestionList");
    }

    public static Object getSaveAnswer(JSONObject json) {
        // Returns a shallow copy of the reply so the caller can read its fields by key.
        return mapOf(json);
    }

    public static Object getFinishHomework(JSONObject json) {
        // Returns a shallow copy of the reply so the caller can read its fields by key.
        return mapOf(json);
    }

    public static Object getSpokenwork(JSONObject json) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray array = arrayOf(json, "homeworkList", "list");
        for (int i = 0; i < array.size(); i++) {
            // the list rows read groupList as GroupRef items and the times and status as text
            JSONObject item = array.getJSONObject(i);
            // Each row starts as a copy of all the item's fields, and the normalized keys below
            // overwrite the raw ones.
            HashMap<String, Object> map = new HashMap<String, Object>(item);
            // Group refs come from either key, or else from the item's first array.
            map.put("groupList", listOf(item, GroupRef.class, "homeworkGroupRefList", "groupList"));
            for (String key : new String[] {"startTime", "endTime"}) {
                Object time = item.get(key);
                // Numeric times are formatted with the "MM月dd日 HH:mm" pattern. Any other value is
                // passed through as text, and a missing one gives "".
                map.put(key, time instanceof Number ? DateUtils.date2String(new Date(((Number) time).longValue()), "MM月dd日 HH:mm") : str(item, key));
            }
            // Id and status are forced to text, so a numeric id such as 5 becomes "5".
            map.put("id", str(item, "id"));
            map.put("status", str(item, "status"));
            list.add(map);
        }
        return list;
    }

    public static Object getAttendenceList(JSONObject json, String studentId) {
        ArrayList<Attendance> list = new ArrayList<Attendance>();
        // Records are kept as raw objects and copied field by field. Missing times read as 0 and
        // become the epoch date.
        for (JSONObject record : listOf(json, JSONObject.class, "records")) {
            Attendance attendance = new Attendance();
            attendance.setUserId(studentId);
            attendance.setAttTime(new Date(record.getLongValue("recordDate")));
            attendance.setDate(new Date(record.getLongValue("date")));
            attendance.setAttType(record.getIntValue("recordFlag"));
            attendance.setDescription(record.getString("content"));
            attendance.setRequestSalt(record.getLongValue("salt"));
            list.add(attendance);
        }
        return list;
    }

    /**
     * 签到结果写入已有的积分信息（同 SignInTask）：maxScore、signCount、tommorrowScore 对应
     * levelMaxScore、signDays、signScore，lastScoreDetail 插到明细最前
     */
    public static Object dealWithSignIn(JSONObject json, UserIntegral userIntegral) {
        // A null integral starts a fresh one, and the reply must be non-null. The reply's names
        // map onto differently named fields, as the doc above lists.
        if (userIntegral == null) {
            userIntegral = new UserIntegral();
        }
        userIntegral.setLevel(json.getIntValue("level"));
        userIntegral.setLevelMaxScore(json.getIntValue("maxScore"));
        userIntegral.setSignDays(json.getIntValue("signCount"));
        userIntegral.setSignScore(json.getIntValue("tommorrowScore"));
        userIntegral.setTotalScore(json.getIntValue("totalScore"));
        userIntegral.setUseableScore(json.getIntValue("useableScore"));
        // Set unconditionally, since a sign-in reply means today's sign-in happened.
        userIntegral.setSignInToday(true);
        JSONObject detail = json.getJSONObject("lastScoreDetail");
        if (detail != null) {
            if (userIntegral.getScoreDetails() == null) {
                userIntegral.setScoreDetails(new ArrayList<Integral>());
            }
            // Inserted at index 0, so the newest entry comes first ahead of any details already
            // present.
            userIntegral.getScoreDetails().add(0, integralOf(detail));
        }
        return userIntegral;
    }

    /** 我的积分（同 UserIntegralTask）：ScoreDetailDto */
    public static Object getUserIntegral(JSONObject json, LoginedUser loginedUser) {
        // Requires a "ScoreDetailDto" object and a non-null user. Details are rebuilt in the
        // reply's order, replacing any earlier list.
        JSONObject dto = json.getJSONObject("ScoreDetailDto");
        UserIntegral userIntegral = new UserIntegral();
        userIntegral.setUserId(loginedUser.getUserId());
        userIntegral.setLevel(dto.getIntValue("level"));
        userIntegral.setLevelMaxScore(dto.getIntValue("levelMaxScore"));
        userIntegral.setSignDays(dto.getIntValue("signDays"));
        userIntegral.setSignInToday(dto.getBooleanValue("signInToday"));
        userIntegral.setSignScore(dto.getIntValue("signScore"));
        userIntegral.setTotalScore(dto.getIntValue("totalScore"));
        userIntegral.setUseableScore(dto.getIntValue("useableScore"));
        List<Integral> integrals = new ArrayList<Integral>();
        JSONArray array = dto.getJSONArray("scoreDetails");
        for (int i = 0; array != null && i < array.size(); i++) {
            integrals.add(integralOf(array.getJSONObject(i)));
        }
        userIntegral.setScoreDetails(integrals);
        return userIntegral;
    }

    private static Integral integralOf(JSONObject json) {
        Integral integral = new Integral();
        integral.setName(json.getString("remark"));
        integral.setScore(json.getIntValue("score"));
        long time = json.getLongValue("creationTime");
        // A missing or zero creationTime falls back to the current time.
        integral.setTime(time != 0 ? new java.util.Date(time) : new java.util.Date());
        // Only source 0 marks the entry as PC; any other value, such as 1, gives false.
        integral.setPC(json.getIntValue("source") == 0);
        return integral;
    }

    // ------------------------------------------------------------------ 应用、订单

    public static Object getAppInfo(JSONObject json) {
        // Binds the nested app object, or the whole reply when neither key is present.
        return objOf(json, AppInfo.class, "appInfo", "app");
    }

    public static Object getWareInfo(JSONObject json) {
        // Binds the nested ware object, or the whole reply when neither key is present.
        return objOf(json, WareInfo.class, "wareInfo", "ware");
    }

    public static Object getOrderInfo(JSONObject json) {
        // The linked map keeps the order orderinfo, signinfo, signtype. Missing fields become "".
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("orderinfo", str(json, "orderinfo"));
        map.put("signinfo", str(json, "signinfo"));
        map.put("signtype", str(json, "signtype"));
        return map;
    }

    // ------------------------------------------------------------------ 公文(OA)

    public static ArrayList<OfficeDoc> getOfficedocList(JSONObject json) {
        // Both document lists use the same keys and differ only in the request that produced the
        // reply.
        return listOf(json, OfficeDoc.class, "officedocList", "list");
    }

    public static ArrayList<OfficeDoc> getOfficedocUndisposeList(JSONObject json) {
        return listOf(json, OfficeDoc.class, "officedocList", "list");
    }

    public static Object getOfficeDetail(JSONObject json) {
        // Binds the nested document object, or the whole reply when neither key is present.
        return objOf(json, OfficeDocDetail.class, "officedoc", "detail");
    }

    public static Object remoteToRegisterOfficedoc(JSONObject json) {
        // A null reply gives null; otherwise the whole reply is bound.
        return json == null ? null : json.toJavaObject(OfficeRegister.class);
    }

    /**
     * 公文通讯录的行。type：1人员 2部门 3单位/职务 4分组入口(可进入下级)；可否勾选、有无下级由所在列表决定。
     */
    private static ArrayList<OfficeContact> contactsOf(JSONObject json, String key, int type, boolean selectEnable,
                                                       boolean hasNext) {
        // Rows are read from the given key, then "list", then the first array. Every row then gets
        // the same type and flags, overriding anything bound from the reply.
        ArrayList<OfficeContact> list = listOf(json, OfficeContact.class, key, "list");
        for (OfficeContact contact : list) {
            contact.setType(type);
            contact.setSelectEnable(selectEnable);
            contact.setHasNext(hasNext);
        }
        return list;
    }

    /** 单位分组(isGroup)为分组入口；自定义组为可进入的普通行 */
    public static Object getListGroup(JSONObject json, boolean isGroup) {
        // Custom groups get type 0, outside the documented 1 to 4. With isGroup false, a row is
        // type 0, cannot be ticked and can be opened.
        return contactsOf(json, "groupList", isGroup ? 4 : 0, false, true);
    }

    /** 单位分组里是单位，其余分组里是人员，均可勾选 */
    public static Object getListGroupItems(JSONObject json, boolean isUnit) {
        // With isUnit true rows are type 3, otherwise type 1. Both are tickable leaves.
        return contactsOf(json, "itemList", isUnit ? 3 : 1, true, false);
    }

    /** 职务组列出职务；部门组列出部门，全员tab(非签批)里的部门可整体勾选 */
    public static Object getDepts(JSONObject json, int groupType, boolean isAllTab) {
        // Duty groups list duties as non-tickable type 3 rows. Department groups let departments
        // be ticked only on the all-members tab.
        if (groupType == 2) {// 职务组
            return contactsOf(json, "dutyList", 3, false, true);
        }
        return contactsOf(json, "deptList", 2, isAllTab, true);
    }

    public static Object getUsersList(JSONObject json) {
        // The user list and teacher search both produce tickable person rows with no next level.
        return contactsOf(json, "userList", 1, true, false);
    }

    public static Object getSearchTeacher(JSONObject json) {
        return contactsOf(json, "userList", 1, true, false);
    }

    /** 下级单位（签批时只选人，不可勾选单位）；非顶层时首行为本单位的所有部门 */
    public static Object getUnitList(JSONObject json, String id, String name, boolean isTop, boolean isFromSign) {
        // Units can be ticked except when picking for signing.
        ArrayList<OfficeContact> list = contactsOf(json, "unitList", 3, !isFromSign, true);
        if (!isTop) {
            // The extra row gets the caller's id and name plus a suffix, so "X" becomes "X的所有部门".
            // It is inserted at index 0 and leaves selectEnable at its default.
            OfficeContact all = new OfficeContact();
            all.setId(id);
            all.setName(name + "的所有部门");
            all.setType(3);
            all.setHasNext(true);
            list.add(0, all);
        }
        return list;
    }
}
