// Replacement of the maker's library (bigapple asynctask), written from the app's calls: an AsyncTask that runs doHttpRequest off the UI thread and hands its Result to callbacks.
package com.selmelia.andframe.bigapple.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * execute(params...)后在后台调用doHttpRequest(params)，结果在UI线程交给回调：
 * null -> AsyncTaskResultNullCallback；isSuccess() -> AsyncTaskSuccessCallback；否则 -> AsyncTaskFailCallback。
 * doHttpRequest抛出的异常当作失败结果（消息为异常信息）。
 * isShowProgressDialog为true时，执行期间显示setProgressDialog设置的对话框。
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    private static final String TAG = "AbstractTask";

    protected Context context;
    private final boolean isShowProgressDialog;
    private Dialog progressDialog;
    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;
    private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
    private AsyncTaskFailCallback<T> asyncTaskFailCallback;

    public AbstractTask(Context context) {
        this(context, true);
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    protected abstract Result<T> doHttpRequest(Object... params);

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog && progressDialog != null
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "show progress dialog failed", e);
            }
        }
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        try {
            return doHttpRequest(params);
        } catch (Exception e) {
            Log.e(TAG, "doHttpRequest failed", e);
            return new Result<T>(false, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        dismissProgressDialog();
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
        } else if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss progress dialog failed", e);
            }
        }
    }

    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }
}
