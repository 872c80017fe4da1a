/*
 * Hands out one lazily created instance of each DAO through synchronized static getters. Every
 * getter first calls ensureSchema, which runs DBSchema.onCreate and seeds website_config once for
 * each SQLiteDatabase object DBHelper returns, remembering that object in schemaDb. The static
 * initializer also registers DBSchema as DBHelper's create and upgrade callback, so tables can
 * come from either path. All getters and ensureSchema share the class lock, so the schema check
 * and DAO creation never interleave across threads.
 */
package com.selmelia.weike.android.db;

import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.weike.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgDetailSubDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupAddedDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupAtDao;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryDaoAdapter;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryMsgDetailDaoAdapter;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryTempleteDaoAdapter;

/**
 * 各DAO的取得处(每个DAO一个实例)。首次取DAO时补建缺少的表(见DBSchema)并写入初始服务器地址。
 * 数据库由AppApplication中DBHelper.init(version, "weike", app)打开。
 */
public final class DBManager {

    /** 已建表、写入初始数据的库(DBHelper.init重开库后重新检查) */
    private static SQLiteDatabase schemaDb;

    static {
        // 建库/升级时由DBHelper回调建表
        DBHelper.setDBCallback(new DBHelper.DBCallback() {
            // Every statement DBSchema.onCreate runs uses IF NOT EXISTS, so when ensureSchema
            // later runs it again on the same database, nothing changes.
            @Override
            public void onCreate(SQLiteDatabase db) {
                DBSchema.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The version numbers are only passed along; DBSchema.onUpgrade ignores them and
                // re-runs the creates.
                DBSchema.onUpgrade(db, oldVersion, newVersion);
            }
        });
    }

    /**
     * Each DAO field below is null until its getter first runs. The fields are only read and
     * written inside the synchronized getters, so the class lock alone makes a created instance
     * visible to other threads.
     */
    private static AttendanceHistoryAdapter attendanceHistoryAdapter;
    private static CircleInfoDao circleInfoDao;
    private static CircleListDao circleListDao;
    private static CircleMemberDao circleMemberDao;
    private static CircleMessageDao circleMessageDao;
    private static CircleShareDao circleShareDao;
    private static ClazzDaoAdapter clazzDaoAdapter;
    private static CollectShareDao collectShareDao;
    private static ContactClassMemberDao contactClassMemberDao;
    private static ContactClassVersionDao contactClassVersionDao;
    private static ContactSchoolMemberDao contactSchoolMemberDao;
    private static EtohUserDaoAdapter etohUserDaoAdapter;
    private static FriendDaoAdapter friendDaoAdapter;
    private static FriendRequestDaoAdapter friendRequestDaoAdapter;
    private static GroupMessageDaoAdapter groupMessageDaoAdapter;
    private static GroupShareDaoAdapter groupShareDaoAdapter;
    private static HomePageMsgListDaoAdapter homePageMsgListDaoAdapter;
    private static LearningCircleDao learningCircleDao;
    private static LoginUserDaoAdapter loginUserDaoAdapter;
    private static MsgDetailDaoAdapter msgDetailDaoAdapter;
    private static MsgDetailSubDaoAdapter msgDetailSubDaoAdapter;
    private static MsgGroupAddedDaoAdapter msgGroupAddedDaoAdapter;
    private static MsgGroupAtDao msgGroupAtDao;
    private static MsgGroupDaoAdapter msgGroupDaoAdapter;
    private static MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;
    private static MyChildInClassDao myChildInClassDao;
    private static MyChildInfoDao myChildInfoDao;
    private static MyChildListDao myChildListDao;
    private static MyClazzInfoDao myClazzInfoDao;
    private static MyClazzListDao myClazzListDao;
    private static MyClazzListVersionDao myClazzListVersionDao;
    private static NameRemarkDao nameRemarkDao;
    private static NewFriendDao newFriendDao;
    private static NoticeCategoryDaoAdapter noticeCategoryDaoAdapter;
    private static NoticeCategoryMsgDetailDaoAdapter noticeCategoryMsgDetailDaoAdapter;
    private static NoticeCategoryTempleteDaoAdapter noticeCategoryTempleteDaoAdapter;
    private static SchoolLaunchDao schoolLaunchDao;
    private static SchoolNoticeDaoAdapter schoolNoticeDaoAdapter;
    private static StartDataDaoAdapter startDataDaoAdapter;
    private static StudyBaoFastAddDao studyBaoFastAddDao;
    private static StudyBaoFastDao studyBaoFastDao;
    private static StudyBaoRecommAppDao studyBaoRecommAppDao;
    private static SubMenuDaoAdapter subMenuDaoAdapter;
    private static SubMsgDetailDaoAdapter subMsgDetailDaoAdapter;
    private static SubscriptionDaoAdapter subscriptionDaoAdapter;
    private static WebsiteConfigDaoAdapter websiteConfigDaoAdapter;

    /**
     * Private and empty: the class is used only through its static members.
     */
    private DBManager() {
    }

    /**
     * 建表(CREATE TABLE IF NOT EXISTS)并在website_config为空时写入初始区域
     */
    public static synchronized void ensureSchema() {
        // The reference check keeps the per-getter call cheap: after the first success for a
        // database object, each getter costs one getDatabase call and a comparison.
        SQLiteDatabase db = DBHelper.getDatabase();
        if (db == schemaDb) {
            return;
        }
        // The creates run before seeding because the seed goes into website_config, which onCreate
        // creates.
        DBSchema.onCreate(db);
        // A fresh adapter is used instead of getWebsiteConfigDaoAdapter(). That getter calls
        // ensureSchema, and with schemaDb not yet set, the reentrant class lock would let the call
        // recurse without end.
        new WebsiteConfigDaoAdapter().seedIfEmpty();
        // schemaDb is set only after both steps return, so if either step throws, the next getter
        // call retries the whole check.
        schemaDb = db;
    }

    /**
     * Same shape as every getter here: the schema check runs on each call and the instance is
     * built on the first. A cached DAO is kept when the database is reopened; only the schema
     * check repeats.
     */
    public static synchronized AttendanceHistoryAdapter getAttendanceHistoryAdapter() {
        ensureSchema();
        if (attendanceHistoryAdapter == null) {
            attendanceHistoryAdapter = new AttendanceHistoryAdapter();
        }
        return attendanceHistoryAdapter;
    }

    /**
     * Because the lock is the class itself, a caller waits while any other thread is in any
     * getter, including one doing a first-time schema build.
     */
    public static synchronized CircleInfoDao getCircleInfoDao() {
        ensureSchema();
        if (circleInfoDao == null) {
            circleInfoDao = new CircleInfoDao();
        }
        return circleInfoDao;
    }

    public static synchronized CircleListDao getCircleListDao() {
        ensureSchema();
        if (circleListDao == null) {
            circleListDao = new CircleListDao();
        }
        return circleListDao;
    }

    public static synchronized CircleMemberDao getCircleMemberDao() {
        ensureSchema();
        if (circleMemberDao == null) {
            circleMemberDao = new CircleMemberDao();
        }
        return circleMemberDao;
    }

    public static synchronized CircleMessageDao getCircleMessageDao() {
        ensureSchema();
        if (circleMessageDao == null) {
            circleMessageDao = new CircleMessageDao();
        }
        return circleMessageDao;
    }

    /**
     * The returned DAO writes circle_share, one of DBSchema.ENTITY_TABLES, which ensureSchema has
     * created before this returns.
     */
    public static synchronized CircleShareDao getCircleShareDao() {
        ensureSchema();
        if (circleShareDao == null) {
            circleShareDao = new CircleShareDao();
        }
        return circleShareDao;
    }

    /**
     * The clazz rows it returns are ordered by the sort_time that addOrModifyClazz derives from
     * the array index.
     */
    public static synchronized ClazzDaoAdapter getClazzDaoAdapter() {
        ensureSchema();
        if (clazzDaoAdapter == null) {
            clazzDaoAdapter = new ClazzDaoAdapter();
        }
        return clazzDaoAdapter;
    }

    /**
     * The returned DAO reads and writes collect_share, whose rows are keyed by the favourite's
     * userId and id properties.
     */
    public static synchronized CollectShareDao getCollectShareDao() {
        ensureSchema();
        if (collectShareDao == null) {
            collectShareDao = new CollectShareDao();
        }
        return collectShareDao;
    }

    /**
     * Returns ContactClassMemberDao, backed by contact_class_member, whose only write here is the
     * icon update.
     */
    public static synchronized ContactClassMemberDao getContactClassMemberDaoAdapter() {
        ensureSchema();
        if (contactClassMemberDao == null) {
            contactClassMemberDao = new ContactClassMemberDao();
        }
        return contactClassMemberDao;
    }

    public static synchronized ContactClassVersionDao getContactClassVersionDao() {
        ensureSchema();
        if (contactClassVersionDao == null) {
            contactClassVersionDao = new ContactClassVersionDao();
        }
        return contactClassVersionDao;
    }

    /**
     * Returns ContactSchoolMemberDao, whose rows are located by school and department through the
     * ref_id text.
     */
    public static synchronized ContactSchoolMemberDao getContactSchoolMemberDaoAdapter() {
        ensureSchema();
        if (contactSchoolMemberDao == null) {
            contactSchoolMemberDao = new ContactSchoolMemberDao();
        }
        return contactSchoolMemberDao;
    }

    public static synchronized EtohUserDaoAdapter getEtohUserDaoAdapter() {
        ensureSchema();
        if (etohUserDaoAdapter == null) {
            etohUserDaoAdapter = new EtohUserDaoAdapter();
        }
        return etohUserDaoAdapter;
    }

    public static synchronized FriendDaoAdapter getFriendDaoAdapter() {
        ensureSchema();
        if (friendDaoAdapter == null) {
            friendDaoAdapter = new FriendDaoAdapter();
        }
        return friendDaoAdapter;
    }

    public static synchronized FriendRequestDaoAdapter getFriendRequestDaoAdapter() {
        ensureSchema();
        if (friendRequestDaoAdapter == null) {
            friendRequestDaoAdapter = new FriendRequestDaoAdapter();
        }
        return friendRequestDaoAdapter;
    }

    public static synchronized GroupMessageDaoAdapter getGroupMessageDaoAdapter() {
        ensureSchema();
        if (groupMessageDaoAdapter == null) {
            groupMessageDaoAdapter = new GroupMessageDaoAdapter();
        }
        return groupMessageDaoAdapter;
    }

    public static synchronized GroupShareDaoAdapter getGroupShareDaoAdapter() {
        ensureSchema();
        if (groupShareDaoAdapter == null) {
            groupShareDaoAdapter = new GroupShareDaoAdapter();
        }
        return groupShareDaoAdapter;
    }

    public static synchronized HomePageMsgListDaoAdapter getHomePageMsgListDaoAdapter() {
        ensureSchema();
        if (homePageMsgListDaoAdapter == null) {
            homePageMsgListDaoAdapter = new HomePageMsgListDaoAdapter();
        }
        return homePageMsgListDaoAdapter;
    }

    public static synchronized LearningCircleDao getLearningCircleDao() {
        ensureSchema();
        if (learningCircleDao == null) {
            learningCircleDao = new LearningCircleDao();
        }
        return learningCircleDao;
    }

    public static synchronized LoginUserDaoAdapter getLoginUserDaoAdapter() {
        ensureSchema();
        if (loginUserDaoAdapter == null) {
            loginUserDaoAdapter = new LoginUserDaoAdapter();
        }
        return loginUserDaoAdapter;
    }

    public static synchronized MsgDetailDaoAdapter getMsgDetailDaoAdapter() {
        ensureSchema();
        if (msgDetailDaoAdapter == null) {
            msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        }
        return msgDetailDaoAdapter;
    }

    public static synchronized MsgDetailSubDaoAdapter getMsgDetailSubDaoAdapter() {
        ensureSchema();
        if (msgDetailSubDaoAdapter == null) {
            msgDetailSubDaoAdapter = new MsgDetailSubDaoAdapter();
        }
        return msgDetailSubDaoAdapter;
    }

    public static synchronized MsgGroupAddedDaoAdapter getMsgGroupAddedDaoAdapter() {
        ensureSchema();
        if (msgGroupAddedDaoAdapter == null) {
            msgGroupAddedDaoAdapter = new MsgGroupAddedDaoAdapter();
        }
        return msgGroupAddedDaoAdapter;
    }

    public static synchronized MsgGroupAtDao getMsgGroupAtDao() {
        ensureSchema();
        if (msgGroupAtDao == null) {
            msgGroupAtDao = new MsgGroupAtDao();
        }
        return msgGroupAtDao;
    }

    public static synchronized MsgGroupDaoAdapter getMsgGroupDaoAdapter() {
        ensureSchema();
        if (msgGroupDaoAdapter == null) {
            msgGroupDaoAdapter = new MsgGroupDaoAdapter();
        }
        return msgGroupDaoAdapter;
    }

    public static synchronized MsgGroupMemberDaoAdapter getMsgGroupMemberDaoAdapter() {
        ensureSchema();
        if (msgGroupMemberDaoAdapter == null) {
            msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
        }
        return msgGroupMemberDaoAdapter;
    }

    public static synchronized MyChildInClassDao getMyChildInClassDao() {
        ensureSchema();
        if (myChildInClassDao == null) {
            myChildInClassDao = new MyChildInClassDao();
        }
        return myChildInClassDao;
    }

    public static synchronized MyChildInfoDao getMyChildInfoDao() {
        ensureSchema();
        if (myChildInfoDao == null) {
            myChildInfoDao = new MyChildInfoDao();
        }
        return myChildInfoDao;
    }

    public static synchronized MyChildListDao getMyChildListDao() {
        ensureSchema();
        if (myChildListDao == null) {
            myChildListDao = new MyChildListDao();
        }
        return myChildListDao;
    }

    public static synchronized MyClazzInfoDao getMyClazzInfoDao() {
        ensureSchema();
        if (myClazzInfoDao == null) {
            myClazzInfoDao = new MyClazzInfoDao();
        }
        return myClazzInfoDao;
    }

    public static synchronized MyClazzListDao getMyClazzListDao() {
        ensureSchema();
        if (myClazzListDao == null) {
            myClazzListDao = new MyClazzListDao();
        }
        return myClazzListDao;
    }

    public static synchronized MyClazzListVersionDao getMyClazzListVersionDao() {
        ensureSchema();
        if (myClazzListVersionDao == null) {
            myClazzListVersionDao = new MyClazzListVersionDao();
        }
        return myClazzListVersionDao;
    }

    public static synchronized NameRemarkDao getNameRemarkDao() {
        ensureSchema();
        if (nameRemarkDao == null) {
            nameRemarkDao = new NameRemarkDao();
        }
        return nameRemarkDao;
    }

    public static synchronized NewFriendDao getNewFriendDao() {
        ensureSchema();
        if (newFriendDao == null) {
            newFriendDao = new NewFriendDao();
        }
        return newFriendDao;
    }

    public static synchronized NoticeCategoryDaoAdapter getNoticeCategoryDaoAdapter() {
        ensureSchema();
        if (noticeCategoryDaoAdapter == null) {
            noticeCategoryDaoAdapter = new NoticeCategoryDaoAdapter();
        }
        return noticeCategoryDaoAdapter;
    }

    public static synchronized NoticeCategoryMsgDetailDaoAdapter getNoticeCategoryMsgDetailDaoAdapter() {
        ensureSchema();
        if (noticeCategoryMsgDetailDaoAdapter == null) {
            noticeCategoryMsgDetailDaoAdapter = new NoticeCategoryMsgDetailDaoAdapter();
        }
        return noticeCategoryMsgDetailDaoAdapter;
    }

    public static synchronized NoticeCategoryTempleteDaoAdapter getNoticeCategoryTempleteDaoAdapter() {
        ensureSchema();
        if (noticeCategoryTempleteDaoAdapter == null) {
            noticeCategoryTempleteDaoAdapter = new NoticeCategoryTempleteDaoAdapter();
        }
        return noticeCategoryTempleteDaoAdapter;
    }

    public static synchronized SchoolLaunchDao getSchoolLaunchDao() {
        ensureSchema();
        if (schoolLaunchDao == null) {
            schoolLaunchDao = new SchoolLaunchDao();
        }
        return schoolLaunchDao;
    }

    public static synchronized SchoolNoticeDaoAdapter getSchoolNoticeDaoAdapter() {
        ensureSchema();
        if (schoolNoticeDaoAdapter == null) {
            schoolNoticeDaoAdapter = new SchoolNoticeDaoAdapter();
        }
        return schoolNoticeDaoAdapter;
    }

    public static synchronized StartDataDaoAdapter getStartDataDaoAdapter() {
        ensureSchema();
        if (startDataDaoAdapter == null) {
            startDataDaoAdapter = new StartDataDaoAdapter();
        }
        return startDataDaoAdapter;
    }

    public static synchronized StudyBaoFastAddDao getStudyBaoFastAddDao() {
        ensureSchema();
        if (studyBaoFastAddDao == null) {
            studyBaoFastAddDao = new StudyBaoFastAddDao();
        }
        return studyBaoFastAddDao;
    }

    public static synchronized StudyBaoFastDao getStudyBaoFastDao() {
        ensureSchema();
        if (studyBaoFastDao == null) {
            studyBaoFastDao = new StudyBaoFastDao();
        }
        return studyBaoFastDao;
    }

    public static synchronized StudyBaoRecommAppDao getStudyBaoRecommAppDao() {
        ensureSchema();
        if (studyBaoRecommAppDao == null) {
            studyBaoRecommAppDao = new StudyBaoRecommAppDao();
        }
        return studyBaoRecommAppDao;
    }

    public static synchronized SubMenuDaoAdapter getSubMenuDaoAdapter() {
        ensureSchema();
        if (subMenuDaoAdapter == null) {
            subMenuDaoAdapter = new SubMenuDaoAdapter();
        }
        return subMenuDaoAdapter;
    }

    public static synchronized SubMsgDetailDaoAdapter getSubMsgDetailDaoAdapter() {
        ensureSchema();
        if (subMsgDetailDaoAdapter == null) {
            subMsgDetailDaoAdapter = new SubMsgDetailDaoAdapter();
        }
        return subMsgDetailDaoAdapter;
    }

    public static synchronized SubscriptionDaoAdapter getSubscriptionDaoAdapter() {
        ensureSchema();
        if (subscriptionDaoAdapter == null) {
            subscriptionDaoAdapter = new SubscriptionDaoAdapter();
        }
        return subscriptionDaoAdapter;
    }

    /**
     * The object cached here is separate from the throwaway adapter that ensureSchema seeds with;
     * only this one is handed to callers.
     */
    public static synchronized WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        ensureSchema();
        if (websiteConfigDaoAdapter == null) {
            websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
        }
        return websiteConfigDaoAdapter;
    }

}
