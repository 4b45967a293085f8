/*
 * Refreshes the quick filter bubbles by calling the fragment's bindData whenever a broadcast
 * arrives, which the fragment registers for authenticated-user changes.
 */
package com.ixlezo.mobile.android.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AuthUserChangedReceiver extends BroadcastReceiver {

    final QuickFilterBubblesFragment fragment;

    AuthUserChangedReceiver(QuickFilterBubblesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.bindData();
    }
}
