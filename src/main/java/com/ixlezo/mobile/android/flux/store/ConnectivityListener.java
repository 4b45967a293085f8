/*
 * Reacts to network status changes for a NearbyRegionsStore: drops its cached region and tile,
 * notifies its listeners, and when offline with an idle installed-package store, asks for
 * installed packages.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.os.NetworkConnectivity;

class ConnectivityListener implements NetworkConnectivity.Listener {
    final NearbyRegionsStore mStore;

    ConnectivityListener(NearbyRegionsStore store) {
        mStore = store;
    }

    @Override
    public void onNetworkStatusChange(int status) {
        // reset the store state
        mStore.mLastNearbyRegion = null;
        mStore.mCurrentTile = null;
        mStore.onChange();

        if (NetworkConnectivity.getInstance().isOffline() && mStore.mInstalledStore.idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
    }
}
