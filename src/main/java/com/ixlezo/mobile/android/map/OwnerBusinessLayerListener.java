/*
 * Relays business-layer callbacks from the map engine into the controller: business events first
 * update the controller's personalization layer, then business and touch events are forwarded to
 * the current owner when one is set.
 */
package com.ixlezo.mobile.android.map;

import com.ixlezo.citymapsengine.BusinessLayerListener;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;

class OwnerBusinessLayerListener implements BusinessLayerListener {
    final MapViewController controller;

    OwnerBusinessLayerListener(MapViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onBusinessEvent(BusinessEvent event) {
        // ADDED adds a business and REMOVED removes one. Other types reach only the owner.
        switch (event.getType()) {
            case BusinessEvent.ADDED:
                controller.mPersonalizationLayer.businessAdded(event.getBusiness());
                break;
            case BusinessEvent.REMOVED:
                controller.mPersonalizationLayer.businessRemoved(event.getBusiness());
                break;
            default:
                break;
        }

        // The personalization layer was already updated above, so it keeps tracking added and
        // removed businesses even while no owner is set.
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onBusinessEvent(event);
        }
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent event) {
        // Touch events bypass the personalization layer entirely; with no owner set they are
        // dropped.
        if (controller.mCurrentOwner != null) {
            controller.mCurrentOwner.onTouchEvent(event);
        }
    }
}
