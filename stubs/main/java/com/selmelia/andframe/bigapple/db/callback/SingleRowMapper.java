// Replacement of the maker's library (bigapple db), written from the app's calls: maps the first row of a query.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface SingleRowMapper<T> {

    /**
     * 游标已移到结果的第一行。
     */
    T mapRow(Cursor cursor) throws SQLException;
}
