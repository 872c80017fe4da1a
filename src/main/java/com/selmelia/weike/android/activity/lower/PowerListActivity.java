/*
 * Shared base for the unit-list screens. A subclass calls loadPowers with a data option, a parent
 * id and an optional section. loadPowers turns these into request parameters and hands them to the
 * inherited loadList. parse maps the JSON reply to Powers through JsonEntityUtils, and labelOf
 * gives each row its text.
 */
package com.selmelia.weike.android.activity.lower;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.activity.SimpleListActivity;
import com.selmelia.weike.android.entity.Power;
import com.selmelia.weike.android.util.JsonEntityUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下级单位（学段、班级）列表：从 /group/2/childUnitList.htm 加载，显示单位名称
 */
public abstract class PowerListActivity extends SimpleListActivity<Power> {

    /** 加载 parentId 下的单位（dataOption，section 可为 null），为空时显示 emptyText */
    protected void loadPowers(String dataOption, String parentId, String section, String emptyText) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dataOption", dataOption);
        map.put("parentId", parentId);
        // When section is null it is left out of the request rather than sent empty;
        // SectionsPowerListActivity always passes null.
        if (section != null) {
            map.put("section", section);
        }
        loadList("/group/2/childUnitList.htm", map, emptyText);
    }

    @Override
    protected Object parse(JSONObject jsonObj) {
        return JsonEntityUtils.getPowerList(jsonObj);
    }

    @Override
    protected String labelOf(Power power) {
        // A null level name becomes an empty label rather than failing.
        return StringUtils.defaultString(power.getLevelName());
    }
}
