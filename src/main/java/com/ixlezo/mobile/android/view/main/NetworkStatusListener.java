/*
 * Refreshes the quick filter bubbles through bindData on every network status change, whatever the
 * new status value is.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.os.NetworkConnectivity;

class NetworkStatusListener implements NetworkConnectivity.Listener {

    final QuickFilterBubblesFragment fragment;

    NetworkStatusListener(QuickFilterBubblesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNetworkStatusChange(int currentStatus) {
        fragment.bindData();
    }
}
