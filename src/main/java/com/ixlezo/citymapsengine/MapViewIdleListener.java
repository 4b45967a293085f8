package com.ixlezo.citymapsengine;

/**
 * Interface definition for a callback to be invoked when the MapView becomes idle.
 */
public interface MapViewIdleListener
{
    /**
     * Called when the map idles.
     * @param mapView The MapView that idled.
     */
    void onMapViewIdle(MapView mapView);
}
