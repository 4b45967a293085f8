/*
 * List of offline packages near the user, filled from nearby-package request actions. Each handler
 * acts only when respondToAction accepts the action. Completion clears the previous list before
 * onRetrieveComplete, so results never build up across requests, and each accepted action ends
 * with onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageNearbyStore extends ListStore<OfflinePackage> {
    @Subscribe
    public void onStart(OfflineActions.RequestNearbyPackagesStart action) {
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(OfflineActions.RequestNearbyPackagesComplete action) {
        if (respondToAction(action)) {
            clear();
            onRetrieveComplete(action.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(OfflineActions.RequestNearbyPackagesFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
