/*
 * Base for office document pages that can jump back to the list page for a document type. It
 * passes the tab index and the done flag and brings an existing list instance to the top, then
 * finishes the given activity if needFinish is set.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.selmelia.weike.android.enums.OfficeDocPushEnum;

/**
 * 收发文（办公）模块页面基类
 */
public class OfficeBaseActivity extends BaseActivity {

    /** 回到公文列表时是否关闭本页 */
    private boolean needFinish;

    public void setNeedFinish(boolean needFinish) {
        this.needFinish = needFinish;
    }

    /**
     * 回到公文类型对应的列表页（已在栈中则复用），isDeal为true时显示已办
     */
    public void goWorkList(Activity activity, String officedocType, boolean isDeal) {
        // Raw Class that stays null when officedocType is null; in that case no page is started.
        Class listClass = null;
        int tabIndex = -1;
        if (officedocType != null) {
            listClass = OfficeDocPushEnum.getDocEnum(officedocType).getListClassName();
            tabIndex = OfficeDocPushEnum.getNum(officedocType);
        }
        if (listClass != null) {
            Intent intent = new Intent(activity, listClass);
            if (tabIndex >= 0) {
                intent.putExtra("tabIndex", tabIndex);
            }
            intent.putExtra("isDeal", isDeal);
            // CLEAR_TOP with SINGLE_TOP reuses the list activity if it is already in the stack,
            // closing pages above it instead of creating another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
        // needFinish belongs to this object, but finish is called on the activity passed in.
        if (needFinish && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
