/*
 * Sends RetrieveBookmarks without arguments and delivers the reply's BOOKMARKS list to an
 * OnBookmarksRetrieved callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.commands.callback.OnBookmarksRetrieved;

import java.util.ArrayList;

/**
 * 获取文档中的全部书签
 */
public class RetrieveBookmarksCmd extends WPSDocumentServiceCommand {

    public RetrieveBookmarksCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "RetrieveBookmarks";
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        if (callback instanceof OnBookmarksRetrieved) {
            // A missing list is replaced by an empty one, so the callback never receives null.
            ArrayList<String> bookmarks = result.getStringArrayList("BOOKMARKS");
            ((OnBookmarksRetrieved) callback).onBookmarksRetrieved(bookmarks != null ? bookmarks : new ArrayList<String>());
        }
    }
}
