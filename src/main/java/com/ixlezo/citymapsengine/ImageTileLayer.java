package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.TileLayerOptions;

/**
 * An ImageTileLayer is the base implementation for an image layer in the Ixlezo Engine.
 * Basic properties for an ImageTileLayer are specified in the TileLayerOptions.
 */
public class ImageTileLayer extends TileLayer {

    public ImageTileLayer(TileLayerOptions options) {
        super(options);
    }

    /**
     * Fills a tile layer description from the options, then creates the native layer and returns
     * its handle.
     */
    @Override
    protected long createLayer(LayerOptions uncheckedOptions) {
        TileLayerDescription layerDesc = new TileLayerDescription();
        applyOptions(uncheckedOptions, layerDesc);

        return nativeCreateLayer(layerDesc);
    }

    private native long nativeCreateLayer(TileLayerDescription layerDesc);
}
