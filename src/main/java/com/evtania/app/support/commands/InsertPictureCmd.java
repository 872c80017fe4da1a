/*
 * Sends InsertPicture with the picture string from argument 0 and an optional bookmark from
 * argument 1; no reply is handled.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

/**
 * 在书签处（无书签时在光标处）插入图片
 */
public class InsertPictureCmd extends WPSDocumentServiceCommand {

    public InsertPictureCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "InsertPicture";
    }

    @Override
    protected void putArguments(CommandParameters params, Bundle request) {
        request.putString("PICTURE", params.getString(0));
        Object bookmark = params.get(1);
        // Any non-null bookmark object is sent as its toString text; null is sent as null.
        request.putString("BOOKMARK", bookmark != null ? bookmark.toString() : null);
    }
}
