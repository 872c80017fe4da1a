/*
 * Base class for tasks that should skip the network request while the device is offline.
 * doHttpRequest checks connectivity and, when offline, returns null without calling onHttpRequest.
 * The null-result callback installed at construction then shows a short no-network toast. Both
 * constructors run initTask, which also sets a custom progress dialog.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

/**
 * WEKIE项目继承(可在此加入项目一些特殊处理,如弹提示等)
 */
public abstract class MAbstractTask<T> extends com.selmelia.andframe.bigapple.asynctask.AbstractTask<T> {

	public MAbstractTask(Context context) {
		super(context);
		initTask();
	}

	public MAbstractTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		initTask();
	}

	private void initTask() {
		setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

			@Override
			public void resultNullCallback() {
				// Connectivity is checked again when the callback runs, so a null result from
				// another cause while online shows no toast.
				if (!ContextUtils.hasNetwork(context)) {
					ToastUtils.displayTextShort(context, "没有网络连接");
				}
			}
		});

		setProgressDialog(new NewProgressDialog(context, "请稍后..."));
	}

	@Override
	protected Result<T> doHttpRequest(Object... params) {
		// Returning null here is what triggers the callback set in initTask.
		if (!ContextUtils.hasNetwork(context)) {
			return null;
		}
		return onHttpRequest(params);
	}

	/**
	 * Subclasses perform the actual request here; it is called only when a network is present.
	 */
	protected abstract Result<T> onHttpRequest(Object... params);

}
