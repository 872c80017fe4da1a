/*
 * Base for pages that change a single value. Subclasses call initPage in onCreate to bind the
 * layout and title bar, implement onRightClick, and usually call save. save trims the input,
 * optionally rejects an empty value, and posts it; on success it runs onSaved and then
 * finishWithResult. post builds a form from userId plus one id pair and one value pair and sends
 * it through BaseHttpTask and requestHttp. The title, returnBtn and rightBtn fields come from
 * BaseTitle2Activity; when they are null, the other title bar's ids are looked up instead.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 单项编辑页的基类：接好标题栏（返回、标题、右侧按钮点击调 onRightClick），保存时拒绝空值、提交服务器、返回新值。
 * 认两种标题栏：returnBtn/title/rightBtn2 与 backBtn/titleText/rightBtn；输入框为 content 或 nameEdit
 */
public abstract class OneFieldEditActivity extends BaseTitle2Activity {

    /** 输入框，布局中没有时为 null */
    protected EditText field;

    /**
     * 加载布局，设标题和输入框原值（null 时置空）；rightText 为 null 时不显示右侧按钮
     */
    protected void initPage(int layoutResID, String titleText, String rightText, String value) {
        // This must come first, because every view lookup below searches this layout.
        setContentView(layoutResID);
        ((TextView) (title != null ? title : findViewById(R.id.titleText))).setText(titleText);
        (returnBtn != null ? returnBtn : findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The content view is tried first and nameEdit second. If neither exists, field stays
        // null, so save can only be used on layouts that contain one of them.
        View content = findViewById(R.id.content);
        field = (EditText) (content != null ? content : findViewById(R.id.nameEdit));
        if (field != null) {
            field.setText(value == null ? "" : value);
        }
        if (rightText != null) {
            // The rightBtn field is used if present, otherwise the rightBtn2 id. When rightText is
            // null this block is skipped, and the button keeps its layout visibility and has no
            // listener.
            TextView right = rightBtn != null ? rightBtn : (TextView) findViewById(R.id.rightBtn2);
            right.setText(rightText);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
        }
    }

    /** 右侧按钮点击 */
    protected abstract void onRightClick();

    /**
     * 保存输入框的值（去掉首尾空格，emptyTip 不为 null 时拒绝空值），成功后调 onSaved，再以 resultKey 返回该值
     */
    protected void save(String emptyTip, String path, String idKey, String idValue, String valueKey,
            final String resultKey) {
        // For example, "  abc " becomes "abc". "   " becomes "", which is rejected only when
        // emptyTip is non-null; with a null emptyTip the empty string is posted.
        final String value = field.getText().toString().trim();
        if (emptyTip != null && value.length() == 0) {
            showToastShort(emptyTip);
            return;
        }
        post(path, idKey, idValue, valueKey, value, new Runnable() {
            @Override
            public void run() {
                // onSaved runs before finishWithResult, so a subclass can update local data while
                // the activity is still alive.
                onSaved(value);
                finishWithResult(resultKey, value);
            }
        });
    }

    /** 保存成功、返回之前的处理（更新本地数据、广播），子类可覆盖 */
    protected void onSaved(String value) {
    }

    /** 以 key 返回 value 并关闭页面 */
    protected void finishWithResult(String key, String value) {
        Intent data = new Intent();
        data.putExtra(key, value);
        // The caller receives RESULT_OK with a single string extra under the given key.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 以当前用户向业务服务器的 path 提交 userId、idKey、valueKey；成功执行 success，失败提示服务器消息
     */
    protected void post(String path, String idKey, String idValue, String valueKey, String value,
            final Runnable success) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                success.run();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        // userId is put first, so an idKey or valueKey equal to "userId" would overwrite it.
        data.put("userId", getLoginedUser().getUserId());
        data.put(idKey, idValue);
        data.put(valueKey, value);
        // On failure only a toast with the server message is shown and success never runs, so the
        // page stays open.
        requestHttp(task, path, data);
    }
}
