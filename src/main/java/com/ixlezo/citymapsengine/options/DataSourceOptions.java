package com.ixlezo.citymapsengine.options;

public class DataSourceOptions {
    /**
     * Cache size is counted in tiles, default 5. It is not range-checked.
     */
    private int mMaxDataCache = 5;

    /**
     * Sets the maximum size of the data source's cache
     * @param numTiles
     * @return
     */
    public DataSourceOptions maxDataCache(int numTiles) {
        mMaxDataCache = numTiles;
        return this;
    }

    public int getMaxDataCache() { return mMaxDataCache; }
}
