package com.ixlezo.citymapsengine.offline;

import android.content.Context;

/**
 * Manages offline content for Ixlezo offline packages.
 */
public class OfflineContent
{
    /**
     * Initialize the system for offline package management.  
     * @param ctx A valid context
     */
    public static void initialize(Context ctx)
    {
        // The context is not passed on; only the native side is initialized.
        nativeInitialize();
    }
    
    // Syncs the offline content for a user
    private static native void nativeSyncUser(String accessToken, String deviceId, String packageList);
    private static native void nativeInitialize();
    private static native String nativeGetHostname();

    /**
     * Gets the host (name and port) of the local server that serves installed offline content.
     * @return The hostname, for building http:// URLs to offline files.
     */
    public static String getHostname()
    {
        return nativeGetHostname();
    }
    
    /**
     * Syncs the offline content for a user.
     * @param accessToken The access token for the user to sync.
     * @param deviceId The id for the current device.
     */
    public static void syncUser(String accessToken, String deviceId)
    {
        // Same native call as the three-argument overload with a null packageList.
        nativeSyncUser(accessToken, deviceId, null);
    }
    
    /**
     * Syncs the offline content for a user.  If packageList is null, this function
     * behaves the same as syncUser(accessToken, deviceId)
     * @param accessToken Access token for the user to sync.
     * @param deviceId Id for the current device.
     * @param packageList The package list to sync against (may be null).
     */
    public static void syncUser(String accessToken, String deviceId, String packageList)
    {
        // packageList is passed through unchanged, null included.
        nativeSyncUser(accessToken, deviceId, packageList);
    }
}
