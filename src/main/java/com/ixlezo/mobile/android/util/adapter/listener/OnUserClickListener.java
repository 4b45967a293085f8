package com.ixlezo.mobile.android.util.adapter.listener;

/**
 * Hears a tap on a user (an avatar or a name) shown in a list.
 */
public interface OnUserClickListener {
    void onUserClicked(String userId);
}
