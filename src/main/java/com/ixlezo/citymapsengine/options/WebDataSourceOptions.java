package com.ixlezo.citymapsengine.options;

/**
 * Options of a WebDataSource: the template URL tiles are fetched from, with {zoom}, {x} and {y}
 * placeholders.
 */
public class WebDataSourceOptions extends DataSourceOptions {
    /**
     * Null until given; WebDataSource refuses a null URL.
     */
    private String mUrl = null;

    public WebDataSourceOptions() {}

    public WebDataSourceOptions(String url) {
        mUrl = url;
    }

    /**
     * Sets the template URL of the tiles
     * @param url
     * @return
     */
    public WebDataSourceOptions url(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() { return mUrl; }
}
