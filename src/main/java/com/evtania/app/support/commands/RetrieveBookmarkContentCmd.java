/*
 * Sends RetrieveBookmarkContent for the bookmark named in argument 0 and hands the reply's
 * BOOKMARK and CONTENT strings to an OnBookmarkContentRetrieved callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.commands.callback.OnBookmarkContentRetrieved;

/**
 * 获取书签的内容
 */
public class RetrieveBookmarkContentCmd extends WPSDocumentServiceCommand {

    public RetrieveBookmarkContentCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "RetrieveBookmarkContent";
    }

    @Override
    protected void putArguments(CommandParameters params, Bundle request) {
        request.putString("BOOKMARK", params.getString(0));
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        // Either string is null when the reply lacks that key; other callback types get nothing.
        if (callback instanceof OnBookmarkContentRetrieved) {
            ((OnBookmarkContentRetrieved) callback).onBookmarkContentRetrieved(
                    result.getString("BOOKMARK"), result.getString("CONTENT"));
        }
    }
}
