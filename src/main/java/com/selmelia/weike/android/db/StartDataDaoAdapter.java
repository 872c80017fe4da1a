/*
 * Stores the whole set of launch-page entries and picks the first one, in stored order, whose time
 * window contains a given moment.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.StartData;

import java.util.List;

/**
 * 启动页数据(start_data)：有起止时间的只在时间内有效
 */
public class StartDataDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "start_data";
    }

    /**
     * 以新数据替换全部
     */
    public void addBatchData(List<StartData> list) {
        // The table is cleared before the null check, so passing null empties it.
        remove(null, null);
        if (list == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            // The item ID is the list index and the sort time counts down from now, so three items
            // saved at now=1000 get 1000, 999 and 998, and sort_time DESC returns them in list
            // order.
            append(list.get(i), "", String.valueOf(i), null, 0, 0, now - i);
        }
    }

    /**
     * 在time(毫秒)时有效的启动页
     */
    public StartData getStartData(String time) {
        long now;
        try {
            now = Long.parseLong(time);
        } catch (NumberFormatException e) {
            now = System.currentTimeMillis();
        }
        List<String> rows = findColumn("data", null, null, "sort_time DESC");
        for (String row : rows) {
            JSONObject json = JSON.parseObject(row);
            if (json == null) {
                continue;
            }
            // beginTime is read if the key is present, else startTime. A bound of 0 is open, so
            // begin 100 and end 200 match time 150 but not 250, while begin 0 and end 0 match any
            // time.
            long begin = longVal(json, json.containsKey("beginTime") ? "beginTime" : "startTime");
            long end = longVal(json, "endTime");
            if ((begin == 0 || begin <= now) && (end == 0 || now <= end)) {
                return parse(row, StartData.class);
            }
        }
        return null;
    }
}
