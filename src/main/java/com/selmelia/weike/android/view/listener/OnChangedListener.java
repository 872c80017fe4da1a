/*
 * Callback that receives the new boolean check state after a change.
 */
package com.selmelia.weike.android.view.listener;

public interface OnChangedListener
{
    void OnChanged(boolean checkState);
}
