/*
 * A callback that takes no arguments and returns no result.
 */
package com.selmelia.weike.android.interfaces;

/**
 * 无参回调
 */
public interface Callback {

    void callback();
}
