/*
 * List of offline-download countries as OfflineRegion items, filled from country request actions.
 * Start, complete and failed each act only when respondToAction accepts the action. Completion
 * clears the old list before adding the new items, and every accepted action ends with onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import org.greenrobot.eventbus.Subscribe;

public class OfflineDownloadCountryStore extends ListStore<OfflineRegion> {
    @Subscribe
    public void onStart(OfflineActions.RequestCountriesStart action) {
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(OfflineActions.RequestCountriesComplete action) {
        if (respondToAction(action)) {
            clear();
            onRetrieveComplete(action.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(OfflineActions.RequestCountriesFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
