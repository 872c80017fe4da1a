/*
 * Common-receiver variant of the picker: it gives the shared base its title, list path and COMMON
 * notice type, and in putSelection maps each picked JSON row to an OfficeContact. It keeps the
 * base's default id field and sends no owner types.
 */
package com.selmelia.weike.android.activity.schoolNotice;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.enums.NoticeAuthEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位通知“常用”接收对象：/schoolNotice/commonReceiverList.htm 返回 list[]{id,name,type}，
 * 所选以 selectContactList（OfficeContact）交回。
 */
public class CommonActivity extends ReceiverChooseActivity {

    @Override
    protected String getTitleText() {
        return "常用";
    }

    @Override
    protected String getListPath() {
        return "/schoolNotice/commonReceiverList.htm";
    }

    @Override
    protected String getNoticeObjectType() {
        return NoticeAuthEnum.COMMON.getValue();
    }

    @Override
    protected void putSelection(Intent intent, List<JSONObject> selected) {
        ArrayList<OfficeContact> contacts = new ArrayList<OfficeContact>();
        // getIntValue yields 0 when a row has no type field, so such a contact is sent with type
        // 0.
        for (JSONObject item : selected) {
            OfficeContact contact = new OfficeContact();
            contact.setId(item.getString("id"));
            contact.setName(item.getString("name"));
            contact.setType(item.getIntValue("type"));
            contacts.add(contact);
        }
        intent.putExtra("selectContactList", contacts);
    }
}
