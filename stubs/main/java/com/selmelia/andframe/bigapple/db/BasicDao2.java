// Replacement of the maker's library (bigapple db), written from the app's calls: base DAO over DBHelper's SQLite database.
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO基类：SQL带?参数执行；查询结果交给行映射器。
 * 单行查询无结果返回null；多行查询返回ArrayList（无结果为空表）；Map查询返回LinkedHashMap。
 * 映射器抛出的java.sql.SQLException包装成android.database.SQLException抛出。
 */
public class BasicDao2 {

    private static final String TAG = "BasicDao2";

    /** 为true时把执行的SQL写入日志 */
    public static boolean DEBUG = false;

    protected SQLiteDatabase getDatabase() {
        return DBHelper.getDatabase();
    }

    private static void log(String sql, Object[] args) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder(sql);
            if (args != null) {
                sb.append(" <- ");
                for (Object arg : args) {
                    sb.append('[').append(arg).append(']');
                }
            }
            Log.d(TAG, sb.toString());
        }
    }

    /**
     * 执行带参数的INSERT/UPDATE/DELETE等语句。
     */
    public void update(String sql, Object[] args) {
        log(sql, args);
        getDatabase().execSQL(sql, args == null ? new Object[0] : args);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        log("UPDATE " + table + " " + values + " WHERE " + whereClause, whereArgs);
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        log("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        log("INSERT INTO " + table + " " + values, null);
        return getDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * 在一个事务中逐条插入。
     */
    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        if (valuesList == null || valuesList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                log("INSERT INTO " + table + " " + values, null);
                db.insert(table, nullColumnHack, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 在一个事务中用每组参数执行同一条语句。
     */
    public void updateBatch(String sql, List<Object[]> argsList) {
        if (argsList == null || argsList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (Object[] args : argsList) {
                log(sql, args);
                statement.clearBindings();
                bind(statement, args);
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                statement.bindNull(index);
            } else if (arg instanceof byte[]) {
                statement.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof Boolean) {
                statement.bindLong(index, ((Boolean) arg) ? 1 : 0);
            } else {
                statement.bindString(index, arg.toString());
            }
        }
    }

    private Cursor rawQuery(String sql, String[] args) {
        log(sql, args);
        return getDatabase().rawQuery(sql, args);
    }

    public <T> T query(String sql, String[] args, SingleRowMapper<T> mapper) {
        Cursor cursor = rawQuery(sql, args);
        try {
            if (cursor.moveToFirst()) {
                return mapper.mapRow(cursor);
            }
            return null;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
        return mapAll(rawQuery(sql, args), mapper);
    }

    public <K, V> Map<K, V> query(String sql, String[] args, MapRowMapper<K, V> mapper) {
        Cursor cursor = rawQuery(sql, args);
        Map<K, V> map = new LinkedHashMap<K, V>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                map.put(mapper.mapRowKey(cursor, rowNum), mapper.mapRowValue(cursor, rowNum));
                rowNum++;
            }
            return map;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, MultiRowMapper<T> mapper) {
        log("SELECT FROM " + table + " WHERE " + selection + " ORDER BY " + orderBy, selectionArgs);
        return mapAll(getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy),
                mapper);
    }

    private static <T> ArrayList<T> mapAll(Cursor cursor, MultiRowMapper<T> mapper) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, rowNum++));
            }
            return list;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }
}
