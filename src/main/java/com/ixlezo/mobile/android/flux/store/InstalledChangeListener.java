package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.os.NetworkConnectivity;

/**
 * Forwards installed-package changes only while offline, which is when they are the source of the
 * store's regions.
 */
class InstalledChangeListener implements Store.OnChangeListener {
    final NearbyRegionsStore mStore;

    InstalledChangeListener(NearbyRegionsStore store) {
        mStore = store;
    }

    @Override
    public void onChange() {
        if (NetworkConnectivity.getInstance().isOffline()) {
            // This might've changed, let any views know it changed as well
            mStore.onChange();
        }
    }
}
