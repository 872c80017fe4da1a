/*
 * Reports user actions to the server at websiteConfig.getEtohUrl() without blocking the caller.
 * log runs through ThreadUtils.schedule and, on a non-empty reply, stores the report time in
 * noticeDB under "latest_log_time". logDownload and logAppInit each start their own named thread,
 * post the ticket, user id and app id, and ignore the reply. Failures inside the try blocks are
 * only logged and never reach the caller.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.os.Build;

import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.UserLogType;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class UserLogModel {
    private static final String TAG = UserLogModel.class.getName();

    private final WebsiteConfig websiteConfig;

    public UserLogModel(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    /**
     * 用户行为记录
     * 
     * @param loginedUser
     * @param opType
     */
    public void log(final LoginedUser loginedUser, final UserLogType opType, final Context context, final NoticeDB noticeDB) {
        // Returns at once; all arguments are read later on the worker thread, so they must still
        // be valid when the task runs.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // 调用日志记录接口
                String logUrl = websiteConfig.getEtohUrl();
                // Enum values are sent as their numeric value turned into a string; netType is
                // read when the task runs, not when log is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", loginedUser.getUserId());
                params.put("sequence", loginedUser.getSequence());
                params.put("opType", opType.getValue() + "");
                params.put("ownerType", loginedUser.getUserType().getValue() + "");
                params.put("osVersion", Build.VERSION.RELEASE);
                // 上报网络类型
                params.put("netType", AppConstants.netType);
                try {
                    // The operation path is appended to the base URL; unlike the other two
                    // methods, no ticket is passed as the third argument.
                    Object result = HttpUtils.requestURLPost(logUrl + "/log/logOperation.htm", params, "");
                    // A null or empty reply counts as a failure, so latest_log_time keeps its
                    // previous value.
                    if (result == null || result.toString().length() == 0) {
                        LogUtils.error(TAG, "记录客户端操作行为日志失败:返回结果为空");
                        return;
                    }
                    // 记录最近一次上报时间
                    noticeDB.setLongValue("latest_log_time", System.currentTimeMillis());
                } catch (Exception e) {
                    LogUtils.error(TAG, "记录客户端操作行为日志失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 用户下载应用
     * 
     * @param ticket
     * @param userId
     * @param appId
     */
    public void logDownload(final String ticket, final String userId, final String appId) {
        // Fire-and-forget: the request runs on a new thread named userLogDownload, and its reply
        // is not checked.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String logUrl = websiteConfig.getEtohUrl() + "/app/downloadApp.htm";
                Map<String, String> params = new HashMap<String, String>();
                params.put("ticket", ticket);
                params.put("userId", userId);
                params.put("device", "1");
                params.put("appId", appId);
                try {
                    // The ticket is sent both among the form parameters and as the request's third
                    // argument.
                    HttpUtils.requestURLPost(logUrl, params, ticket);
                } catch (Exception e) {
                    LogUtils.error(TAG, "记录用户下载自主学习应用日志失败:" + e.getMessage());
                }
            }

        });

        thread.setName("userLogDownload");
        thread.start();
    }

    /**
     * 打开应用
     * 
     * @param ticket
     * @param userId
     * @param appId
     */
    public void logAppInit(final String ticket, final String userId, final String appId) {
        // Builds the same request as logDownload but sends it to the app-init endpoint, on a
        // thread named userLogInit.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String logUrl = websiteConfig.getEtohUrl() + "/app/log_init.json";
                Map<String, String> params = new HashMap<String, String>();
                params.put("ticket", ticket);
                params.put("userId", userId);
                params.put("device", "1");
                params.put("appId", appId);
                try {
                    HttpUtils.requestURLPost(logUrl, params, ticket);
                } catch (Exception e) {
                    LogUtils.error(TAG, "记录用户打开学习应用日志失败:" + e.getMessage());
                }
            }

        });

        thread.setName("userLogInit");
        thread.start();
    }
}
