package com.selmelia.weike.android.util;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

/**
 * 设备编号：保存在偏好设置 sp.device.id 中，首次取 ANDROID_ID（取不到时生成一个）
 */
public class DeviceUtil {

    public static final String KEY_DEVICE_ID = "sp.device.id";

    /**
     * 确保设备编号已保存
     */
    public static void checkDeviceId(Context context) {
        PreferenceModel model = PreferenceModel.instance(context.getApplicationContext());
        String deviceId = model.getString(KEY_DEVICE_ID, "");
        if (deviceId == null || deviceId.length() == 0) {
            model.putString(KEY_DEVICE_ID, readDeviceID(context));
        }
    }

    public static String readDeviceID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            LogUtils.error("DeviceUtil", e);
        }
        if (id == null || id.length() == 0 || "9774d56d682e549c".equals(id)) {
            id = UUIDUtils.createId();
        }
        return id;
    }

    public static String readDeviceID(Application application) {
        return readDeviceID((Context) application);
    }
}
