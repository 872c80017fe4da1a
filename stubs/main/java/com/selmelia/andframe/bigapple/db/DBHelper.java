// Replacement of the maker's library (bigapple db), written from the app's calls: DBHelper.init(version, name, application).
package com.selmelia.andframe.bigapple.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用唯一的SQLite库。init只记下库名和版本，首次getDatabase()时打开（不存在则创建），
 * 建表/升级交给setDBCallback登记的回调（表结构属于app自己的代码）。
 */
public final class DBHelper {

    /**
     * 建库、升级时的回调，由app登记其表结构。
     */
    public interface DBCallback {

        void onCreate(SQLiteDatabase db);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static Context context;
    private static String name;
    private static int version = 1;
    private static DBCallback callback;
    private static SQLiteOpenHelper openHelper;

    private DBHelper() {
    }

    public static synchronized void init(int dbVersion, String dbName, Application application) {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        version = dbVersion < 1 ? 1 : dbVersion;
        name = dbName;
        context = application;
    }

    /**
     * 登记建表回调；须在首次getDatabase()之前登记才会收到onCreate。
     */
    public static synchronized void setDBCallback(DBCallback dbCallback) {
        callback = dbCallback;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            if (context == null) {
                throw new IllegalStateException("DBHelper.init has not been called");
            }
            openHelper = new SQLiteOpenHelper(context, name, null, version) {

                @Override
                public void onCreate(SQLiteDatabase db) {
                    if (callback != null) {
                        callback.onCreate(db);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (callback != null) {
                        callback.onUpgrade(db, oldVersion, newVersion);
                    }
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    public static synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }
}
