package com.ixlezo.mobile.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.offline.OfflineContent;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.AppResumedFlag;
import com.ixlezo.mobile.android.util.LifetimeServiceHelper;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.segment.analytics.Analytics;

import java.util.Calendar;
import java.util.Map;

import timber.log.Timber;

/**
 * Sets up, once per process, what the screens and services take for granted: logging, the session
 * and request queue, analytics, the network status, the activity lifetime tracking and the offline
 * content of the map engine.
 */
public class IxlezoApplication extends Application {

    /**
     * The deep link of an opened Urban Airship push, kept until the main screen takes it.
     */
    private static volatile Uri sUADeepLink;

    @Override
    public void onCreate() {
        super.onCreate();

        // Development builds log to logcat. Otherwise nothing is logged until the developer
        // console tree is planted from the developer settings.
        if ("release".equals("development")) {
            Timber.plant(new Timber.DebugTree());
        }

        // The session keeps the application context, which requests built without a context
        // (IxlezoGsonRequest adding the token) rely on.
        SessionManager.getInstance(this);
        VolleyManager.getInstance(this);

        // Makes the Segment singleton that AnalyticsManager sends every event and identify to (write
        // key: R.string.analytics_write_key).
        Analytics.with(this);

        // The conversion data of the install goes into every later identify.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                AnalyticsManager.identifyAppsFlyer(IxlezoApplication.this, conversionData,
                        SessionManager.getInstance(IxlezoApplication.this).getCurrentUser());
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogEx.d("AppsFlyer conversion data failed", errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogEx.d("AppsFlyer attribution failed", errorMessage);
            }
        }, this);
        AppsFlyerLib.getInstance().startTracking(this);

        NetworkConnectivity.getInstance().activate(this);

        // Binds the helper service while a screen is resumed, reports app open and close, and tells
        // pushes (shown only while none of the screens is resumed) whether one is.
        AppResumedFlag.setIsAppResumed(false);
        registerActivityLifecycleCallbacks(LifetimeServiceHelper.getInstance());

        // The offline content calls are native: the engine loads its library first.
        IxlezoEngine.init(this);
        OfflineContent.initialize(this);

        // The first start after an install keeps its date and is reported once.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.contains(Pref.FRESH_INSTALL_DATE.getKey())) {
            SharedPrefUtils.putString(preferences.edit(), Pref.FRESH_INSTALL_DATE,
                    Calendar.getInstance().getTime().toString()).apply();
            AnalyticsManager.trackAppInstall(this);
        }
    }

    /**
     * The deep link of the last opened Urban Airship push, or null; it is handed out once.
     */
    public static Uri getAndResetUADeepLink() {
        Uri deepLink = sUADeepLink;
        sUADeepLink = null;
        return deepLink;
    }
}
