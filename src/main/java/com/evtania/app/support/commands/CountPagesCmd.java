/*
 * Sends CountPages without arguments and passes the reply's PAGE_NUMBER to an OnGetPageNumber
 * callback; a missing value gives -1 and other callback types get nothing.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.commands.callback.OnGetPageNumber;

/**
 * 统计文档页数
 */
public class CountPagesCmd extends WPSDocumentServiceCommand {

    public CountPagesCmd(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "CountPages";
    }

    @Override
    protected void onResult(Bundle result, Object callback) {
        if (callback instanceof OnGetPageNumber) {
            ((OnGetPageNumber) callback).onGetPageNumber(result.getInt("PAGE_NUMBER", -1));
        }
    }
}
