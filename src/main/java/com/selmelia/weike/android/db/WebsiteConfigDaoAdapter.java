/*
 * Reads per-region server addresses from the website_config table through BasicDao2 queries and
 * one shared row mapper, and fills the table when it has no rows. seedIfEmpty writes each entry of
 * REGIONS with the same two addresses and uses its array position as display_order, so FIND_ALL
 * returns the regions in REGIONS order. getWebSiteConfig falls back to the first row in that order
 * when the requested region is missing.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.util.LogUtils;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各区域服务器地址(website_config)：etoh_url为接口地址，weixin_server_url为聊天服务器 host:port。
 * 表为空时写入初始区域，地址取自系统属性 weike.etohUrl / weike.weixinServerUrl，
 * 没有时取资源字符串 weike_etoh_url / weike_weixin_server_url。
 */
public class WebsiteConfigDaoAdapter extends BasicDao2 {

    private static final String TAG = "WebsiteConfigDaoAdapter";

    /** 初始区域：区域ID与名称，第一个为默认区域 */
    private static final String[][] REGIONS = {{"000000", "默认区域"}, {"ucan", "UCAN"}};

    private static final String FIND_ALL = "SELECT region_id,region_name,etoh_url,weixin_server_url"
            + " FROM website_config ORDER BY display_order";
    private static final String FIND_BY_REGION = "SELECT region_id,region_name,etoh_url,weixin_server_url"
            + " FROM website_config WHERE region_id=?";
    private static final String COUNT = "SELECT COUNT(*) num FROM website_config";

    /**
     * Copies region_id, etoh_url and weixin_server_url from each row into a new WebsiteConfig.
     */
    private MultiRowMapper<WebsiteConfig> mapper = new MultiRowMapper<WebsiteConfig>() {
        @Override
        public WebsiteConfig mapRow(Cursor cursor, int rowNum) throws SQLException {
            WebsiteConfig config = new WebsiteConfig();
            config.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            config.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
            config.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
            return config;
        }
    };

    public List<WebsiteConfig> getAllWebsiteConfigs() {
        return query(FIND_ALL, new String[0], mapper);
    }

    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
        // LinkedHashMap keeps the display_order sequence; if a region ID repeats, the later row's
        // config stays.
        Map<String, WebsiteConfig> map = new LinkedHashMap<String, WebsiteConfig>();
        for (WebsiteConfig config : getAllWebsiteConfigs()) {
            map.put(config.getRegionId(), config);
        }
        return map;
    }

    /**
     * 取区域的配置，区域不存在时取第一个(默认)区域
     */
    public WebsiteConfig getWebSiteConfig(String regionId) {
        // A null region ID is searched as an empty string. With no match, the first row by
        // display_order is returned, which is region 000000 in a seeded table, and an empty table
        // gives null.
        List<WebsiteConfig> list = query(FIND_BY_REGION, new String[]{regionId == null ? "" : regionId}, mapper);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        List<WebsiteConfig> all = getAllWebsiteConfigs();
        return all == null || all.isEmpty() ? null : all.get(0);
    }

    /**
     * 表为空时写入初始区域
     */
    void seedIfEmpty() {
        List<String> counts = query(COUNT, new String[0], new MultiRowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(0);
            }
        });
        // Seeding runs when the count is 0 or the count query returns nothing; any other count
        // leaves the table as it is.
        if (counts != null && !counts.isEmpty() && !"0".equals(counts.get(0))) {
            return;
        }
        String etohUrl = getSetting("weike.etohUrl", "weike_etoh_url");
        String weixinServerUrl = getSetting("weike.weixinServerUrl", "weike_weixin_server_url");
        LogUtils.info(TAG, "初始化服务器地址: " + etohUrl + " " + weixinServerUrl);
        for (int i = 0; i < REGIONS.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("region_id", REGIONS[i][0]);
            cv.put("region_name", REGIONS[i][1]);
            cv.put("etoh_url", etohUrl);
            cv.put("weixin_server_url", weixinServerUrl);
            // display_order follows the array index, so 000000 gets 0 and becomes the fallback
            // region.
            cv.put("display_order", i);
            insert("website_config", null, cv);
        }
    }

    /**
     * 系统属性优先，其次资源字符串
     */
    private static String getSetting(String property, String resourceName) {
        String value = System.getProperty(property);
        if (value != null && value.length() > 0) {
            return value;
        }
        try {
            Context context = AppApplication.getApplication();
            // getIdentifier returns 0 when no string resource has that name; in that case, or
            // after an error, the result is an empty string.
            int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "读取服务器地址出错", e);
        }
        return "";
    }
}
