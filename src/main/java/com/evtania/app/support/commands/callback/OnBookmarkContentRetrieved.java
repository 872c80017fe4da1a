/*
 * Callback interface delivering a bookmark name with the content retrieved for it.
 */
package com.evtania.app.support.commands.callback;

/**
 * 获取书签内容的回调
 */
public interface OnBookmarkContentRetrieved {
    void onBookmarkContentRetrieved(String bookmark, String content);
}
