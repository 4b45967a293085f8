package com.ixlezo.citymapsengine.options;

import android.content.Context;

import com.ixlezo.citymapsengine.WebDataSource;

/**
 * Options of a VectorLayer. The layer name picks the vector tiles the data source loads; the base
 * map's layer is the default. A style bundle, or a style file given as a resource, names how the
 * tiles are drawn.
 */
public class VectorLayerOptions extends TileLayerOptions {
    private static final String kDefaultLayerName = "base";
    private static final String kVectorTileURL = "http://tile.vector.example/%s/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz";

    /**
     * Kept with the options; VectorLayer creates its native layer from the tile options only.
     */
    private String mStyleBundle;
    private boolean mBackgroundEnabled = true;
    private boolean mElevationEnabled = true;

    public VectorLayerOptions() {
        this(kDefaultLayerName);
    }

    public VectorLayerOptions(String layerName) {
        this(layerName, null);
    }

    public VectorLayerOptions(String layerName, String styleBundle) {
        super(new WebDataSource(String.format(kVectorTileURL, layerName)));
        mStyleBundle = styleBundle;
    }

    /**
     * Base map layer drawn with the style file of the given resource, named by its entry name as
     * in IxlezoMapViewOptions.styleFile. An unknown id makes Resources throw NotFoundException.
     */
    public VectorLayerOptions(Context context, int fileId) {
        this(kDefaultLayerName, context.getResources().getResourceEntryName(fileId));
    }

    /**
     * Sets whether the layer draws its background fill
     * @param enabled
     * @return
     */
    public VectorLayerOptions backgroundEnabled(boolean enabled) {
        mBackgroundEnabled = enabled;
        return this;
    }

    /**
     * Sets whether the layer draws elevation (extruded shapes)
     * @param enabled
     * @return
     */
    public VectorLayerOptions elevationEnabled(boolean enabled) {
        mElevationEnabled = enabled;
        return this;
    }
}
