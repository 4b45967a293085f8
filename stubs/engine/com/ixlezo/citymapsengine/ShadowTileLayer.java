package com.ixlezo.citymapsengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMapEngine's tiling of a layer (not rebuilt here): the Web-Mercator tile (x from the west,
 * y from the north) that holds a point at a zoom.
 */
@Implements(TileLayer.class)
public class ShadowTileLayer {

    @Implementation
    protected GridPoint nativeGetGridPointForLonLat(long enginePtr, double lon, double lat, int zoom) {
        double tiles = Math.pow(2, zoom);
        int x = (int) Math.floor(ShadowMapView.worldX(lon, tiles));
        int y = (int) Math.floor(ShadowMapView.worldY(lat, tiles));
        int last = (int) tiles - 1;
        return new GridPoint(Math.max(0, Math.min(last, x)), Math.max(0, Math.min(last, y)), zoom);
    }

    /** Loads nothing (a data tile layer loads its tiles again, see ShadowDataTileLayer). */
    @Implementation
    protected void nativeResetTiles(long enginePtr) {
    }
}
