/*
 * Sends the DenyAllRevisions action with no arguments; any reply is ignored because onResult is
 * not overridden.
 */
package com.evtania.app.support.commands;

import android.content.Context;

/**
 * 拒绝所有修订
 */
public class DenyAllRevisionsCmd extends WPSDocumentServiceCommand {

    public DenyAllRevisionsCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "DenyAllRevisions";
    }
}
