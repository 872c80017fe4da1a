/*
 * Defines every table of the app database as SQL text and creates whichever are missing. onCreate
 * runs the fixed-column statements in CREATE_SQLS first, then builds one generic entity table for
 * each name in ENTITY_TABLES from a single template; onUpgrade just calls onCreate. Every
 * statement is CREATE TABLE IF NOT EXISTS, so repeating the call on a database that already has
 * the tables changes nothing.
 */
package com.selmelia.weike.android.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 应用数据库(weike)的表结构。
 * DBHelper建库时调用onCreate(db)；DBManager首次取DAO时也会以CREATE TABLE IF NOT EXISTS补建，二者结果相同。
 * 已有DAO(db/chat、ContactClassVersionDao)的表按其SQL所用的列建；其余DAO的表统一为
 * owner_user_id/item_id/ref_id/type/status/sort_time/data(实体JSON)，见EntityStoreDao。
 */
public final class DBSchema {

    /** 通用实体表 */
    static final String[] ENTITY_TABLES = {
            "attendance_history", "circle_info", "circle_list", "circle_member", "circle_message",
            "circle_share", "clazz", "collect_share", "contact_school_member", "contact_class_member",
            "etoh_user", "friend", "friend_request", "group_message", "group_share", "home_page_msg",
            "learning_circle", "login_user", "my_child_in_class",
            "my_child_info", "my_child_list", "my_clazz_info", "my_clazz_list", "my_clazz_list_version",
            "name_remark", "new_friend", "notice_category", "notice_category_msg_detail",
            "notice_category_templete", "school_launch", "school_notice", "start_data", "study_bao_fast",
            "study_bao_fast_add", "study_bao_recomm_app", "sub_menu", "sub_msg_detail", "subscription"};

    /**
     * These tables have their columns spelled out rather than using the entity template;
     * website_config and contact_class_version appear here and not in ENTITY_TABLES. IF NOT EXISTS
     * leaves an existing table as it is, so editing a column list here only affects databases
     * where that table is not yet created.
     */
    static final String[] CREATE_SQLS = {
            "CREATE TABLE IF NOT EXISTS website_config (region_id TEXT PRIMARY KEY, region_name TEXT,"
                    + " etoh_url TEXT, weixin_server_url TEXT, display_order INTEGER)",
            "CREATE TABLE IF NOT EXISTS contact_class_version (owner_user_id TEXT, class_id TEXT,"
                    + " teacher_version TEXT, family_version TEXT)",
            "CREATE TABLE IF NOT EXISTS appstore_group_isadded (ownerUserId TEXT, groupId TEXT, groupName TEXT,"
                    + " avatarUrl TEXT, addedTime INTEGER)",
            "CREATE TABLE IF NOT EXISTS msg_group_at_me (user_id TEXT, group_id TEXT, msg_id TEXT, content TEXT,"
                    + " receive_time INTEGER, is_read INTEGER DEFAULT 0, is_click INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS msg_group (id TEXT, owner_id TEXT, name TEXT, avatar_url TEXT,"
                    + " member_hash TEXT, creator_id TEXT, is_higher INTEGER DEFAULT 0, summary TEXT,"
                    + " allow_topic INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS msg_group_member (group_id TEXT, user_id TEXT, remark_name TEXT,"
                    + " chat_forbidden INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS msg_detail (id TEXT, user_id TEXT, from_user_id TEXT, to_type INTEGER,"
                    + " to_id TEXT, is_out INTEGER DEFAULT 0, msg_type INTEGER, content TEXT, content_ext TEXT,"
                    + " content_ext_one TEXT, content_ext_two TEXT, content_ext_three TEXT, content_ext_four TEXT,"
                    + " content_ext_five TEXT, receive_time TEXT, is_readed INTEGER DEFAULT 0,"
                    + " is_sent INTEGER DEFAULT 0, need_back INTEGER DEFAULT 0, is_click INTEGER DEFAULT 0,"
                    + " creation_time TEXT DEFAULT CURRENT_TIMESTAMP, is_cancel INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS msg_detail_sub (user_id TEXT, to_type INTEGER, to_id TEXT, msg_id TEXT,"
                    + " mark_time TEXT, msg_unget INTEGER DEFAULT 0)"};

    private DBSchema() {
    }

    /**
     * The template has no key or unique constraint. One row per owner, item and type holds only
     * because EntityStoreDao.save deletes before it inserts, and modifyFields addresses rows by
     * SQLite's implicit rowid. The table name is concatenated unquoted, so it must be a plain
     * identifier.
     */
    static String createEntityTableSql(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (owner_user_id TEXT, item_id TEXT, ref_id TEXT,"
                + " type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, sort_time INTEGER DEFAULT 0, data TEXT)";
    }

    /**
     * 建表(DBHelper的SQLiteOpenHelper.onCreate中调用)
     */
    public static void onCreate(SQLiteDatabase db) {
        // The fixed tables go first, then each ENTITY_TABLES name. A DAO whose table() is in
        // neither list gets SQLite's no-such-table error on first use.
        for (String sql : CREATE_SQLS) {
            db.execSQL(sql);
        }
        for (String table : ENTITY_TABLES) {
            db.execSQL(createEntityTableSql(table));
        }
    }

    /**
     * 升级时补建缺少的表(已有数据保留)
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are unused: an upgrade only adds missing tables, and existing
        // tables keep the columns they were created with.
        onCreate(db);
    }
}
