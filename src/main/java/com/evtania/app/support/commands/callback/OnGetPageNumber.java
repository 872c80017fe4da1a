/*
 * Callback interface that hands over one int value per call.
 */
package com.evtania.app.support.commands.callback;

/**
 * 页数或页码的回调
 */
public interface OnGetPageNumber {
    void onGetPageNumber(int number);
}
