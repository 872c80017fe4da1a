/*
 * Stores notice content templates through EntityStoreDao with no user id. contentModel serves as
 * both the item id text and the type, and version as the reference. Reading returns a map from
 * contentModel to template.
 */
package com.selmelia.weike.android.db.sysandappnotice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.EntityStoreDao;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryTemplete;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知内容模板(notice_category_templete)：type为模板编号(contentModel)
 */
public class NoticeCategoryTempleteDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "notice_category_templete";
    }

    public void addNoticeCategoryTemplete(NoticeCategoryTemplete... templetes) {
        if (templetes == null) {
            return;
        }
        for (NoticeCategoryTemplete templete : templetes) {
            JSONObject json = json(templete);
            int contentModel = intVal(json, "contentModel");
            // contentModel is stored twice: as text in the item id and as the int type.
            save(templete, "", String.valueOf(contentModel), str(json, "version"), contentModel, 0, 0);
        }
    }

    public void deleteAllTempletes() {
        remove(null, null);
    }

    /**
     * 模板编号到模板
     */
    public Map<Integer, NoticeCategoryTemplete> getNoticeCategoryTempleteMap() {
        Map<Integer, NoticeCategoryTemplete> map = new HashMap<Integer, NoticeCategoryTemplete>();
        // Each stored data string is parsed twice: once into the template, and once to read
        // contentModel as the map key.
        List<String> rows = findColumn("data", null, null, null);
        for (String row : rows) {
            NoticeCategoryTemplete templete = parse(row, NoticeCategoryTemplete.class);
            if (templete != null) {
                // A later row with the same contentModel replaces an earlier one. Rows that parse
                // to null are skipped.
                map.put(intVal(JSON.parseObject(row), "contentModel"), templete);
            }
        }
        return map;
    }
}
