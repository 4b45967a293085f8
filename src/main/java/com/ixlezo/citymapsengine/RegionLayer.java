package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.RegionLayerOptions;

/**
 * A layer that displays raster region maps.
 */
public class RegionLayer extends TileLayer {
    /**
     * Create a new region layer from a set of options.
     * @param opts A RegionLayerOptions object defining the formatting of this layer.
     */
    public RegionLayer(LayerOptions opts) {
        super(opts);
    }
    /**
     * Create a new region layer with default style.
     * @param layerName The name of the layer to create.
     */
    public RegionLayer(String layerName) {
        this(new RegionLayerOptions(layerName));
    }
    /** @hide */
    protected void applyOptions(LayerOptions opts, Layer.LayerDescription desc) {
        // Both casts check for region types. A mismatch is reported as IllegalArgumentException
        // instead of ClassCastException.
        try {
            super.applyOptions(opts, desc);
            RegionLayerDescription rlayer = (RegionLayerDescription) desc;
            RegionLayerOptions ropts = (RegionLayerOptions)opts;

            // Always overwrites the default host set in RegionLayerDescription with the options'
            // hostname.
            rlayer.imageHostname = ropts.getHostname();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect layer description type.  Must be a subclass of RegionLayerDescription");
        }
    }
    @Override
    protected long createLayer(LayerOptions opts) {
        // Must be a RegionLayerDescription, or applyOptions rejects it when setting imageHostname.
        RegionLayerDescription desc = new RegionLayerDescription();
        applyOptions(opts, desc);
        return nativeCreateLayer(desc);
    }
    
    /** Associate a RegionLayerDescription object with a layer.
     * @param description The description of the layer to create.
     * @return The native engine pointer associated with the succesfully created layer.
     */
    private native long nativeCreateLayer(TileLayerDescription description);

    /**
     * Optional parameters passed to the creation of a raster layer.
     */
    public class RegionLayerDescription extends TileLayerDescription {

        /**
         * Default class constructor creating a descrption for this layer.
         */
        protected RegionLayerDescription() {
            super();
            // Default host, which applyOptions always replaces with the options' hostname.
            imageHostname = "res.tilehost.example";
        }

        /** The name of the host to retrieve the raster tiles data from. */
        String imageHostname;
    }
}
