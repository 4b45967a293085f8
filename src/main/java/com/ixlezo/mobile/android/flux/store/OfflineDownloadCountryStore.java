package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import org.greenrobot.eventbus.k;

/**
 * List of countries offered for offline download.
 */
public class OfflineDownloadCountryStore extends ListStore<OfflineRegion> {
    @k
    public void onStart(OfflineActions.RequestCountriesStart action) {
        // Actions this store does not respond to are ignored.
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @k
    public void onComplete(OfflineActions.RequestCountriesComplete action) {
        if (respondToAction(action)) {
            // Each response replaces the list rather than appending.
            clear();
            onRetrieveComplete(action.items);
            onChange();
        }
    }

    @k
    public void onFailed(OfflineActions.RequestCountriesFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
