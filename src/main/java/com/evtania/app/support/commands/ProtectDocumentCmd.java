/*
 * Sends ProtectDocument with an action string, a protection type and an optional password, all
 * taken by position, then reports the reply's PROTECTED flag to an OnProtectionModeChanged
 * callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.office.support.wps.params.DocumentProtectionType;
import com.evtania.app.support.commands.callback.OnProtectionModeChanged;

/**
 * 保护或取消保护文档
 */
public class ProtectDocumentCmd extends WPSDocumentServiceCommand {

    public ProtectDocumentCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "ProtectDocument";
    }

    @Override
    protected void putArguments(CommandParameters params, Bundle request) {
        // WPS_PROTECTION_ON / WPS_PROTECTION_OFF
        request.putString("PROTECTION_ACTION", params.getString(0));
        Object type = params.get(1);
        // Argument 1 may be a DocumentProtectionType, whose value field is sent; anything else
        // goes through params.getInt.
        if (type instanceof DocumentProtectionType) {
            request.putInt("PROTECTION_TYPE", ((DocumentProtectionType) type).value);
        } else {
            request.putInt("PROTECTION_TYPE", params.getInt(1));
        }
        Object password = params.get(2);
        // A non-null password is sent as its text; null is sent as null.
        request.putString("PASSWORD", password != null ? password.toString() : null);
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        // A reply without PROTECTED reports false, the default of Bundle.getBoolean; other
        // callback types get nothing.
        if (callback instanceof OnProtectionModeChanged) {
            ((OnProtectionModeChanged) callback).onProtectionModeChanged(result.getBoolean("PROTECTED"));
        }
    }
}
