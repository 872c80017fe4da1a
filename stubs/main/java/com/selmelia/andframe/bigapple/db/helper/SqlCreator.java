// Replacement of the maker's library (bigapple db), written from the app's calls: builds a WHERE clause with ? args.
package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在给定的SQL后拼接条件：new SqlCreator("SELECT * FROM t", false)，and("a = ?", v, true)...
 * 第一个条件前加 WHERE，其后加 AND；flag为false的条件不加入。值只作为参数绑定。
 */
public class SqlCreator {

    private final StringBuilder sql;
    private final List<String> args = new ArrayList<String>();
    private final List<String> orders = new ArrayList<String>();
    private boolean hasWhere;

    /**
     * @param baseSql  基础SQL
     * @param hasWhere baseSql中是否已含WHERE
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    public void and(String condition, String arg, boolean flag) {
        if (!flag) {
            return;
        }
        sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
        hasWhere = true;
        if (arg != null) {
            args.add(arg);
        } else if (condition.indexOf('?') >= 0) {
            args.add(null);
        }
    }

    public void orderByDesc(String column) {
        orders.add(column + " DESC");
    }

    public String getSQL() {
        if (orders.isEmpty()) {
            return sql.toString();
        }
        StringBuilder sb = new StringBuilder(sql).append(" ORDER BY ");
        for (int i = 0; i < orders.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(orders.get(i));
        }
        return sb.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
