/*
 * Callback interface delivering a retrieved list of bookmark names in a single call.
 */
package com.evtania.app.support.commands.callback;

import java.util.List;

/**
 * 获取书签列表的回调
 */
public interface OnBookmarksRetrieved {
    void onBookmarksRetrieved(List<String> bookmarks);
}
