/*
 * Serializable set of three display options: a custom-back flag, a bar color string and a
 * bar-hidden flag, all false or null until set.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class WebSettingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean customBack;

    /**
     * Kept as text with no format check, so an invalid color is only caught where it is parsed.
     */
    private String barColor;

    private boolean barHidden;

    public boolean isCustomBack() {
        return customBack;
    }

    public void setCustomBack(boolean customBack) {
        this.customBack = customBack;
    }

    public String getBarColor() {
        return barColor;
    }

    public void setBarColor(String barColor) {
        this.barColor = barColor;
    }

    public boolean isBarHidden() {
        return barHidden;
    }

    public void setBarHidden(boolean barHidden) {
        this.barHidden = barHidden;
    }
}
