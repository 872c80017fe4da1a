/*
 * Caches one menu record per public account, keyed by the account ID with a blank owner.
 * getSubData maps the whole record, while getSubMenu reads the raw JSON and takes only its
 * subMenuList array.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.subscription.SubData;
import com.selmelia.weike.android.entity.subscription.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号菜单(sub_menu)：item_id为公众号ID，data为SubData
 */
public class SubMenuDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "sub_menu";
    }

    public SubData getSubData(String publicId) {
        return findOne(SubData.class, "item_id=?", args(publicId), null);
    }

    public List<SubMenu> getSubMenu(String publicId) {
        // No row, a null value, a null parse result or a missing subMenuList all give an empty
        // list rather than null.
        List<String> rows = findColumn("data", "item_id=?", args(publicId), null);
        if (rows.isEmpty() || rows.get(0) == null) {
            return new ArrayList<SubMenu>();
        }
        JSONObject json = JSON.parseObject(rows.get(0));
        JSONArray menus = json == null ? null : json.getJSONArray("subMenuList");
        if (menus == null) {
            return new ArrayList<SubMenu>();
        }
        return JSON.parseArray(menus.toJSONString(), SubMenu.class);
    }

    /**
     * 不存在时加入并返回true
     */
    public Boolean addSubMenu(SubData subData, String publicId) {
        // Existence is checked with a count on item ID. An existing entry leaves the stored menu
        // unchanged; modifySubMenu saves regardless.
        if (subData == null || count("item_id=?", args(publicId)) > 0) {
            return false;
        }
        save(subData, "", publicId, null, 0, 0, System.currentTimeMillis());
        return true;
    }

    public void modifySubMenu(SubData subData, String publicId) {
        if (subData != null) {
            save(subData, "", publicId, null, 0, 0, System.currentTimeMillis());
        }
    }
}
