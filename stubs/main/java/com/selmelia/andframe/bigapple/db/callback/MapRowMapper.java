// Replacement of the maker's library (bigapple db), written from the app's calls: maps each row to a key and a value.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface MapRowMapper<K, V> {

    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
