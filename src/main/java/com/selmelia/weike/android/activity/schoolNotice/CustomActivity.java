/*
 * Custom-receiver variant of the picker: it supplies the title, list path and DEFINE notice type,
 * and packs each picked row into an EtohUser under selectUserList.
 */
package com.selmelia.weike.android.activity.schoolNotice;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.enums.NoticeAuthEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位通知“自定义”接收人：/schoolNotice/customReceiverList.htm 返回 list[]{userId,name,ownerType}，
 * 所选以 selectUserList（EtohUser）交回。
 */
public class CustomActivity extends ReceiverChooseActivity {

    @Override
    protected String getTitleText() {
        return "自定义";
    }

    @Override
    protected String getListPath() {
        return "/schoolNotice/customReceiverList.htm";
    }

    /**
     * Rows here are keyed by userId rather than id, so the base matches the incoming sendUserList
     * against this field when restoring earlier checks.
     */
    @Override
    protected String getItemId(JSONObject item) {
        return item.getString("userId");
    }

    @Override
    protected String getNoticeObjectType() {
        return NoticeAuthEnum.DEFINE.getValue();
    }

    @Override
    protected void putSelection(Intent intent, List<JSONObject> selected) {
        ArrayList<EtohUser> users = new ArrayList<EtohUser>();
        for (JSONObject item : selected) {
            EtohUser user = new EtohUser();
            user.setUserId(item.getString("userId"));
            user.setName(item.getString("name"));
            // A row without ownerType is read as 0 by getIntValue.
            user.setOwnerType(item.getIntValue("ownerType"));
            users.add(user);
        }
        intent.putExtra("selectUserList", users);
    }
}
