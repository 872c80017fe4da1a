/*
 * Single-method callback that hands one result of type T to the caller.
 */
package com.evtania.app.support.appcompat;

/**
 * 结果回调
 */
public interface ResultCallback<T> {
    void callback(T result);
}
