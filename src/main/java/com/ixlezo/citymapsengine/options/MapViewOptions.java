package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapPosition;

/**
 * Options a MapView is created with: its starting position and its zoom limits. The defaults are
 * the MapView's own: center (0, 0) at zoom 3, north up and flat, zoom range 3 to 30.
 */
public class MapViewOptions {
    private MapPosition mPosition = new MapPosition(new LonLat(0, 0), 3.0f, 0.0, 0.0);
    private float mMinZoom = 3.0f;
    private float mMaxZoom = 30.0f;

    public MapViewOptions() {}

    /**
     * Sets the position the map starts at
     * @param position
     * @return
     */
    public MapViewOptions position(MapPosition position) {
        // Copied, so later changes to the caller's MapPosition do not move the start.
        mPosition = new MapPosition(position);
        return this;
    }

    public MapPosition getPosition() { return mPosition; }
    public float getMinZoom() { return mMinZoom; }
    public float getMaxZoom() { return mMaxZoom; }
}
