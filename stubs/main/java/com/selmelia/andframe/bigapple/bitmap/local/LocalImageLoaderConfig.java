// Replacement of the maker's library (bigapple bitmap), written from the app's calls: settings of LocalImageLoader.
package com.selmelia.andframe.bigapple.bitmap.local;

public class LocalImageLoaderConfig {

    private float memCacheSizePercent = 0.25f;

    public float getMemCacheSizePercent() {
        return memCacheSizePercent;
    }

    /**
     * 内存缓存占最大可用内存的比例（0.05~0.8）；须在第一次加载前设置。
     */
    public void setMemCacheSizePercent(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
        }
        this.memCacheSizePercent = percent;
    }
}
