package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.IxlezoDataSource;

/**
 * Business image URLs are split into a hostname plus relative paths, each path carrying an {id}
 * placeholder.
 */
public class BusinessLayerOptions extends TileLayerOptions {
    private String mImageHostname = "http://res.mapimages.example";
    private String mLogoURL = "/images/business_logos/{id}_150x150";
    private String mCategoryURL = "/images/category_icons6_app/{id}";

    public BusinessLayerOptions() {
        // Business tiles are not shown below zoom 10.
        dataSource(IxlezoDataSource.defaultBusinessDataSource()).minZoom(10);
        setLODZooms();
    }

    /**
     * Sets the LOD Zoom levels
     */
    private void setLODZooms() {
        // Adds LOD zooms 11, 13, 15 and 17.
        for (int level = 11; level <= 17; level += 2) {
            addLODZoom(level);
        }
    }

    /**
     * Sets the hostname of the server to load business images from
     * @param hostname
     * @return
     */
    public BusinessLayerOptions hostname(String hostname) {
        // Null is rejected so getHostname never returns null. An empty string is still accepted.
        if (hostname == null) {
            throw new IllegalArgumentException("BusinessLayerOptions Hostname cannot be null.");
        }
        mImageHostname = hostname;
        return this;
    }

    /**
     * Sets the relative URL to load the business logos from.
     * @param url
     * @return
     */
    public BusinessLayerOptions logoUrl(String url) {
        // As with the hostname, only null is refused. The {id} placeholder is not checked for.
        if (url == null) {
            throw new IllegalArgumentException("BusinessLayerOptions LogoURL cannot be null.");
        }
        mLogoURL = url;
        return this;
    }

    /**
     * Sets the relative URL to load the category images from
     * @param url
     * @return
     */
    public BusinessLayerOptions categoryURL(String url) {
        if (url == null) {
            throw new IllegalArgumentException("BusinessLayerOptions CategoryURL cannot be null.");
        }
        mCategoryURL = url;
        return this;
    }

    public String getHostname() { return mImageHostname; }
    public String getLogoURL() { return mLogoURL; }
    public String getCategoryURL() { return mCategoryURL; }
}
