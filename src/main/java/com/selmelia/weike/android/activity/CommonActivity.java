/*
 * Settings page with two actions. Clearing the cache empties the app cache through CacheUtils,
 * then deletes everything under the app's cache directory. The other action opens the account
 * cancellation page. The byte total from deleteChildren is only logged; the user sees a fixed
 * toast.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.account.CancelAccountActivity;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import android.content.Intent;

import java.io.File;

/**
 * 通用设置：清除缓存、注销账号
 */
public class CommonActivity extends BaseActivity {

    private static final String TAG = "CommonActivity";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_clear_cache)
    private Button clearCache;
    @InjectView(R.id.me_cancel_account)
    private Button cancelAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        title.setText("通用");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearCache.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CacheUtils.clearAll();
                long size = deleteChildren(getCacheDir());
                LogUtils.debug(TAG, "清除缓存 " + size + " 字节");
                ToastUtils.displayTextShort(CommonActivity.this, "缓存已清除");
            }
        });

        cancelAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(CommonActivity.this, CancelAccountActivity.class));
            }
        });
    }

    /**
     * 删除目录下的所有文件（保留目录本身），返回删除的字节数
     */
    private long deleteChildren(File dir) {
        long size = 0;
        // A null directory, or a path that listFiles cannot read, returns 0 and deletes nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            // Subdirectories are emptied first, with their file sizes added, because File.delete
            // removes a directory only when it is empty; e.g. a.txt of 100 bytes plus sub/b.txt of
            // 50 bytes returns 150, and the top directory itself stays.
            if (f.isDirectory()) {
                size += deleteChildren(f);
            } else {
                // Each size is added before delete is tried, so the total counts a file whether or
                // not its delete succeeds.
                size += f.length();
            }
            f.delete();
        }
        return size;
    }
}
