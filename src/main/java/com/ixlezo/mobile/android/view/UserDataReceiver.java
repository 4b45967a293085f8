/*
 * Reloads the drawer's user header on every broadcast; the drawer registers it for auth-user
 * changes and news count updates.
 */
package com.ixlezo.mobile.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserDataReceiver extends BroadcastReceiver {
    final LeftDrawerView drawer;

    UserDataReceiver(LeftDrawerView leftDrawerView) {
        this.drawer = leftDrawerView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        drawer.updateUserData();
    }
}
