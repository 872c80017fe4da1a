package com.evtania.app.service;

import android.content.Context;
import android.content.Intent;

/**
 * 绑定其它应用（如 WPS）提供的 AIDL 服务的连接器
 */
public class AIDLServiceConnectorImpl extends BasicServiceConnector {

    /**
     * @param context     上下文
     * @param action      服务的 action
     * @param className   服务类名，为 null 时按 action 和包名匹配
     * @param packageName 服务所在应用的包名
     * @param name        连接器名称
     */
    public AIDLServiceConnectorImpl(Context context, String action, String className, String packageName, String name) {
        super(context, buildIntent(action, className, packageName), name);
    }

    private static Intent buildIntent(String action, String className, String packageName) {
        Intent intent = new Intent(action);
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        return intent;
    }
}
