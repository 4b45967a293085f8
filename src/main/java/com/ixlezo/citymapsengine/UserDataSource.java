package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.DataSourceOptions;

/**
 * A DataSource that enables you to fulfill tile requests in a custom manner.  If using a UserDataSource for a TileLayer, you must register a DataListener in order to send the tile data back to the MapEngine.
 *
 */
public class UserDataSource extends DataSource {

    /** The listener associated with the user data source */
    private DataListener mListener;

    /**
     * Create an empty user data source.
     */
    public UserDataSource() {
        this(new DataSourceOptions());
    }

    /**
     * Create a user data source with the supplied options.
     * @param opts a DataSourceOptions object defining parameters for this data source.
     */
    public UserDataSource(DataSourceOptions opts) {
        super(opts);
    }

    @Override
    protected long createDataSource(DataSourceOptions opts) {
        // The options are not passed to native creation.
        return nativeCreate();
    }

    /**
     * Simple callback to be sent to the DataListener when a tile as been requested.
     * @param tileX the tile column.
     * @param tileY the tile row.
     * @param tileLOD the tile level of detail/zoom.
     * @return the byte array of the tile data that was requested, or null if no listener is set.
     */
    private byte []getTileData(int tileX, int tileY, int tileLOD) {
        // With no listener set the request gets null, so register a listener before the layer asks
        // for tiles.
        if (mListener != null)
            return mListener.onTileRequested(tileX, tileY, tileLOD);
        return null;
    }

    /**
     * Set a DataListener to be notified when a tile is requested.
     * @param l the listener that will handle requests.
     */
    public void setListener(DataListener l) {
        // Replaces any earlier listener. Passing null makes tile requests return null again.
        mListener = l;
    }

    /**
     * Create a UserData source in the native engine.
     * @return the pointer to this data source.
     */
    private native long nativeCreate();

    /**
     * An interface that sends the requested tile row, column and level of detail back to the user to fulfill.  This is used for layers that are comprised of "tiles", like in a TileLayer, or a RegionLayer.
     *
     */
    public interface DataListener {
        /**
         * This function is called when a tile is requested from a UserDataSource.
         * @param tileX  The x-coordinate of this tile.
         * @param tileY  The y-coordinate of this tile.
         * @param tileLOD  The LOD/zoom level of this tile.
         * @return  An array of bytes holding the tile data.
         */
        public byte []onTileRequested(int tileX, int tileY, int tileLOD);
    }
}
