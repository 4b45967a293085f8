package com.ixlezo.citymapsengine;

/**
 * Interface definition for a callback to be invoked when a MapView is ready to use.
 */
public interface MapViewReadyListener
{
    /**
     * Called when the MapView is ready to accept method calls.
     * @param mapView The MapView that was initialized.
     */
    void onMapViewReady(MapView mapView);
}
