/*
 * A callback taking any number of untyped arguments, so callers must agree on their order.
 */
package com.selmelia.weike.android.interfaces;

/**
 * 带参数的回调
 */
public interface Callback2 {

    void callback(Object... params);
}
