/*
 * Sends ExportPageToImage with a page index and an image path taken from the arguments; no reply
 * is handled.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

/**
 * 把指定页导出为图片
 */
public class ExportPageToImageCmd extends WPSDocumentServiceCommand {

    public ExportPageToImageCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "ExportPageToImage";
    }

    @Override
    protected void putArguments(CommandParameters params, Bundle request) {
        // Arguments are read by position, so callers must pass the index first and the path
        // second.
        request.putInt("PAGE_INDEX", params.getInt(0));
        request.putString("IMAGE_PATH", params.getString(1));
    }
}
