/*
 * Forwards each change in the offline updates store to its drawer, which recounts pending updates
 * and refreshes the badge.
 */
package com.ixlezo.mobile.android.view;

import com.ixlezo.mobile.android.flux.base.Store;

class OfflineUpdatesListener implements Store.OnChangeListener {
    final LeftDrawerView drawer;

    OfflineUpdatesListener(LeftDrawerView drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onChange() {
        drawer.updateOfflineUpdateCount();
    }
}
