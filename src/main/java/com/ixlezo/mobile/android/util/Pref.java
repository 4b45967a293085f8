package com.ixlezo.mobile.android.util;

/**
 * Keys of the values kept in SharedPreferences (default and config preferences) through
 * {@link SharedPrefUtils}. The connect keys are also the keys of the third-party preference
 * switches.
 */
public enum Pref {
    CONFIG("config"),
    CONNECT_FACEBOOK("connect_facebook"),
    CONNECT_GOOGLE("connect_google"),
    DEVICE_ID("device_id"),
    FACEBOOK_TOKEN("facebook_token"),
    FRESH_INSTALL_DATE("fresh_install_date"),
    GOOGLE_TOKEN("google_token"),
    IXLEZO_TOKEN("ixlezo_token"),
    LAST_MAP_LAT("last_map_lat"),
    LAST_MAP_LON("last_map_lon"),
    LAST_MAP_ZOOM("last_map_zoom"),
    LAST_USERMAP_EDIT_DATE("last_usermap_edit_date"),
    LAST_USERMAP_SAVE_DATE("last_usermap_save_date"),
    LAST_USER_FOLLOW_DATE("last_user_follow_date"),
    NUM_UNREGISTERED_SESSIONS("num_unregistered_sessions"),
    OFFLINE_PACKAGE_SHARE_APP_HIDDEN("offline_package_share_app_hidden"),
    ONBOARDING_STEP("onboarding_step"),
    SHOW_IMPORT_FOURSQUARE_CARD("show_import_foursquare_card"),
    USERNAME("username");

    private final String mKey;

    Pref(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * The constant whose key this is, or null for a key that is no Pref (also for null).
     */
    public static Pref fromKey(String key) {
        for (Pref pref : values()) {
            if (pref.mKey.equals(key)) {
                return pref;
            }
        }
        return null;
    }
}
