/*
 * Sends the EnterRevisionMode action with no arguments; any reply is ignored because onResult is
 * not overridden.
 */
package com.evtania.app.support.commands;

import android.content.Context;

/**
 * 进入修订模式
 */
public class EnterRevisionModeCmd extends WPSDocumentServiceCommand {

    public EnterRevisionModeCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "EnterRevisionMode";
    }
}
