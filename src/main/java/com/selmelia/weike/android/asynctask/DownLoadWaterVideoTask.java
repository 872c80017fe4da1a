/*
 * Saves a class-circle video with the same download routine as DownLoadVideoTask, showing a
 * progress text while it runs and returning a message that names where the file went.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;

/**
 * 下载班级圈视频到本地相册目录：execute(视频地址, 保存路径)
 */
public class DownLoadWaterVideoTask extends AbstractTask {

    public DownLoadWaterVideoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
        setProgressText("正在下载...");
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String url = (String) params[0].getObject();
        String savePath = (String) params[1].getObject();
        if (DownLoadVideoTask.download(url, savePath)) {
            // The message carries the saved path for display, and the path itself is the result
            // object.
            return new Results(true, "视频已保存到" + savePath, savePath);
        }
        return new Results(false, "视频下载失败");
    }
}
