/*
 * Sends the chat record log to the server off the calling thread and removes the local file on
 * success. chatLog checks that the file exists and is non-empty on the caller's thread. The
 * scheduled task then reads the last logged-in user, posts the whole file as one form field and
 * parses the reply with fastjson. The file is the only shared state: the task deletes it either
 * after a confirmed upload or when it has grown past the size cap.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;

/**
 * 上传聊天日志(日志目录下 chatRec.log)到 {etohUrl}/log/uploadChatLog.htm，成功后删除本地日志
 */
public class LogUploadUtils {

    private static final String TAG = LogUploadUtils.class.getSimpleName();

    /**
     * Size cap in bytes: 512 * 1024 = 524288, so a 600 KB log is deleted rather than sent.
     */
    private static final long MAX_LENGTH = 512 * 1024;

    public static void chatLog(final String userId, final Context context) {
        // The path is joined by plain string concatenation, so getLogDir's result must already end
        // with a separator.
        final File file = new File(FileUtils.getLogDir(context) + "chatRec.log");
        if (!file.exists() || file.length() == 0) {
            return;
        }
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
                // Without a user or website config there is no upload URL or ticket, so the log
                // stays on disk for a later call.
                if (loginedUser == null || loginedUser.getWebsiteConfig() == null) {
                    return;
                }
                // The length is read again here because the file may have grown between scheduling
                // and running.
                if (file.length() > MAX_LENGTH) {
                    // 日志过大时只保留最近的部分
                    FileUtils.deleteFile(file.getPath());
                    return;
                }
                String content;
                try {
                    // The whole file is read into memory; the cap check above bounds this to 512
                    // KB.
                    content = org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("ticket", loginedUser.getTicket());
                params.put("content", content);
                String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/log/uploadChatLog.htm", params, loginedUser.getTicket());
                // The contains check skips parsing for replies that lack a success key; only
                // success == 1 deletes the log, so any other reply or a null from the request
                // leaves it for the next attempt.
                if (ret != null && ret.contains("\"success\"") && com.alibaba.fastjson.JSON.parseObject(ret)
                        .getIntValue("success") == 1) {
                    FileUtils.deleteFile(file.getPath());
                }
            }
        });
    }
}
