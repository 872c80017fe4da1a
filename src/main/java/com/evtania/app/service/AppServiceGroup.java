/*
 * A ServiceGroup with no behaviour of its own; it only passes context and listener to the base
 * constructor.
 */
package com.evtania.app.service;

import android.content.Context;

/**
 * 应用内的服务组：由一个服务（或其它组件）持有，连接本应用中的其它 SDK 服务
 */
public class AppServiceGroup extends ServiceGroup {

    public AppServiceGroup(Context context, ServiceListener listener) {
        super(context, listener);
    }
}
