// Replacement of the maker's library (bigapple asynctask), written from the app's calls: called when doHttpRequest returned null.
package com.selmelia.andframe.bigapple.asynctask.callback;

public interface AsyncTaskResultNullCallback {

    void resultNullCallback();
}
