// Replacement of the maker's library (bigapple asynctask), written from the app's calls: called with a successful Result.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

public interface AsyncTaskSuccessCallback<T> {

    void successCallback(Result<T> result);
}
