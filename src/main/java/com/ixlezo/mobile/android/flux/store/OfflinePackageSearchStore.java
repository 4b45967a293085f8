/*
 * Offline package search results, where only the latest query counts.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageSearchStore extends ListStore<OfflinePackage> {
    /**
     * Set by each start action. A result whose query differs, or is null, is discarded, so a slow
     * earlier search cannot overwrite newer results.
     */
    private String mCurrentSearchQuery = null;

    @Subscribe
    public void onStart(OfflineActions.SearchPackagesStart action) {
        mCurrentSearchQuery = action.query;

        // Back-to-back searches keep one running retrieval.
        if (!loading()) {
            onRetrieveStart();
        }

        onChange();
    }

    @Subscribe
    public void onComplete(OfflineActions.SearchPackagesRetrieved action) {
        if (action.query != null && action.query.equals(mCurrentSearchQuery)) {
            // this search query is relevant
            clear();
            onRetrieveComplete(action.items);
            onChange();
        }
    }
}
