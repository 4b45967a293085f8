package com.ixlezo.citymapsengine.options;

import android.content.Context;

/**
 * MapViewOptions with an API key, a style file and layer visibility settings
 */
public class IxlezoMapViewOptions extends MapViewOptions {
    private String mAPIKey = "";
    /**
     * Default style file name, with its .xml extension.
     */
    private String mStyleFile = "map_config.xml";
    private boolean mBaseLayerVisible = true;
    private boolean mBusinessLayerVisible = true;
    private boolean mRegionLayerVisible = true;

    public IxlezoMapViewOptions() {}

    /**
     * Creates a new IxlezoMapViewOptions with the given API Key
     * @param apiKey
     */
    public IxlezoMapViewOptions(String apiKey) {
        // The key is stored unchecked, so null is kept as null.
        mAPIKey = apiKey;
    }

    /**
     * Sets the style file to load map images with in the base layer.
     * @param style
     * @return
     */
    public IxlezoMapViewOptions styleFile(String style) {
        mStyleFile = style;
        return this;
    }

    /**
     * Sets the style file to load map images with in the base layer
     * @param context
     * @param resId
     * @return
     */
    public IxlezoMapViewOptions styleFile(Context context, int resId) {
        // Stores only the resource entry name, without type or extension. A resource named
        // map_config gives "map_config", unlike the default "map_config.xml". An unknown resId
        // makes Resources throw NotFoundException.
        mStyleFile = context.getResources().getResourceEntryName(resId);
        return this;
    }

    /**
     * Sets whether the base layer of the app is visible
     * @param visible
     * @return
     */
    public IxlezoMapViewOptions baseLayerVisible(boolean visible) {
        mBaseLayerVisible = visible;
        return this;
    }

    /**
     * Sets whether the business layer of the app is visible
     * @param visible
     * @return
     */
    public IxlezoMapViewOptions businessLayerVisible(boolean visible) {
        mBusinessLayerVisible = visible;
        return this;
    }

    /**
     * Sets whether the region layer of the app is visible
     * @param visible
     * @return
     */
    public IxlezoMapViewOptions regionLayerVisible(boolean visible) {
        mRegionLayerVisible = visible;
        return this;
    }

    /**
     * Sets the map API key that allows access to map data
     * @param key
     * @return
     */
    public IxlezoMapViewOptions apiKey(String key) {
        // Replaces any key given to the constructor.
        mAPIKey = key;
        return this;
    }

    public String getStyleFile() { return mStyleFile; }
    public boolean getBaseLayerVisible() { return mBaseLayerVisible; }
    public boolean getBusinessLayerVisible() { return mBusinessLayerVisible; }
    public boolean getRegionLayerVisible() { return mRegionLayerVisible; }

    public String getAPIKey() { return mAPIKey; }

}
