/*
 * Preference that acts as a plain menu entry: clicking it runs no handling of its own, and
 * saveString lets other code store a string for it.
 */
package com.evtania.app.pdf.view.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public
class PreferenceMenuItem extends Preference {

    public
    PreferenceMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public
    PreferenceMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public
    PreferenceMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public
    PreferenceMenuItem(Context context) {
        super(context);
    }

    @Override
    protected
    void onClick() {
    }

    public
    void saveString(String text) {
        // persistString writes only when the preference is persistent and has a key.
        super.persistString(text);
    }
}
