package com.selmelia.weike.android.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

/**
 * Android 7+ 用 FileProvider(authority 为 包名.fileprovider) 共享文件
 */
public class FileProvider7 {

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file,
            boolean writeAble) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (writeAble) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (IllegalArgumentException e) {
                LogUtils.error("FileProvider7", "未配置FileProvider", e);
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }
}
