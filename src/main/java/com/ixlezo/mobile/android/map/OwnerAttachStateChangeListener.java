/*
 * Calls the controller's updateMapOwner on both window attach and detach of the observed view, so
 * one recomputation covers either transition.
 */
package com.ixlezo.mobile.android.map;

import android.view.View;

class OwnerAttachStateChangeListener implements View.OnAttachStateChangeListener {
    final MapViewController controller;

    OwnerAttachStateChangeListener(MapViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        controller.updateMapOwner();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        controller.updateMapOwner();
    }
}
