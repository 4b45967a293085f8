package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a tiled layer: the data source its tiles come from, the zoom levels tiles are loaded
 * at (LOD zooms), the tile size in pixels (256) and the tile buffer (0).
 */
public class TileLayerOptions extends LayerOptions {
    /**
     * Null until given; a TileLayer refuses options without a data source.
     */
    private DataSource mDataSource = null;
    private List<Integer> mLODZooms = new ArrayList<Integer>();
    private int mTileSize = 256;
    private int mBuffer = 0;

    public TileLayerOptions() {}

    public TileLayerOptions(DataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Sets the data source the tiles are loaded from
     * @param dataSource
     * @return
     */
    public TileLayerOptions dataSource(DataSource dataSource) {
        mDataSource = dataSource;
        return this;
    }

    /**
     * Adds a level of detail: tiles are loaded at this zoom for the zooms from it up to the next
     * LOD zoom.
     * @param zoom
     * @return
     */
    public TileLayerOptions addLODZoom(int zoom) {
        // Kept in the order added, which is the order the engine receives them in.
        mLODZooms.add(zoom);
        return this;
    }

    public DataSource getDataSource() { return mDataSource; }
    /**
     * Returns the live list.
     */
    public List<Integer> getLODZooms() { return mLODZooms; }
    public int getTileSize() { return mTileSize; }
    public int getBuffer() { return mBuffer; }
}
