package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.WebDataSource;

/**
 * Options of a RegionLayer: the region tiles of the named layer, and the host the raster region
 * images are loaded from.
 */
public class RegionLayerOptions extends TileLayerOptions {
    private static final String kDefaultLayerName = "regions";
    private static final String kRegionTileURL = "http://tile.regions.example/%s/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz";

    private String mHostname = "res.tilehost.example";

    public RegionLayerOptions() {
        this(kDefaultLayerName);
    }

    public RegionLayerOptions(String layerName) {
        super(new WebDataSource(String.format(kRegionTileURL, layerName)));
    }

    public String getHostname() { return mHostname; }
}
