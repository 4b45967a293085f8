/*
 * Runs MainActivity's required-offline-update check whenever the offline package updates store
 * reports a change.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.flux.base.Store;

class OfflineUpdatesListener implements Store.OnChangeListener {
    final MainActivity activity;

    OfflineUpdatesListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onChange() {
        activity.checkForRequiredOfflineUpdates();
    }
}
