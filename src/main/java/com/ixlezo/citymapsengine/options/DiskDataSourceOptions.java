package com.ixlezo.citymapsengine.options;

public class DiskDataSourceOptions extends DataSourceOptions {
    /**
     * Null until filepath is called. The path is stored as given.
     */
    private String mFilepath = null;

    /**
     * Sets the path to the data on disk
     * @param path
     * @return
     */
    public DiskDataSourceOptions filepath(String path) {
        mFilepath = path;
        return this;
    }

    public String getFilepath() { return mFilepath; }
}
