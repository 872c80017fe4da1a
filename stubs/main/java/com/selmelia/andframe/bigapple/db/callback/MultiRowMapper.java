// Replacement of the maker's library (bigapple db), written from the app's calls: maps each row of a query.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface MultiRowMapper<T> {

    /**
     * 游标已移到第rowNum行（从0开始）。
     */
    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
