/*
 * Sends ReplaceBookmarkContent with a bookmark name and new content, both taken by position, then
 * passes the reply's BOOKMARK name and RESULT flag to an OnBookmarkContentSet callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.commands.callback.OnBookmarkContentSet;

/**
 * 替换书签的内容
 */
public class ReplaceBookmarkContentCmd extends WPSDocumentServiceCommand {

    public ReplaceBookmarkContentCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "ReplaceBookmarkContent";
    }

    @Override
    protected void putArguments(CommandParameters params, Bundle request) {
        request.putString("BOOKMARK", params.getString(0));
        request.putString("CONTENT", params.getString(1));
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        // The bookmark name is taken from the reply, not the request; a missing RESULT reads as
        // false and a missing BOOKMARK as null.
        if (callback instanceof OnBookmarkContentSet) {
            ((OnBookmarkContentSet) callback).onBookmarkContentSet(
                    result.getString("BOOKMARK"), result.getBoolean("RESULT"));
        }
    }
}
