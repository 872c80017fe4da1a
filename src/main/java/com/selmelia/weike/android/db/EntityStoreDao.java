/*
 * Stores any entity as fastjson text in the data column of a generic table, with index columns
 * that the subclass fills for filtering and ordering. Writes go through save, which replaces by
 * owner, item and type, or append, which is a plain insert. Reads build SELECT data queries and
 * parse each row into the requested class, dropping rows that fail. Field edits never touch the
 * index columns: modifyFields reads each matching row's JSON, sets properties and writes it back
 * by rowid. Null strings become "" both when storing and when binding arguments, so a lookup with
 * null matches rows saved with null.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.weike.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用实体表的DAO基类：每行为 owner_user_id(所属登录用户)、item_id(实体ID)、ref_id(所属班级/圈子/公众号等)、
 * type、status、sort_time(排序时间) 与 data(实体的JSON)。
 * 子类给出表名，并把各自的查询条件(带?参数)交给这里的方法。
 */
public abstract class EntityStoreDao extends BasicDao2 {

    private static final String TAG = "EntityStoreDao";

    protected abstract String table();

    /**
     * 按实体属性名取键值写入一行(先删除同owner_user_id、item_id、type的旧行)
     */
    protected void save(Object entity, String owner, String itemId, String refId, int type, int status, long sortTime) {
        if (entity == null) {
            return;
        }
        // ref_id, status and sort_time are not part of the match, so saving the same item under
        // another ref_id moves it rather than adding a row. The type text "0" still matches the
        // INTEGER column because SQLite applies the column's affinity to bound text.
        delete(table(), "owner_user_id=? AND item_id=? AND type=?",
                new String[]{nvl(owner), nvl(itemId), String.valueOf(type)});
        insert(table(), null, toValues(entity, owner, itemId, refId, type, status, sortTime));
    }

    /**
     * 不做查重，直接插入
     */
    protected void append(Object entity, String owner, String itemId, String refId, int type, int status, long sortTime) {
        if (entity == null) {
            return;
        }
        // Nothing is deleted first, so two calls for one item leave two rows, and findList returns
        // both.
        insert(table(), null, toValues(entity, owner, itemId, refId, type, status, sortTime));
    }

    private ContentValues toValues(Object entity, String owner, String itemId, String refId, int type, int status,
                                   long sortTime) {
        ContentValues cv = new ContentValues();
        cv.put("owner_user_id", nvl(owner));
        cv.put("item_id", nvl(itemId));
        cv.put("ref_id", nvl(refId));
        cv.put("type", type);
        cv.put("status", status);
        cv.put("sort_time", sortTime);
        // The whole entity is serialised, so later reads and modifyFields see every property, not
        // just the indexed ones.
        cv.put("data", JSON.toJSONString(entity));
        return cv;
    }

    /**
     * 实体转为JSON对象，用于按属性名取值
     */
    protected static JSONObject json(Object entity) {
        Object o = JSON.toJSON(entity);
        // Anything fastjson doesn't turn into an object, such as a String or a list, yields an
        // empty object; str then gives "" and longVal gives 0.
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    protected static String str(JSONObject json, String name) {
        Object value = json.get(name);
        // A missing key gives ""; any other value uses toString, so 42 becomes "42".
        return value == null ? "" : value.toString();
    }

    protected static int intVal(JSONObject json, String name) {
        try {
            // getIntValue gives 0 for a missing key, and the catch turns any conversion failure
            // into 0 as well.
            return json.getIntValue(name);
        } catch (Exception e) {
            return 0;
        }
    }

    protected static long longVal(JSONObject json, String name) {
        try {
            return json.getLongValue(name);
        } catch (Exception e) {
            return 0L;
        }
    }

    protected static String nvl(String value) {
        return value == null ? "" : value;
    }

    protected <T> List<T> findList(final Class<T> clazz, String where, String[] args, String orderBy) {
        // where and orderBy are pasted into the SQL, so only the ? placeholders carry caller
        // values; a null where reads the whole table.
        String sql = "SELECT data FROM " + table() + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        List<T> list = query(sql, args == null ? new String[0] : args, new MultiRowMapper<T>() {
            @Override
            public T mapRow(Cursor cursor, int rowNum) throws SQLException {
                return parse(cursor.getString(0), clazz);
            }
        });
        // Always returns a new list, never null. Rows whose data is null or can't be parsed come
        // back null from parse and are dropped here, so the list can be shorter than the row
        // count.
        if (list == null) {
            return new ArrayList<T>();
        }
        List<T> result = new ArrayList<T>();
        for (T t : list) {
            if (t != null) {
                result.add(t);
            }
        }
        return result;
    }

    protected <T> T findOne(Class<T> clazz, String where, String[] args, String orderBy) {
        List<T> list = findList(clazz, where, args, orderBy);
        // Returns null when nothing matches; with several matches the first under orderBy wins,
        // and the order is unspecified when orderBy is null.
        return list.isEmpty() ? null : list.get(0);
    }

    protected List<String> findColumn(String column, String where, String[] args, String orderBy) {
        String sql = "SELECT " + column + " FROM " + table() + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        List<String> list = query(sql, args == null ? new String[0] : args, new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(0);
            }
        });
        return list == null ? new ArrayList<String>() : list;
    }

    protected int count(String where, String[] args) {
        List<String> list = findColumn("COUNT(*)", where, args, null);
        if (list.isEmpty() || list.get(0) == null) {
            return 0;
        }
        // COUNT(*) always yields one row, read back as decimal text, so "3" gives 3.
        return Integer.parseInt(list.get(0));
    }

    protected void remove(String where, String[] args) {
        delete(table(), where, args);
    }

    protected void updateColumns(ContentValues cv, String where, String[] args) {
        update(table(), cv, where, args);
    }

    /**
     * 修改符合条件各行实体JSON中的属性
     */
    protected void modifyField(String where, String[] args, String field, Object value) {
        modifyFields(where, args, new String[]{field}, new Object[]{value});
    }

    protected void modifyFields(String where, String[] args, String[] fields, Object[] values) {
        // rowid is read alongside data so each row can be written back on its own, even when many
        // rows match.
        String sql = "SELECT rowid, data FROM " + table() + " WHERE " + where;
        List<String[]> rows = query(sql, args, new MultiRowMapper<String[]>() {
            @Override
            public String[] mapRow(Cursor cursor, int rowNum) throws SQLException {
                return new String[]{cursor.getString(0), cursor.getString(1)};
            }
        });
        if (rows == null) {
            return;
        }
        for (String[] row : rows) {
            JSONObject json;
            try {
                json = JSON.parseObject(row[1]);
            } catch (Exception e) {
                LogUtils.error(TAG, "实体数据错误", e);
                continue;
            }
            // JSON.parseObject returns null for null data, so such a row ends up holding only the
            // new fields.
            if (json == null) {
                json = new JSONObject();
            }
            for (int i = 0; i < fields.length; i++) {
                Object value = values[i];
                // Enums are stored by name(), so a value Status.DONE is stored as "DONE"; other
                // values go in unchanged.
                json.put(fields[i], value instanceof Enum ? ((Enum<?>) value).name() : value);
            }
            ContentValues cv = new ContentValues();
            cv.put("data", json.toJSONString());
            // Only data changes; sort_time, type and the other columns keep their old values even
            // if the modified property is the one they were taken from.
            update(table(), cv, "rowid=?", new String[]{row[0]});
        }
    }

    /**
     * 按ContentValues修改实体属性，键可为属性名或下划线列名(share_time即shareTime)
     */
    protected void modifyFields(String where, String[] args, ContentValues cv) {
        if (cv == null || cv.size() == 0) {
            return;
        }
        List<String> fields = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (String key : cv.keySet()) {
            // Underscores are dropped and the next character is uppercased: "share_time" becomes
            // "shareTime", "a__b" becomes "aB", and keys without underscores pass unchanged.
            StringBuilder sb = new StringBuilder();
            boolean upper = false;
            for (char c : key.toCharArray()) {
                if (c == '_') {
                    upper = true;
                } else {
                    sb.append(upper ? Character.toUpperCase(c) : c);
                    upper = false;
                }
            }
            fields.add(sb.toString());
            values.add(cv.get(key));
        }
        modifyFields(where, args, fields.toArray(new String[0]), values.toArray());
    }

    protected static <T> T parse(String data, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        try {
            return JSON.parseObject(data, clazz);
        } catch (Exception e) {
            LogUtils.error(TAG, "实体数据错误", e);
            return null;
        }
    }

    /**
     * null becomes "" and everything else becomes its String.valueOf, so 1 gives "1"; this matches
     * how save stores nulls through nvl.
     */
    protected static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        return result;
    }
}
