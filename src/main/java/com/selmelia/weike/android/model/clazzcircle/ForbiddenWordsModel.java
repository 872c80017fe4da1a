/*
 * Lets the user pick a reason from a fixed list and submits an anonymous report about a piece of
 * content. showAnonymousReport shows a list dialog, and tapping an item maps its index into
 * REASONS and calls report. report needs the last logged-in user and its website config. It builds
 * a BaseHttpTask with data, success and failure callbacks, and posts contentId and reason to the
 * report endpoint. The user sees the outcome only as a toast.
 */
package com.selmelia.weike.android.model.clazzcircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 班级圈内容的匿名举报：选择举报原因后提交(/report/anonymousReport.htm，字段 contentId、reason)
 */
public final class ForbiddenWordsModel {

    /**
     * The dialog items and the submitted reason text both come from this array, so the dialog's
     * item index equals the array index.
     */
    private static final String[] REASONS = {"色情低俗", "政治敏感", "广告骚扰", "谣言欺诈", "其他"};

    private static ForbiddenWordsModel instance;

    private ForbiddenWordsModel() {
    }

    public static synchronized ForbiddenWordsModel getInstance() {
        if (instance == null) {
            instance = new ForbiddenWordsModel();
        }
        return instance;
    }

    public void showAnonymousReport(final Context context, final String contentId) {
        // Cancel uses a null listener, which dismisses the dialog without reporting anything.
        new AlertDialog.Builder(context).setTitle("匿名举报").setItems(REASONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(context, contentId, REASONS[which]);
            }
        }).setNegativeButton("取消", null).show();
    }

    private void report(final Context context, String contentId, String reason) {
        LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        // Without a logged-in user or a website config there is no ticket or base URL, so nothing
        // is sent and the user sees no message.
        if (loginedUser == null || loginedUser.getWebsiteConfig() == null) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(context, true);
        // The reply JSON is passed through unchanged, because only success or failure is used
        // here.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) {
                return data;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(context, "举报成功");
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure, shows the message text carried in Results.
                ToastUtils.displayTextShort(context, results.getMessage());
            }
        });
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("contentId", contentId);
        paramMap.put("reason", reason);
        // The arguments are positional: the ticket, then the full URL built from the etoh base
        // URL, then the form fields.
        task.execute(new Params(loginedUser.getTicket()),
                new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/report/anonymousReport.htm"),
                new Params(paramMap));
    }
}
