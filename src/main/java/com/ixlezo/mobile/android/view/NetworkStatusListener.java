/*
 * Forwards each network status change to its drawer, which re-enables or dims the buttons that
 * need a connection.
 */
package com.ixlezo.mobile.android.view;

import com.ixlezo.mobile.android.os.NetworkConnectivity;

class NetworkStatusListener implements NetworkConnectivity.Listener {
    final LeftDrawerView drawer;

    NetworkStatusListener(LeftDrawerView drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onNetworkStatusChange(int status) {
        drawer.refreshUIForNetworkStatus(status);
    }
}
