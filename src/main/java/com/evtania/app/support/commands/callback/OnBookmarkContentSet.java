/*
 * Callback interface reporting, for one bookmark name, whether setting its content succeeded.
 */
package com.evtania.app.support.commands.callback;

/**
 * 替换书签内容的回调
 */
public interface OnBookmarkContentSet {
    void onBookmarkContentSet(String bookmark, boolean succeed);
}
