package com.ixlezo.mobile.android.map.personalization;

/**
 * Reads mMapView when it runs on the map thread, so mMapView must still be set then.
 */
class RemoveMarkerTask implements Runnable {
    final HideAnimatorListener owner;

    RemoveMarkerTask(HideAnimatorListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.system.mMapView.getBusinessLayer().removeMarkerFromBusiness(owner.businessId, owner.marker);
    }
}
