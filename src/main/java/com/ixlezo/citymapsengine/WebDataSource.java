package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.DataSourceOptions;
import com.ixlezo.citymapsengine.options.WebDataSourceOptions;

/**
 * A DataSource that obtains its resources from a web interface.
 *
 */
public class WebDataSource extends DataSource {

    /** The URL to use for the DataSource */
    private String mURL;

    /**
     * Create a web data source with an option object
     * @param opts WebDataSourceOptions used to create this object
     */
    public WebDataSource(WebDataSourceOptions opts) {
        super(opts);
    }

    /**
     * Create a new web data source from a template URL.
     * @param sourceTemplate The template URL to use getting resources from the DataSource.  Must contain one or more specifiers for embedding values at run time, such as:
     * - ${x}
     * - ${y}
     * - ${z}
     */
    public WebDataSource(String sourceTemplate) {
        this(new WebDataSourceOptions(sourceTemplate));
    }


    @Override
    protected void applyOptions(DataSourceOptions opts, DataSourceDescription desc) {
        // A cast mismatch is reported as IllegalArgumentException.
        try {
            super.applyOptions(opts, desc);
            WebDataSourceDescription webDesc = (WebDataSourceDescription) desc;
            WebDataSourceOptions webOpts = (WebDataSourceOptions)opts;

             // The URL is cached for getURL before the null check, and a null URL aborts creation.
             mURL = webOpts.getUrl();
             webDesc.url = mURL;
             if (webDesc.url == null) throw new IllegalArgumentException("WebDataSource requires a valid tile URL.");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect parameter types. Must be a subclasses of WebDataSource*");
        }
    }
    @Override
    protected long createDataSource(DataSourceOptions opts) {
        // Must be a WebDataSourceDescription, or applyOptions rejects it when setting the url.
        WebDataSourceDescription desc = new WebDataSourceDescription();
        applyOptions(opts, desc);
        return nativeCreate(desc);
    }

    public String getURL() {
        return mURL;
    }
    public void setURL(String url) {

        // Null is rejected before any state changes, so the cached URL and the engine keep their
        // old value.
        if (url == null) throw new IllegalArgumentException("WebDataSource requires a valid tile URL.");

        mURL = url;
        // The engine receives the same string that getURL returns.
        nativeSetURL(mEnginePointer, mURL);
    }

    /**
     * The native function to create a DataSource in the native engine from an object description.
     * @param desc an object description of the data source to create.
     * @return the pointer corresponding to this data source.
     */
    private native long nativeCreate(Object desc);

    /**
     * The native function to set the URL of a web data source.
     */
    private native void nativeSetURL(long enginePtr, String url);

    /**
     * Parameters passed to the creation of a web data source.
     */
    public class WebDataSourceDescription extends DataSourceDescription {
        protected WebDataSourceDescription() {
            super();
            // Stays null until applyOptions fills it from the options.
            url = null;
        }

        /** The template URL to use getting resources from the DataSource.  Must contain one or more specifiers for embedding values at run time, such as:
         * - ${x}
         * - ${y}
         * - ${z}
         */
        String url;
    }
}
