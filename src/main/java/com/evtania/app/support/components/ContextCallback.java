/*
 * Abstract Context supplier; a null result makes install and uninstall skip their receiver work.
 */
package com.evtania.app.support.components;

import android.content.Context;

/**
 * 向组件提供当前上下文，上下文已释放时返回 null
 */
public abstract class ContextCallback {

    public abstract Context getContext();
}
