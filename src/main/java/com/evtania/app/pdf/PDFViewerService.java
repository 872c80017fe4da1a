/*
 * Turns a service message into an activity launch: code 1100 opens the PDF viewer, 1206 the image
 * preview, and any other code is logged and dropped.
 */
package com.evtania.app.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.files.ImagePreviewActivity;
import com.evtania.app.service.AbstractService;

/**
 * PDF、图片查看服务(RH.PDF_SVC)：1100 打开PDF阅读器，1206 打开图片预览；消息里的参数原样作为界面的启动参数
 */
public class PDFViewerService extends AbstractService {

    private static final String TAG = "PDFViewerService";

    @Override
    protected void onReceiveMessage(Message msg) {
        Class<?> screen = msg.what == 1100 ? PDFViewerActivity.class
                : msg.what == 1206 ? ImagePreviewActivity.class : null;
        if (screen == null) {
            Log.w(TAG, "不支持的请求: " + msg.what);
            return;
        }
        Bundle bundle = msg.getData();
        // The app's class loader lets parcelables such as the viewer's launch params be rebuilt;
        // NEW_TASK is needed to start an activity from a service.
        bundle.setClassLoader(getClassLoader());
        startActivity(new Intent(this, screen).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
