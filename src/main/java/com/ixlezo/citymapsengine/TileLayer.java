package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.TileLayerOptions;

/**
 * A map layer composed of individual tiles.  This is usually automatically managed by a particular
 * layer class, such as RegionLayer or VectorLayer.
 */
public abstract class TileLayer extends Layer {
    /** The main data source for this layer. */
    private DataSource mDataSource;

    /**
     * Create a new TileLayer.
     * @param opts A TileLayerOptions object defining how the layer should be formatted.
     */
    public TileLayer(LayerOptions opts) {
        super(opts);

    }
    /** @hide */
    protected void applyOptions(LayerOptions opts, LayerDescription desc) {
        // A ClassCastException from either cast is reported as IllegalArgumentException.
        try {
            // Base layer options are applied before the tile-specific fields.
            super.applyOptions(opts, desc);
            TileLayerDescription tlayer = (TileLayerDescription) desc;
            TileLayerOptions topts = (TileLayerOptions) opts;

            mDataSource = topts.getDataSource();
            // A null data source is rejected, because the description needs its native pointer.
            if (mDataSource == null)
            {
                throw new IllegalArgumentException("DataSource cannot be null when options are applied to the TileLayer.");
            }
            tlayer.tileSource = mDataSource.mEnginePointer;
            tlayer.tileSize = topts.getTileSize();
            tlayer.buffer = topts.getBuffer();
            // LOD zooms are copied in iteration order into a plain int array for the engine. An
            // empty list gives an empty array.
            tlayer.lodZooms = new int[topts.getLODZooms().size()];
            int i = 0;
            for (Integer t : topts.getLODZooms()) {
                tlayer.lodZooms[i++] = t;
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect parameter types.  Must be a subclass of TileLayer*");
        }
    }

    /**
     *	 Get the layer's tile source.
     * @return A DataSource representing the layer's tileset source.
     */
    public DataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Gets the particular GridPoint containing for the specified lon/lat and zoom level.
     * @param point the point to search for.
     * @param zoom the zoom of the GridPoint.
     * @return the GridPoint containing the specified lon/lat.
     */
    public GridPoint getTileContainingLonLat(LonLat point, int zoom) {
        // The grid cell is computed natively from this layer's tiling at the given zoom.
        return nativeGetGridPointForLonLat(mNativePtr, point.longitude, point.latitude, zoom);
    }
    /**
     * Reloads the tiles attached to this layer.
     */
    public void reloadTiles() {
        nativeResetTiles(mNativePtr);
    }
    /**
     * Change the layer's tileset source.
     * @param dataSource A DataSource representing a tileset that should be used for this layer.
     */
    public void setDataSource(DataSource dataSource) {
        // Per the native doc, this switch does not reload; call reloadTiles to fetch from the new
        // source.
        nativeSetDataSource(mNativePtr, dataSource.mEnginePointer);
        mDataSource = dataSource;
    }
    
    /**
     * Gets the grid cell containing the point identified by longitde/latitude and a zoom.
     * @param enginePtr pointer to this object.
     * @param lon the longitude of the point to search for.
     * @param lat the latitude of the point to search for.
     * @param zoom the zoom of the GridPoint.
     * @return the GridPoint containing the specified lon/lat.
     */
    private native GridPoint nativeGetGridPointForLonLat(long enginePtr, double lon, double lat, int zoom);

    /**
     * Reloads the tiles attached to this layer.
     * @param enginePtr pointer to this object.
     */
    private native void nativeResetTiles(long enginePtr);

    /** Sets a new data source.  Does not reload.
     * @param enginePtr pointer to this object.
     * @param dataSourcePointer pointer to the new DataSource to use.
     */
    private native void nativeSetDataSource(long enginePtr, long dataSourcePointer);

    /**
     * Optional parameters passed to the creation of a tile layer.
     */
    public class TileLayerDescription extends LayerDescription {

        /** The level-of-detail zoom levels of this layer. */
        public int[] lodZooms;

        /**
         * Default class constructor creating a descrption for this layer.
         */
        protected TileLayerDescription() {
            super();
            // Defaults are no source, 256-pixel tiles and no buffer, and applyOptions overwrites
            // all three. lodZooms stays null until applyOptions fills it.
            tileSource = 0;
            tileSize = 256;
            buffer = 0;
        }

        /** Pointer to the tile data source in the native engine. */
        public long tileSource;

        /** The tile size. */
        public int tileSize;

        /** The tile buffer. */
        public int buffer;
    }
}
