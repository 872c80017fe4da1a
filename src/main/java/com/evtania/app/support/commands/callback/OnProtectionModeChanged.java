/*
 * Callback interface reporting the document's new protected state as a boolean.
 */
package com.evtania.app.support.commands.callback;

/**
 * 文档保护状态变化的回调
 */
public interface OnProtectionModeChanged {
    void onProtectionModeChanged(boolean isProtected);
}
