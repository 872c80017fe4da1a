/*
 * Callback interface that receives an integer progress value whenever it changes.
 */
package com.selmelia.weike.android.socket;

public interface OnProgressListener {
	public void onProgressChanged(int progress);
}
