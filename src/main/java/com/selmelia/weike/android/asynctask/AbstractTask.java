/*
 * Base class for the project's HTTP tasks. onPreExecute may show a progress dialog on the main
 * thread. doInBackground calls the subclass's doHttpRequest and turns any exception into a failure
 * Results. onPostExecute closes the dialog, treats a null result as a connection failure and
 * passes the result to exactly one of the success or fail callbacks. If the user cancels the
 * dialog, the task is cancelled and onCancelled runs instead, so neither callback fires. The data
 * callback is only stored here for subclasses to use on the background thread.
 */
package com.selmelia.weike.android.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 项目异步任务基类：子类在后台线程实现doHttpRequest，结果回到主线程后按成功/失败分发给回调。
 * 可选在执行期间显示进度框。
 */
public abstract class AbstractTask extends AsyncTask<Params, Integer, Results> {

    /**
     * Protected so subclasses can reach the Context from doHttpRequest, for example to open a
     * database.
     */
    protected Context context;
    private boolean isShowProgressDialog;
    /**
     * Read only in onPreExecute, so setProgressText must be called before execute.
     */
    private String progressText = "请稍后...";
    /**
     * Decides whether the back key can close the dialog and so cancel the task; it must be set
     * before execute.
     */
    private boolean cancelable = true;
    /**
     * Non-null only from onPreExecute until the dialog is dismissed.
     */
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    private AsyncTaskDataCallback asyncTaskDataCallback;

    public AbstractTask(Context context) {
        this(context, false);
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    /**
     * 后台执行请求，返回null视为连接失败
     */
    protected abstract Results doHttpRequest(Params... params);

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity that is not finishing; otherwise the task runs without a
        // dialog even when one was requested.
        if (isShowProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progressText);
            progressDialog.setCancelable(cancelable);
            // Touching outside never closes the dialog; only the back key does, and only when
            // cancelable is true.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the worker thread, and AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    AbstractTask.this.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        try {
            return doHttpRequest(params);
        } catch (Exception e) {
            LogUtils.error("error.out", "异步任务执行出错", e);
            Results results = new Results(false, "服务器返回错误");
            // The failure flag marks errors in the request or the app itself, separate from a
            // rejection the server reports.
            results.setFailure(true);
            return results;
        }
    }

    @Override
    protected void onPostExecute(Results results) {
        dismissProgressDialog();
        // A subclass returning null is reported as a connection failure.
        if (results == null) {
            results = new Results(false, "连接服务器失败");
            results.setFailure(true);
        }

        // Either callback may be unset; the result is then dropped without notice.
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else {
            if (asyncTaskFailCallback != null) {
                asyncTaskFailCallback.failCallback(results);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation only closes the dialog; no callback is told.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtils.error("error.out", "关闭进度框出错", e);
            }
            // Clearing the field makes a second call do nothing.
            progressDialog = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public AsyncTaskSuccessCallback getAsyncTaskSuccessCallback() {
        return asyncTaskSuccessCallback;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public AsyncTaskFailCallback getAsyncTaskFailCallback() {
        return asyncTaskFailCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public AsyncTaskDataCallback getAsyncTaskDataCallback() {
        return asyncTaskDataCallback;
    }

    public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
        this.asyncTaskDataCallback = asyncTaskDataCallback;
    }
}
