/*
 * Sends the ExitRevisionMode action with no arguments; any reply is ignored because onResult is
 * not overridden.
 */
package com.evtania.app.support.commands;

import android.content.Context;

/**
 * 退出修订模式
 */
public class ExitRevisionModeCmd extends WPSDocumentServiceCommand {

    public ExitRevisionModeCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "ExitRevisionMode";
    }
}
