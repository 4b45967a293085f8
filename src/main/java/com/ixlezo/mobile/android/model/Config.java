package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * The client configuration the app loads at start and keeps in the config preferences.
 */
public class Config {

    /**
     * Highest offline package version the app takes; 0 when the config sets none.
     */
    @SerializedName("offline_package_version")
    public int mOfflinePackageVersion;

    /**
     * App versions (version names such as "3.7.3") below this one must update before going on.
     */
    @SerializedName("hard_update_version")
    public String mHardUpdateVersion;

    /**
     * App versions below this one are offered the update.
     */
    @SerializedName("soft_update_version")
    public String mSoftUpdateVersion;
}
