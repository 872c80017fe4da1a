/*
 * Sends GetPageIndex without arguments and passes the reply's PAGE_NUMBER to an OnGetPageNumber
 * callback; a missing value gives -1 and other callback types get nothing.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.commands.callback.OnGetPageNumber;

/**
 * 获取当前页码
 */
public class GetPageIndexCmd extends WPSDocumentServiceCommand {

    public GetPageIndexCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "GetPageIndex";
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        if (callback instanceof OnGetPageNumber) {
            ((OnGetPageNumber) callback).onGetPageNumber(result.getInt("PAGE_NUMBER", -1));
        }
    }
}
