// Replacement of the maker's library (bigapple asynctask), written from the app's calls: called with a failed Result.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

public interface AsyncTaskFailCallback<T> {

    void failCallback(Result<T> result);
}
