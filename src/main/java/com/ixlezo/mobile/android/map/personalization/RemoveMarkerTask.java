package com.ixlezo.mobile.android.map.personalization;

import com.ixlezo.citymapsengine.IxlezoMapView;

/**
 * Uses the map view held when the task is created, so it still removes the marker once mMapView
 * is cleared.
 */
class RemoveMarkerTask implements Runnable {
    final HideAnimatorListener owner;
    final IxlezoMapView mapView;

    RemoveMarkerTask(HideAnimatorListener owner) {
        this.owner = owner;
        this.mapView = owner.system.mMapView;
    }

    @Override
    public void run() {
        mapView.getBusinessLayer().removeMarkerFromBusiness(owner.businessId, owner.marker);
    }
}
