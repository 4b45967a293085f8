package com.ixlezo.mobile.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.offline.OfflineContent;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.DbAuthUserUtils;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SessionManager {
//region MEMBERS
public static final String ACTION_AUTHENTICATED_USER_CHANGED = String.format("ixlezo.%s.%s", "intent.action", "AUTHENTICATED_USER_CHANGED");
public static final String ACTION_DEV_MODE_SERVERS_CHANGED = String.format("ixlezo.%s.%s", "intent.action", "IXLEZO_DEV_MODE_SERVERS_CHANGED");
private static final String INTENT_ACTION = "intent.action";
private static final String ACTION_USER_LOCATION_CHANGED = String.format("ixlezo.%s.%s", INTENT_ACTION, "USER_LOCATION_CHANGED");
private static final String CONFIG_PREFERENCES_SUFFIX = "configPreferences";
private static final String DEFAULT_USER_ID = "default_user_id";
private static final String DATABASE_AUTH_USER_KEY = "auth_user";
static Context sContext;
private final Environment mEnvironment;
private final Config mConfig;
/**
 * Held only in memory, so it starts at 0 in each process.
 */
private int mNewsCount;
private UserLocation mUserLocation;
// The current authenticated user or null if not logged in.
User mCurrentUser;
//endregion MEMBERS

//region INIT
private SessionManager() {
    // Runs on the first getInstance call and reads sContext. If that call passed null, the
    // environment and config are built without a context.
    mEnvironment = Environment.newInstance(sContext);

    SharedPreferences sharedPreferences = SharedPrefUtils.getConfigSharedPreferences(sContext);
    mConfig = SharedPrefUtils.getConfig(sharedPreferences);
}
//endregion INIT

//region GETTERS
public static synchronized SessionManager getInstance(Context context) {
    if (null != context) {
        // Keep a reference to the Application context.
        sContext = context.getApplicationContext();
    }
    return LazyHolder.INSTANCE;
}

/**
 * The constant sits on the left, so a null id gives false.
 */
public static boolean isDefaultUserId(String userId) {
    return DEFAULT_USER_ID.equals(userId);
}

private static SharedPreferences getConfigPreferences(Context context) {
    String fileName = String.format("%s_%s", context.getPackageName(), CONFIG_PREFERENCES_SUFFIX);
    return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
}

/**
 * Being logged out counts as the default user.
 */
public boolean isCurrentUserDefault() {
    User user = getCurrentUserOrDefault();
    return isDefaultUserId(user.getId());
}

// Check if a user id is a logged-in user.
public boolean isAuthUserId(String userId) {
    // False when logged out or when userId is null.
    return null != mCurrentUser && mCurrentUser.getId().equals(userId);
}

public Config getConfig() {
    return mConfig;
}

public Context getContext() {
    return sContext;
}

public User getCurrentUser() {
    return mCurrentUser;
}
//endregion GETTERS

//region SETTERS
// Sets the current authenticated user.
public void setCurrentUser(User user) {
    // mCurrentUser must be read before the next line overwrites it. This is true only for a
    // non-null user whose id differs from the previous one. Setting the same user again, or
    // logging out, skips the offline sync.
    boolean isNewUser = null != user && (null == mCurrentUser || !mCurrentUser.getId().equals(user.getId()));
    mCurrentUser = user;

    // Initialize the default shared preferences for the library.
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
    SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();

    // Save the token preference for the library.
    if (null == mCurrentUser) {
        SharedPrefUtils.remove(defaultPrefsEditor, Pref.IXLEZO_TOKEN).apply();
    }
    else {
        SharedPrefUtils
            .putString(defaultPrefsEditor, Pref.IXLEZO_TOKEN, mCurrentUser.mIxlezoToken)
            .apply();

        // Register the user ID with Urban Airship.
        UAirship
            .shared()
            .getPushManager()
            .getNamedUser()
            .setId(mCurrentUser.getId());
    }

    if (null != mCurrentUser) {
        // Initialize the user in the library.
        if (isNewUser) {
            // The user has changed, synchronize against the offline API.
            OfflineContent.syncUser(mCurrentUser.getId(), mCurrentUser.mIxlezoToken);
        }

        // Save the user locally for easy lookup later.
        DbAuthUserUtils.put(sContext, DATABASE_AUTH_USER_KEY, mCurrentUser);
        // Get the user to update the latest (DB) copy.
        UserRequest request = UserRequest.newGetRequest(
            sContext,
            mCurrentUser.getId(),
            new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    // The response can arrive after a logout or a switch to another user. The id
                    // check drops it so it cannot replace the newer user.
                    if (null != mCurrentUser && response.getId().equals(mCurrentUser.getId())) {
                        // The cached auth user should remain the same with the same ID.
                        DbAuthUserUtils.put(sContext, DATABASE_AUTH_USER_KEY, response);

                        // Save the ixlezo token, since the api does not return it.
                        response.mIxlezoToken = mCurrentUser.mIxlezoToken;
                        mCurrentUser = response;

                        // Report the auth user via analytics.
                        identifyUser(mCurrentUser);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Report the auth user via analytics.
                    if (null != mCurrentUser) {
                        identifyUser(mCurrentUser);
                    }
                }
            }
        );
        // Add the request to the queue.
        VolleyManager
            .getInstance(getContext())
            .getRequestQueue()
            .add(request);
    }
    else {
        // Delete the local auth user, since the user has logged out.
        DbAuthUserUtils.delete(sContext, DATABASE_AUTH_USER_KEY);
    }

    // Broadcast an auth user change.
    Intent intent = new Intent(ACTION_AUTHENTICATED_USER_CHANGED);
    LocalBroadcastManager
        .getInstance(sContext)
        .sendBroadcast(intent);

    // The device update runs on every call, including logout.
    Device
        .getCurrentDevice(sContext)
        .update(
            sContext,
            new Response.Listener<Device>() {
                @Override
                public void onResponse(Device response) {
                    LogEx.d("Device register success");
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogEx.d("Device register failed");
                }
            }
        );
}

/**
 * Builds three new collections on every call, all owned by DEFAULT_USER_ID.
 */
public ArrayList<UserCollection> getDefaultCollections() {

    ArrayList<UserCollection> result = new ArrayList<>();
    ArrayList<User> users = new ArrayList<>();
    users.add(getDefaultUser());

    UserCollection default1 = new UserCollection();
    default1.setUserId(DEFAULT_USER_ID);
    // All three collections share one editors list, so changing one collection's editors changes
    // all of them.
    default1.mEditors = users;
    default1.setName("My Top 10 Restaurants");
    default1.setId("default_collection_id1");
    default1.setUserFullName("You");
    default1.setUsername("You");

    UserCollection default2 = new UserCollection();
    default2.setUserId(DEFAULT_USER_ID);
    default2.mEditors = users;
    default2.setName("Places I Want To Try");
    default2.setId("default_collection_id2");
    default2.setUserFullName("You");
    default2.setUsername("You");

    UserCollection default3 = new UserCollection();
    default3.setUserId(DEFAULT_USER_ID);
    default3.mEditors = users;
    default3.setName("Places I Think My Friends Would Love");
    default3.setId("default_collection_id3");
    default3.setUserFullName("You");
    default3.setUsername("You");

    result.add(default1);
    result.add(default2);
    result.add(default3);

    return result;
}

/**
 * Returns a new object on every call, so compare default users by id.
 */
public User getDefaultUser() {
    User user = new User();
    user.setId(DEFAULT_USER_ID);
    user.setFirstName("Your");
    user.setLastName("Profile");
    user.setName("Your Profile");
    return user;
}

// Get the last set auth user from the local database.
public User getCachedAuthUser() {
    return DbAuthUserUtils.get(sContext, DATABASE_AUTH_USER_KEY, User.class);
}

public User getCurrentUserOrDefault() {
    return null == mCurrentUser
           ? getDefaultUser()
           : mCurrentUser;
}
//endregion SETTERS

//region METHODS
// Report the specified user's information to analytics and marketing.
final void identifyUser(User user) {
    // user must be non-null, since its id is read below.
    AnalyticsManager.identify(getContext(), user);
    AnalyticsManager.trackLoginIdentify(getContext(), user);
    AppsFlyerLib.getInstance().setCustomerUserId(user.getId());
}
//endregion METHODS

//region LOCATION MANAGEMENT
public UserLocation getUserLocation() {
    return mUserLocation;
}

public void setUserLocation(UserLocation userLocation) {
    // Ignore 'IS_NULL_ISLAND' position values.
    if (null == userLocation || !userLocation.position.equals(new LonLat(0, 0))) {
        mUserLocation = userLocation;

        final Intent intent = new Intent(ACTION_USER_LOCATION_CHANGED);
        LocalBroadcastManager
            .getInstance(sContext)
            .sendBroadcast(intent);
    }
}
//endregion LOCATION MANAGEMENT

//region ENVIRONMENT
public Environment getEnvironment() {
    return mEnvironment;
}
//endregion ENVIRONMENT

//region NEWS MANAGEMENT
public int getNewsCount() {
    return mNewsCount;
}

public void setNewsCount(int count) {
    mNewsCount = count;
}

/**
 * Needs a logged-in user, because a null mCurrentUser throws at getId(). The local count is zeroed
 * right after the request is queued, whatever the server answers.
 */
public void resetNewsCount() {
    HashMap<String, String> attrs = new HashMap<>();
    Calendar cal = Calendar.getInstance();
    // Stored in Date.toString form, in the device's time zone.
    attrs.put("stream_timestamp", cal.getTime().toString());

    UserRequest request = UserRequest.newUpdateRequest(
        getContext(),
        mCurrentUser.getId(),
        attrs,
        new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {

            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
    );
    VolleyManager
        .getInstance(getContext())
        .getRequestQueue()
        .add(request);

    mNewsCount = 0;
}
//endregion NEWS MANAGEMENT

//region LAZY HOLDER
private static final class LazyHolder {
    private static final SessionManager INSTANCE = new SessionManager();
}
//endregion LAZY HOLDER
}
