/*
 * Forwards an id and a new display name taken from a broadcast to whichever page has set the
 * ChangeNameInPage callback; without a callback the broadcast is ignored.
 */
package com.selmelia.weike.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 备注名（或群昵称）修改的广播接收：把(用户或群ID, 新名字)交给当前页面刷新显示
 */
public class RemarkNameModifyReceiver extends BroadcastReceiver {

    /** 广播中的ID */
    public static final String EXTRA_ID = "id";
    /** 广播中的新名字 */
    public static final String EXTRA_NAME = "remarkName";

    public interface ChangeNameInPage {
        void callBack(String id, String name);
    }

    private ChangeNameInPage changeNameInPage;

    public void setChangeNameInPage(ChangeNameInPage changeNameInPage) {
        this.changeNameInPage = changeNameInPage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (changeNameInPage != null) {
            // Either value is null if the sender omitted that extra, so the callback must cope
            // with null.
            changeNameInPage.callBack(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME));
        }
    }
}
