// Replacement of the maker's library (bigapple bitmap), written from the app's calls: called after an image cache entry was cleared.
package com.selmelia.andframe.bigapple.bitmap;

public interface AfterClearCacheListener {

    void afterClearCache(int groupPosition);
}
