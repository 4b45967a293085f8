/*
 * Forwards each map-view callback from the engine (region entry and exit, map events, touch events
 * and user location changes) to the controller's current owner. The owner is read from the
 * controller on every call rather than held here, so an owner swapped in by the controller
 * receives the very next callback; while no owner is set, callbacks are dropped.
 */
package com.ixlezo.mobile.android.map;

import com.ixlezo.citymapsengine.MapViewListener;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;

class OwnerMapViewListener implements MapViewListener {
    /**
     * Shared controller whose mCurrentOwner is the single forwarding target for all five
     * callbacks.
     */
    final MapViewController controller;

    OwnerMapViewListener(MapViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onEnterRegion(int region) {
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onEnterRegion(region);
        }
    }

    @Override
    public void onExitRegion(int region) {
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onExitRegion(region);
        }
    }

    @Override
    public void onMapEvent(MapEvent event) {
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onMapEvent(event);
        }
    }

    @Override
    public void onTouchEvent(MapTouchEvent event) {
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onTouchEvent(event);
        }
    }

    @Override
    public void onUserLocationChange(UserLocation location) {
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onUserLocationChange(location);
        }
    }
}
