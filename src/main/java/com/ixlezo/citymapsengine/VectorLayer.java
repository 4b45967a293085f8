package com.ixlezo.citymapsengine;

import android.content.Context;
import android.util.Log;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.VectorLayerOptions;

/**
 * A layer comprised of a set of tiled vector data.
 */
public class VectorLayer extends TileLayer {

    /**
     * Create a Vector Layer from a set of options.
     * @param opts A VectorLayerOptions defining the tile options.
     */
    public VectorLayer(LayerOptions opts) {
        super(opts);
    }
    /**
     * Create a new Vector Layer with default style.
     * @param layerName the name of the layer to create.
     */
    public VectorLayer(String layerName) {
        this(new VectorLayerOptions(layerName));
    }
    /**
     * Create a new Vector Layer with a style bundle.
     * @param layerName the name of the layer to create.
     * @param styleBundle The style bundle to use.
     */
    public VectorLayer(String layerName, String styleBundle) {
        this(new VectorLayerOptions(layerName, styleBundle));
    }

    @Override
    protected long createLayer(LayerOptions opts) {
        // A plain TileLayerDescription is used; vector layers add no description fields of their
        // own.
        TileLayerDescription desc = new TileLayerDescription();
        applyOptions(opts, desc);
        return nativeCreateLayer(desc);
    }

    public VectorLayer(Context ctx, int fileId) {
        // The layer options are built from a resource id in the given context.
        this(new VectorLayerOptions(ctx, fileId));
    }

    @Override
    protected void onDestroy() {
        // Only logs, then defers all teardown to the base layer.
        Log.w("MapEngine", "Destroying vector layer");
        super.onDestroy();
    }
    /**
     * Creates a VectorLayer in the native engine with a specified LayerDescription.
     * @param desc the layer description to create.
     * @return the pointer to the vector layer.
     */
    private native long nativeCreateLayer(TileLayerDescription desc);
}
