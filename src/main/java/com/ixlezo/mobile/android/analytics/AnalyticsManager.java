/*
 * Sends user identity and behaviour events to Segment analytics through static helpers. The public
 * trackEvent overloads fill in defaults and all lead to one private trackEvent. That method builds
 * a Properties map from category, description, optional label, value, partner and location, merges
 * any traits, adds the cached network status and calls Segment track with the action as the event
 * name. identify and trackLoginIdentify build a Traits map from the User, stored preference dates,
 * location-service state and the installed offline package count, then merge AppsFlyer attribution
 * values cached by identifyAppsFlyer. That cache is the only shared mutable state, so
 * identifyAppsFlyer has to run before identify calls can include attribution.
 */
package com.ixlezo.mobile.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.NetUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Locale;
import java.util.Map;

/**
 * Every member is static and the class holds no instance state. Category strings go into the
 * category property of an event, and action strings become the Segment event name.
 */
@SuppressWarnings("ConstantConditions")
public class AnalyticsManager {

    // region Segment Events
    // region Categories
    public static final String EVENT_OFFLINE_PACKAGE = "citypackage";
    public static final String EVENT_EXPLORE = "explore";
    private static final String EVENT_APP = "app";
    public static final String EVENT_MENU = "menu";
    public static final String EVENT_DOWNLOADMANAGER = "downloadmanager";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_MAKEMAP = "makemap";
    public static final String EVENT_NAVIGATION = "navigation";
    public static final String EVENT_PROFILE = "profile";
    public static final String EVENT_REGISTRATION = "reg";
    public static final String EVENT_BIZDETAIL = "bizdetail";
    public static final String EVENT_MAP = "map";
    public static final String EVENT_MAP_BIZCARD = "map-bizcard";
    public static final String EVENT_USERMAP = "usermap";
    public static final String EVENT_SEARCH = "search";
    public static final String EVENT_STREAM = "stream";
    public static final String EVENT_WRITE_TIP = "writetip";
    public static final String EVENT_MENTION = "mention";
    private static final String EVENT_ERROR = "error";
    public static final String EVENT_REVIEW_UPSELL = "review-prompt";
    public static final String EVENT_FOURSQUARE_IMPORT = "foursquare-import";
    // endregion

    // region Action
    public static final String ACTION_BIZDETAIL = "bizdetail";
    /**
     * Some action strings have the same value as a category string; ACTION_MAP_BIZCARD and
     * EVENT_MAP_BIZCARD are both map-bizcard. Category and action are still sent in different
     * places, so the two never clash.
     */
    public static final String ACTION_BIZDETAIL_PHONE = "bizdetail-phone";
    public static final String ACTION_BIZDETAIL_PHOTOGRID_TAP = "bizdetail-photogridtap";
    public static final String ACTION_BIZDETAIL_PHOTOGRID_SWIPE = "bizdetail-photogridswipe";
    public static final String ACTION_BIZDETAIL_PHOTO_TAP = "bizdetail-phototap";
    public static final String ACTION_BIZDETAIL_PHOTO_SWIPE = "bizdetail-photoswipe";
    public static final String ACTION_BIZDETAIL_PRIVATE_NOTE = "bizdetail-private-note";
    public static final String ACTION_BIZDETAIL_PRIVATE_NOTE_CANCEL = "bizdetail-private-note-cancel";
    public static final String ACTION_BIZDETAIL_PRIVATE_NOTE_SAVE = "bizdetail-private-note-save";
    public static final String ACTION_BIZDETAIL_SIMILAR_PLACE = "bizdetail-similarplace";
    public static final String ACTION_BIZDETAIL_ADD = "bizdetail-add";
    public static final String ACTION_BIZDETAIL_ADD_TIP = "bizdetail-addtip";
    public static final String ACTION_BIZDETAIL_TIP_LIKE = "bizdetail-tiplike";
    public static final String ACTION_CHOOSE_MAP = "choosemap";

    public static final String ACTION_CREATE_ACCOUNT_EMAIL = "create-account-email";
    public static final String ACTION_CREATE_ACCOUNT_EMAIL_SUBMIT = "create-account-email-submit";

    public static final String ACTION_DOWNLOADMANAGER_ALL = "downloadmanager-all";
    public static final String ACTION_DOWNLOADMANAGER_COUNTRY = "downloadmanager-country";
    public static final String ACTION_DOWNLOADMANAGER_NEARBY = "downloadmanager-nearby";
    public static final String ACTION_DOWNLOADMANAGER_REQUEST = "downloadmanager-request";
    public static final String ACTION_DOWNLOADMANAGER_SAVED = "downloadmanager-saved";
    public static final String ACTION_DOWNLOADMANAGER_SEARCH_AUTOCOMPLETE = "downloadmanager-search-autocomplete";
    public static final String ACTION_DOWNLOADMANAGER_SHARE = "downloadmanager-share";
    public static final String ACTION_DOWNLOADMANAGER_TOP = "downloadmanager-top";

    public static final String ACTION_EXPLORE_DOWNLOAD = "explore-download";
    public static final String ACTION_EXPLORE_GUIDE = "explore-guide";
    public static final String ACTION_EXPLORE_MAP = "explore-featured-map";
    public static final String ACTION_EXPLORE_PLACE = "explore-featured-place";
    public static final String ACTION_EXPLORE_VIEW_ALL = "explore-viewall";
    public static final String ACTION_EXPLORE_VIEW_ALL_MAP = "explore-featured-map-viewall";
    public static final String ACTION_EXPLORE_VIEW_ON_MAP = "explore-featured-place-mapview";
    public static final String ACTION_EXPLORE_WIKITRAVEL = "explore-wikitravel";
    public static final String ACTION_EXPLORE_SWIPE = "explore-swipe";
    public static final String ACTION_EXPLORE_FILTER = "explore-filter";

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGIN_CREATE_ACCOUNT = "login-createaccount";
    public static final String ACTION_LOGIN_LOGIN = "login-login";
    public static final String ACTION_LOGIN_SKIP = "login-skip";
    public static final String ACTION_LOGIN_FACEBOOK = "login-facebook";
    public static final String ACTION_LOGIN_GOOGLE = "login-google";

    /**
     * The private actions (login-identify, the menu label, app open, install and close, and the
     * http error) are only sent by the dedicated track methods in this class, each with its own
     * fixed category.
     */
    private static final String ACTION_LOGIN_IDENTIFY = "login-identify";
    public static final String ACTION_MAKEMAP_FORM_SUBMIT = "makemap-form-submit";
    public static final String ACTION_MENU_TRAY = "menutray";
    public static final String ACTION_NAVIGATION = "navigation";
    public static final String ACTION_NAVIGATION_AUTOCOMPLETE = "navigation-autocomplete";
    public static final String ACTION_NAVIGATION_EXIT = "navigation-exit";
    public static final String ACTION_NAVIGATION_LOCATION_CHOOSE = "navigation-location-choose";
    public static final String ACTION_NAVIGATION_LOCATION_SET = "navigation-location-set";
    public static final String ACTION_NAVIGATION_LOCATION_EXIT = "navigation-location-exit";
    public static final String ACTION_NAVIGATION_LIST = "navigation-list";
    public static final String ACTION_NAVIGATION_MAP = "navigation-map";
    public static final String ACTION_NAVIGATION_REVERSE = "navigation-reverse";
    public static final String ACTION_NAVIGATION_SEARCH = "navigation-search";
    public static final String ACTION_NAVIGATION_MODE = "navigation-mode";
    public static final String ACTION_NAVIGATION_PRESEARCH_GPS = "navigation-presearch-gps";
    public static final String ACTION_NAVIGATION_PRESEARCH_RECENT = "navigation-presearch-recent";
    public static final String ACTION_NAVIGATION_NO_ROUTE = "navigation-no-route";
    public static final String ACTION_NAVIGATION_PREVIEW = "navigation-preview";
    public static final String ACTION_NAVIGATION_PREVIEW_NEXT = "navigation-preview-next";
    public static final String ACTION_NAVIGATION_PREVIEW_PREVIOUS = "navigation-preview-previous";
    public static final String ACTION_PROFILE = "profile";
    public static final String ACTION_PROFILE_NEWCOLLECTION = "profile-newcollection";

    public static final String ACTION_MAP_BIZCARD = "map-bizcard";
    public static final String ACTION_MAP_BIZCARD_ACTION = "map-bizcard-action";
    public static final String ACTION_MAP_FINDME = "map-findme";
    public static final String ACTION_MAP_SEARCHBTN = "map-searchbtn";
    public static final String ACTION_MAP_DOWNLOAD = "map-download";

    public static final String ACTION_STREAM_LIKE = "stream-like";
    public static final String ACTION_SEARCH_AUTOCOMPLETE = "search-autocomplete";
    public static final String ACTION_SEARCH_SUBMIT = "search-submit";
    public static final String ACTION_SEARCH_SUGGESTED = "search-suggested";
    public static final String ACTION_SEARCH_RESULTS = "search-results";
    public static final String ACTION_SEARCH_NORESULTS = "search-noresults";
    public static final String ACTION_SEARCH_FILTER_MENU = "search-filter-menu";
    public static final String ACTION_SEARCH_FILTER = "search-filter";
    public static final String ACTION_SEARCH_SUBFILTER = "search-subfilter";
    public static final String ACTION_SEARCH_RESULTS_REFINE = "search-results-refine";
    public static final String ACTION_SEARCH_RESULTS_REFINE_CLOSE = "search-results-refine-close";
    public static final String ACTION_SEARCH_RESULTS_REFINE_SELECT = "search-results-refine-select";

    public static final String ACTION_USERMAP = "usermap";
    public static final String ACTION_USERMAP_BULK_ADD = "usermap-bulk-add";
    public static final String ACTION_USERMAP_BULK_ADD_POST = "usermap-bulk-add-post";
    public static final String ACTION_USERMAP_MARKER_LIKE = "usermap-tiplike";
    public static final String ACTION_USERMAP_FOLLOW = "usermap-follow";
    public static final String ACTION_USERMAP_ADDPLACE = "usermap-addplace";
    public static final String ACTION_USERMAP_ADDPLACE_ADDTOMAP = "usermap-addplace-addtomap";
    public static final String ACTION_USERMAP_ADDPLACE_FORM_SUBMIT = "usermap-addplace-form-submit";
    public static final String ACTION_USERMAP_ADDPLACE_CANCEL = "usermap-addplace-cancel";
    public static final String ACTION_USERMAP_ADDPLACE_SUBMIT = "usermap-addplace-submit";
    public static final String ACTION_USERMAP_ADDPLACE_SEARCHBTN = "usermap-addplace-searchbtn";
    public static final String ACTION_USERMAP_SHARE = "usermap-share";
    public static final String ACTION_USERMAP_MAPVIEW = "usermap-mapview";

    public static final String ACTION_REG_USERDETAILS = "reg-userdetails";
    public static final String ACTION_REG_USERDETAILS_SUBMIT = "reg-userdetails-submit";

    public static final String ACTION_WRITE_TIP_NEW_COLLECTION = "writetip-newcollection";
    public static final String ACTION_WRITE_TIP_POST = "writetip-post";

    public static final String ACTION_MENTION_SELECT_USER = "mention-select-user";

    public static final String ACTION_REVIEW_UPSELL = "review-prompt";
    public static final String DESC_REVIEW_UPSELL_STREAM = "activity";
    public static final String DESC_REVIEW_UPSELL_CITY_GUIDE = "explore";
    public static final String DESC_REVIEW_UPSELL_POPUP = "popup";
    public static final String ACTION_REVIEW_UPSELL_RATING = "review-prompt-rating";
    public static final String ACTION_REVIEW_UPSELL_RATING_ACCEPT = "review-prompt-rating-accept";
    public static final String ACTION_REVIEW_UPSELL_RATING_DISMISS = "review-prompt-rating-dismiss";
    public static final String ACTION_REVIEW_UPSELL_FEEDBACK = "review-prompt-feedback";
    public static final String ACTION_REVIEW_UPSELL_FEEDBACK_ACCEPT = "review-prompt-feedback-accept";
    public static final String ACTION_REVIEW_UPSELL_FEEDBACK_DISMISS = "review-prompt-feedback-dismiss";
    public static final String ACTION_REVIEW_UPSELL_DISMISS = "review-prompt-dismiss";

    private static final String ACTION_MENU_LABEL = "menutray-label";

    public static final String ACTION_OFFLINE_PACKAGE_DETAIL = "citypackage";
    public static final String ACTION_OFFLINE_PACKAGE_DOWNLOAD = "citypackage-download";
    public static final String ACTION_OFFLINE_PACKAGE_DOWNLOAD_CANCEL = "citypackage-download-cancel";
    public static final String ACTION_OFFLINE_PACKAGE_UPDATE = "citypackage-update";
    public static final String ACTION_OFFLINE_PACKAGE_OPEN = "citypackage-open";
    public static final String ACTION_OFFLINE_PACKAGE_DELETE = "citypackage-remove";
    public static final String ACTION_OFFLINE_PACKAGE_SHARE = "citypackage-share";
    public static final String ACTION_OFFLINE_PACKAGE_SHARE_ACTION = "citypackage-share-action";

    /**
     * App lifecycle actions go out under the app category with the version name as label, and the
     * http error goes out under the error category.
     */
    private static final String ACTION_APP_OPEN = "app-open";
    private static final String ACTION_APP_INSTALL = "app-install";
    private static final String ACTION_ERROR_HTTP = "error-http";
    private static final String ACTION_APP_CLOSE = "app-close";

    public static final String ACTION_FOURSQUARE_IMPORT = "foursquare-import";
    public static final String ACTION_FOURSQUARE_IMPORT_DISMISS = "foursquare-import-dismiss";
    public static final String ACTION_FOURSQUARE_IMPORT_SUBMIT = "foursquare-import-submit";

    // endregion

    private static Map<String, String> sAppsFlyerProps = null;

    /**
     * When a user is given, traits are built from that user's profile. With a null user the traits
     * hold only the cached AppsFlyer values, and Segment identify gets a null user id. The third
     * argument, null, means default Segment options.
     */
    public static void identify(Context context, User user) {
        Traits userTraits = new Traits();
        String userId = null;
        if (user != null) {
            userTraits = getUserTraits(context, userTraits, user);
            userId = user.getId();
        }

        // Get the cached AppsFlyer props
        writeAppsFlyerProps(userTraits);

        if (userTraits != null) {
            Analytics.with(context)
                    .identify(userId, userTraits, null);
        }
    }

    /**
     * Copies each cached AppsFlyer entry into the traits, and putTrait skips entries whose value
     * is null. A key that already exists, such as email, is replaced by the AppsFlyer value.
     * Nothing is copied until identifyAppsFlyer has stored a map.
     */
    private static void writeAppsFlyerProps(Traits traits) {
        Map<String, String> afProps = AnalyticsManager.getAppsFlyerProps();
        if (afProps != null) {
            for (Map.Entry<String, String> entry : afProps
                    .entrySet()) {
                AnalyticsManager.putTrait(traits, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The setter and getter both synchronize on the class, so a newly stored reference is seen by
     * other threads. The map is stored as given and not copied, so later changes the caller makes
     * to it show up in the next identify.
     */
    private synchronized static void setAppsFlyerProps(Map<String, String> props) {
        sAppsFlyerProps = props;
    }

    private synchronized static Map<String, String> getAppsFlyerProps() {
        return sAppsFlyerProps;
    }

    /**
     * Stores the attribution props first and identifies afterwards. This identify call and every
     * later identify or login-identify call then carry them. Passing null clears the cache.
     */
    public static void identifyAppsFlyer(Context context, Map<String, String> props, User user) {
        AnalyticsManager.setAppsFlyerProps(props);
        AnalyticsManager.identify(context, user);
    }

    /**
     * A null value is skipped, so the trait is left out rather than sent as null. Empty strings
     * and zero counts are still put.
     */
    private static void putTrait(Traits traits, String key, Object value) {
        if (value != null) {
            traits.putValue(key, value);
        }
    }

    // region User Props / Traits
    private static Traits getUserTraits(Context context, Traits userTraits, User user) {
        // Fills the passed Traits in place and returns the same object. The profile fields and
        // counts come from the User. The date traits come from default shared preferences, and a
        // missing preference gives an empty string, which is still sent.
        AnalyticsManager.putTrait(userTraits, "username", user.mUsername);
        AnalyticsManager.putTrait(userTraits, "firstName", user.mFirstName);
        AnalyticsManager.putTrait(userTraits, "lastName", user.mLastName);
        AnalyticsManager.putTrait(userTraits, "email", user.mEmail);
        AnalyticsManager.putTrait(userTraits, "CM_UserId", user.getId());
        AnalyticsManager.putTrait(userTraits, "CM_City", user.mCity);
        AnalyticsManager.putTrait(userTraits, "CM_State", user.mState);
        // CM_LocServ is 1 when location services are on. It is 2 when they are off or the context
        // is null.
        AnalyticsManager.putTrait(userTraits, "CM_LocServ", isLocationServicesEnabledInt(context));
        AnalyticsManager.putTrait(userTraits, "CM_InstallDate", getInstallDate(context));
        AnalyticsManager.putTrait(userTraits, "Venues Liked", user.mPlacesLikedCount);
        AnalyticsManager.putTrait(userTraits, "Maps Made", user.mCollectionsCount);
        AnalyticsManager.putTrait(userTraits, "Maps Followed", user.mCollectionsSavedCount);
        AnalyticsManager.putTrait(userTraits, "Followers", user.mFollowersCount);
        AnalyticsManager.putTrait(userTraits, "Following", user.mFollowsCount);
        AnalyticsManager.putTrait(userTraits, "Last Saved", getLastMapSaveDate(context));
        AnalyticsManager.putTrait(userTraits, "Last Updated", getLastMapEditDate(context));
        AnalyticsManager.putTrait(userTraits, "Last Following", getLastUserFollowDate(context));
        AnalyticsManager.putTrait(userTraits, "Venues Added", user.mMarkersCount);
        AnalyticsManager.putTrait(userTraits, "Maps Saved", user.mCollectionsSavedCount);
        AnalyticsManager.putTrait(userTraits, "Venues Liked", user.mPlacesLikedCount);
        AnalyticsManager.putTrait(userTraits, "Venues Commented", user.mTipsCount);

        // Request the installed offline packages if not yet loaded; report the count once available
        OfflinePackageInstalledStore store = OfflinePackageInstalledStore.getInstance();
        // Starts a load only when the store is idle. The count below is added only if loaded() is
        // already true at this point. A load started just above may not have finished, so the
        // trait can be missing from this call.
        if (store.idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
        if (store.loaded()) {
            AnalyticsManager.putTrait(userTraits, "Offline Packages Installed", CollectionUtils.size(store.get()));
        }
        AnalyticsManager.putTrait(userTraits, "CM_IP_Address", NetUtils.getIPAddress());
        return userTraits;
    }

    /**
     * Each of the four date getters reads a string from default shared preferences and passes an
     * empty string as the fallback.
     */
    private static String getInstallDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return SharedPrefUtils.getString(pref, Pref.FRESH_INSTALL_DATE, "");
    }

    private static String getLastMapSaveDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return SharedPrefUtils.getString(pref, Pref.LAST_USERMAP_SAVE_DATE, "");
    }

    private static String getLastMapEditDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return SharedPrefUtils.getString(pref, Pref.LAST_USERMAP_EDIT_DATE, "");
    }

    private static String getLastUserFollowDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return SharedPrefUtils.getString(pref, Pref.LAST_USER_FOLLOW_DATE, "");
    }

    /**
     * Maps the flag to 1 (enabled) or 2 (disabled). It is used as the CM_LocServ trait and as the
     * event value for install, open and login-identify.
     */
    private static int isLocationServicesEnabledInt(Context context) {
        return isLocationServicesEnabled(context) ? 1 : 2;
    }

    /**
     * A null context counts as disabled. Because the event builder uses this same check, a null
     * context also keeps lon and lat out of the properties.
     */
    private static boolean isLocationServicesEnabled(Context context) {
        return context != null && MapUtils.checkLocationServices(context);
    }

    // endregion

    public static void trackLoginIdentify(Context context, User user) {
        // Uses the current map state's user location. With no map state the point (0.0, 0.0) is
        // passed instead. Either way, the coordinates only reach the event when location services
        // are enabled.
        MapState mapState = MapState.getCurrentState();
        LonLat lonLat = new LonLat(0.0, 0.0);
        trackLoginIdentify(context, user, mapState != null ? mapState.getUserLocation() : lonLat);
    }

    /**
     * The user must not be null, because the traits and the label read its fields. Here the traits
     * are merged into the event properties and not sent through identify. The value is the 1/2
     * location flag and the description is the user's name.
     */
    private static void trackLoginIdentify(Context context, User user, LonLat location) {
        Traits userTraits = new Traits();
        userTraits = getUserTraits(context, userTraits, user);
        writeAppsFlyerProps(userTraits);

        trackEvent(context, EVENT_LOGIN, ACTION_LOGIN_IDENTIFY, user.mUsername, isLocationServicesEnabledInt(context), user.getName(), 0, location, userTraits);
    }

    /**
     * If the context or package manager is null, or the package is not found, a fixed fallback
     * string is used as the version. The version becomes the event label, and the location flag
     * becomes the value.
     */
    public static void trackAppInstall(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            version = "Error getting version";
        }
        trackEvent(context, EVENT_APP, ACTION_APP_INSTALL, version, isLocationServicesEnabledInt(context), null, 0, null, null);
    }

    /**
     * The label is the current user id, or an empty string when nobody is signed in, and then no
     * label is sent. The status code becomes the value and the endpoint the description. For
     * example, a 500 response is sent with value "500".
     */
    public static void trackHttpError(Context context, String endpoint, int statusCode) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        User user = sessionManager.getCurrentUser();
        trackEvent(context, EVENT_ERROR, ACTION_ERROR_HTTP, user != null ? user.getId() : "", statusCode, endpoint);
    }

    /**
     * Uses the same version lookup as trackAppInstall. The location flag is the value, and no
     * description is given.
     */
    public static void trackAppOpen(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            version = "Error getting version";
        }
        trackEvent(context, EVENT_APP, ACTION_APP_OPEN, version, isLocationServicesEnabledInt(context), null);
    }

    /**
     * The value is 0, which still goes out as the string "0", because only an empty value string
     * is dropped.
     */
    public static void trackAppClose(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            version = "Error getting version";
        }
        trackEvent(context, EVENT_APP, ACTION_APP_CLOSE, version, 0, null);
    }

    /**
     * The value is 1 when a user is signed in and 0 otherwise. The description is an empty string.
     */
    public static void trackMenuLabelEvent(Context context, String label) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        User user = sessionManager.getCurrentUser();
        trackEvent(context, EVENT_MENU, ACTION_MENU_LABEL, label, user != null ? 1 : 0, "");
    }

    /**
     * The shortcut overloads default the value to -1. Integer.toString(-1) gives "-1", which is
     * not empty, so a value property of "-1" is still sent with these events.
     */
    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, null, -1, null, 0, null, null);
    }

    public static void trackEvent(Context context, String category, String action, int value) {
        trackEvent(context, category, action, null, value, null, 0, null, null);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label, -1, null, 0, null, null);
    }

    public static void trackEvent(Context context, String category, String action, String label, String description) {
        trackEvent(context, category, action, label, -1, description, 0, null, null);
    }

    /**
     * The int value is turned into text further down. The String overload below lets callers send
     * a non-numeric value, and a null or empty value there leaves the property out.
     */
    public static void trackEvent(Context context, String category, String action, String label, int value, String description) {
        trackEvent(context, category, action, label, value, description, 0, null, null);
    }

    public static void trackEvent(Context context, String category, String action, String label, String value, String description) {
        trackEvent(context, category, action, label, value, description, 0, null, null);
    }

    /**
     * Converts the int value to a string for the main builder. No int value is treated as missing,
     * so 0 and -1 are sent like any other number.
     */
    private static void trackEvent(Context context, String category, String action, String label, int value, String description, int partner,
                                   LonLat location, Traits traits) {
        trackEvent(context, category, action, label, Integer.toString(value), description, partner, location, traits);
    }

    /**
     * Builds one Segment track call. Category and description are always put. Label and value are
     * put only when non-empty, partner only when non-zero, and location only with a non-null
     * context whose location services are on.
     */
    private static void trackEvent(Context context, String category, String action, String label, String value, String description, int partner,
                                   LonLat location, Traits traits) {
        Properties properties = new Properties();
        properties.putValue("category", category);
        properties.putValue("description", description);

        if (!TextUtils.isEmpty(label)) properties.putValue("label", label);
        if (!TextUtils.isEmpty(value)) properties.putValue("value", value);
        // The partner number is formatted with Locale.US so its digits stay ASCII whatever the
        // device locale. For example, partner 7 is sent as "7".
        if (partner != 0) properties.putValue("partner", String.format(Locale.US, "%d", partner));
        if (location != null && context != null && isLocationServicesEnabled(context)) {
            properties.putValue("lon", String.valueOf(location.longitude));
            properties.putValue("lat", String.valueOf(location.latitude));
        }
        // Traits are merged after the event fields. A trait named category, label or value would
        // therefore replace the value set above.
        if (traits != null) {
            for (Map.Entry<String, Object> entry : traits.entrySet()) {
                properties.putValue(entry.getKey(), entry.getValue());
            }
        }
        // Reads the connectivity status cached by NetworkConnectivity instead of querying the
        // system. network_status is put after the traits, so it takes the place of any trait with
        // that name.
        int status = NetworkConnectivity.getInstance().getCachedStatus();
        String statusStr = "unknown";
        // Any other cached status is reported as "unknown".
        switch (status) {
            case NetworkConnectivity.NETWORK_STATUS_NONE:
                statusStr = "offline";
                break;
            case NetworkConnectivity.NETWORK_STATUS_CELLULAR:
                statusStr = "celluar";
                break;
            case NetworkConnectivity.NETWORK_STATUS_WIFI:
                statusStr = "wifi";
                break;
        }
        properties.putValue("network_status", statusStr);

        // Writes only the action name to the verbose log before the event is sent.
        LogEx.v("Tracking action: " + action);

        // Segment receives the action string as the event name, and all other data travels in the
        // properties map built above.
        Analytics.with(context).track(action, properties);
    }
    // endregion
}
