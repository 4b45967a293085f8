package com.ixlezo.citymapsengine;

import android.location.Location;

/**
 * A source of location updates.
 */
public interface LocationSource {
    /**
     * Activates location updates.
     * @param listener An object implementing the {@link com.ixlezo.citymapsengine.LocationSource.LocationChangeListener} interface.
     */
	public void activate(LocationChangeListener listener);

    /**
     * Deactivates location updates.
     */
	public void deactivate();

    /**
     * Gets the last known location.
     * @return The last known location.
     */
    public Location getLastKnownLocation();

    /**
     * This interface represents objects that should handle location change notifications.
     */
    interface LocationChangeListener {
        /**
         * Called when the position changes.
         * @param location The location that changed.
         */
        public void onLocationChanged(Location location);
    }
}
