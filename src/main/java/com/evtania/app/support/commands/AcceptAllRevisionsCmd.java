/*
 * Sends the AcceptAllRevisions action with no arguments; any reply is ignored because onResult is
 * not overridden.
 */
package com.evtania.app.support.commands;

import android.content.Context;

/**
 * 接受所有修订
 */
public class AcceptAllRevisionsCmd extends WPSDocumentServiceCommand {

    public AcceptAllRevisionsCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "AcceptAllRevisions";
    }
}
