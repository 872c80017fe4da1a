/*
 * Holds one shared instance that reads version data for the Main class through VersionUtils, plus
 * a secondary version code from PreferenceModel system properties. Each call to instance replaces
 * the stored context, so every getter uses whichever context was passed last.
 */
package com.selmelia.weike.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.VersionUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.Main;

/**
 * 系统配置model类
 */
public class SystemConfigModel {

    private static final SystemConfigModel systemConfig = new SystemConfigModel();

    private Context context;

    private SystemConfigModel() {
        super();
    }

    public static SystemConfigModel instance(Context context) {
        systemConfig.context = context;
        return systemConfig;
    }

    public int getVersionCode() {
        return VersionUtils.getVersionCode(context, Main.class);
    }

    public int getApplicationIcon() {
        return VersionUtils.getApplicationIcon(context, Main.class);
    }

    public String getVersionName() {
        return VersionUtils.getVersionName(context, Main.class);
    }
    
    public int getSecondaryVersionCode() {
        // The call passes 1 as the default and Types.INTEGER as the type, and the result is cast
        // to Integer.
        return (Integer) PreferenceModel.instance(context).getSystemProperties("weike.secondaryVersionCode",
            1, Types.INTEGER);
    }

}
