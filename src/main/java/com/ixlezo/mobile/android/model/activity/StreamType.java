/*
 * Names the two stream kinds, NETWORK and NEWS, with nothing attached.
 */
package com.ixlezo.mobile.android.model.activity;

public enum StreamType {
    NETWORK,
    NEWS
}
