/*
 * Holds small per-user or per-name settings as text in a one-table SQLite key-value store, with
 * typed getters and setters that convert to and from strings. The constructor maps a name to a
 * database file and reuses one SQLiteOpenHelper per file through the static HELPERS cache, so
 * every instance for that name shares it. Each typed accessor goes through get and put: a missing
 * key or a failed read gives a default instead of throwing, and a write replaces any earlier value
 * for its key.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按用户(或按名称，如"upYun")分开的本地键值库，存提醒开关、置顶时间、头像地址等小数据。
 * 每个名称一个SQLite库 notice_名称.db，表 notice_kv(k,v)。
 */
public class NoticeDB {

    private static final String TAG = "NoticeDB";
    private static final String TABLE = "notice_kv";
    private static final String PHOTO_URL = "photoUrl";
    private static final String NOTICE_CLOSED = "noticeClosed:";
    private static final String NOTICE_ID = "noticeId:";
    private static final String ADVERT_CLOSED = "advertClosed";
    private static final String SUB_MENU_DATE = "subMenuDate:";
    private static final String LEARNING_DATE = "learningDate:";
    private static final String START_DATE = "startDate:";
    /** 首页置顶时间的键前缀：考勤ATT、公众号PTT+ID、圈子CTT+ID */
    private static final String[] TOP_TIME_PREFIXES = {"ATT", "PTT", "CTT"};

    /**
     * Shared with every other NoticeDB built for the same file under the current application
     * context; it is also the lock that addIntVal takes.
     */
    private final SQLiteOpenHelper helper;

    /** 同一Application下同名的库共用一个连接 */
    private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<String, SQLiteOpenHelper>();
    /**
     * The application context the cached helpers belong to; when a different one arrives, the
     * cache is cleared so helpers made for the old context are not reused.
     */
    private static Context helpersContext;

    public NoticeDB(Context context, String name) {
        // Characters other than letters, digits, underscore, dot and dash become underscores, so
        // the names a/b and a:b both map to notice_a_b.db and share one store.
        String dbName = "notice_" + (name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "_")) + ".db";
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // The lock makes the lookup and insert on HELPERS one step, so two threads opening the
        // same name get the same helper.
        synchronized (HELPERS) {
            if (helpersContext != appContext) {
                HELPERS.clear();
                helpersContext = appContext;
            }
            SQLiteOpenHelper openHelper = HELPERS.get(dbName);
            if (openHelper == null) {
                openHelper = new SQLiteOpenHelper(appContext, dbName, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (k TEXT PRIMARY KEY, v TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // There is only version 1, and the create statement uses IF NOT EXISTS, so
                        // an upgrade only makes sure the table exists and keeps the rows already
                        // there.
                        onCreate(db);
                    }
                };
                HELPERS.put(dbName, openHelper);
            }
            helper = openHelper;
        }
    }

    /**
     * Returns null both for a missing key and for any read error, which is logged; callers turn
     * null into their own defaults.
     */
    private String get(String key) {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery("SELECT v FROM " + TABLE + " WHERE k=?", new String[]{key});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            LogUtils.error(TAG, "读取出错", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void put(String key, String value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("k", key);
            cv.put("v", value);
            // CONFLICT_REPLACE on the primary key k makes this an upsert, so a second put for the
            // same key overwrites the value. Errors are logged and swallowed, so a failed write
            // reports nothing to the caller.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogUtils.error(TAG, "保存出错", e);
        }
    }

    public void removeKey(String key) {
        // Unlike get and put, errors here are not caught and reach the caller.
        helper.getWritableDatabase().delete(TABLE, "k=?", new String[]{key});
    }

    /**
     * 删除以prefix开头的所有键
     */
    public void deleteStartWith(String prefix) {
        // Escapes the LIKE wildcards with ! so the prefix is matched literally: the prefix a_b
        // becomes a!_b% and deletes a_bc but not axbc.
        String escaped = prefix.replace("!", "!!").replace("%", "!%").replace("_", "!_");
        helper.getWritableDatabase().delete(TABLE, "k LIKE ? ESCAPE '!'", new String[]{escaped + "%"});
    }

    /**
     * 未保存过的键返回""(调用方直接取长度、split)
     */
    public String getStringValue(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    public void setStringValue(String key, String value) {
        put(key, value);
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = get(key);
        // Boolean.parseBoolean is true only for the text true, in any case; any other stored text
        // gives false, not defaultValue, which applies only when the key is absent or unreadable.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setBooleanValue(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public int getIntegerValue(String key) {
        String value = get(key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setIntegerValue(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * 在原值上加val
     */
    public void addIntVal(String key, int val) {
        // Holding the shared helper's lock keeps two addIntVal calls on the same file from both
        // reading the old value; the plain setters do not take this lock. With 3 stored,
        // addIntVal(key, 2) writes 5, and a missing or non-numeric value counts as 0.
        synchronized (helper) {
            put(key, String.valueOf(getIntegerValue(key) + val));
        }
    }

    public long getLongValue(String key) {
        String value = get(key);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setLongValue(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * 拍照保存地址，未拍照时为""（调用方直接 Uri.parse）
     */
    public String getPhotoUrl() {
        String photoUrl = get(PHOTO_URL);
        return photoUrl == null ? "" : photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        put(PHOTO_URL, photoUrl);
    }

    /**
     * 消息提醒开关，未设置时为开启
     */
    public boolean getNoticeState(String key) {
        // The key is used exactly as given, without the prefix that getNoticeClosed adds.
        return getBooleanValue(key, true);
    }

    public boolean getNoticeClosed(String userId) {
        return getBooleanValue(NOTICE_CLOSED + userId, false);
    }

    public void setNoticeClosed(String userId, boolean closed) {
        setBooleanValue(NOTICE_CLOSED + userId, closed);
    }

    public String getNoticeId(String userId) {
        String value = get(NOTICE_ID + userId);
        return value == null ? "" : value;
    }

    public void setNoticeId(String userId, String noticeId) {
        put(NOTICE_ID + userId, noticeId);
    }

    public boolean getAdvertClosed() {
        return getBooleanValue(ADVERT_CLOSED, false);
    }

    public void setAdvertClosed(boolean closed) {
        setBooleanValue(ADVERT_CLOSED, closed);
    }

    /**
     * 首页置顶时间(键以ATT、PTT、CTT开头的值)
     */
    public Map<String, Long> getAllTopTime() {
        Map<String, Long> map = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
            // substr(k,1,3) keeps the keys whose first three characters equal one of
            // TOP_TIME_PREFIXES, which are bound to the three placeholders, so the array length
            // must stay at three.
            cursor = helper.getReadableDatabase().rawQuery("SELECT k, v FROM " + TABLE
                    + " WHERE substr(k,1,3) IN (?,?,?)", TOP_TIME_PREFIXES);
            while (cursor.moveToNext()) {
                try {
                    // Each matching key maps to its value parsed as a long, so a key PTT123 stored
                    // as 1700 gives the entry PTT123 -> 1700. Values that do not parse are
                    // skipped, and a read error returns whatever was collected so far.
                    map.put(cursor.getString(0), Long.parseLong(cursor.getString(1)));
                } catch (NumberFormatException e) {
                    // 不是时间值的跳过
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "读取出错", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public long getLearningDate(String userId) {
        return getLongValue(LEARNING_DATE + userId);
    }

    public void setLearningDate(String userId, long date) {
        setLongValue(LEARNING_DATE + userId, date);
    }

    public long getStartDate(String userId) {
        return getLongValue(START_DATE + userId);
    }

    public void setStartDate(String userId, long date) {
        setLongValue(START_DATE + userId, date);
    }

    public long getSubMenuDate(String publicId) {
        return getLongValue(SUB_MENU_DATE + publicId);
    }

    public void setSubMenuDate(String publicId, long date) {
        setLongValue(SUB_MENU_DATE + publicId, date);
    }
}
