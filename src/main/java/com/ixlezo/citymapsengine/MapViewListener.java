package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;

/**
 * Interface definition for callbacks from a MapView.
 */
public interface MapViewListener
{
	/**
	 * Called when a map event has been triggered.
	 * @param event The MapEvent object related to this event.
	 */
	void onMapEvent(MapEvent event);

	/**
	 * Called when a touch event has been triggered on the map.
	 * @param event The MapTouchEvent object related to this event.
	 */
	void onTouchEvent(MapTouchEvent event);

	/**
	 * Called when the user enters a region of interest.
	 * @param regionID The ID of the region being entered.
	 */
	void onEnterRegion(int regionID);

	/**
	 * Called when the user exits a region of interest.
	 * @param regionID The ID of the region being exited.
	 */
	void onExitRegion(int regionID);

	/**
	 * Called when a user location change has been triggered.
	 * @param location The UserLocation object containing the user's current location and heading.
	 */
	void onUserLocationChange(UserLocation location);
}
