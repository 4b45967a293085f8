package com.ixlezo.citymapsengine;

/**
 * Thrown by a MapView call that needs the native map before onInit has created it.
 */
public class MapViewNotReadyException extends RuntimeException {
    public MapViewNotReadyException() {
        super("The MapView is not ready: its native map has not been created yet.");
    }
}
