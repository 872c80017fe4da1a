// Replacement of the maker's library (bigapple bitmap), written from the app's calls: holder of a cached bitmap (the app decides how it keeps the reference).
package com.selmelia.andframe.bigapple.bitmap.local;

import android.graphics.Bitmap;

public interface CacheBean {

    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();
}
