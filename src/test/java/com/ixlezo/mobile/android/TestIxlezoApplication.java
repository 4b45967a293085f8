package com.ixlezo.mobile.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ViewAnimator;

import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.flux.base.LoadingState;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.map.MapViewController;
import com.ixlezo.mobile.android.model.data.Db;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.segment.analytics.Analytics;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it: a device grants the manifest's install-time permissions, which
 * Segment checks, keeps the connectivity broadcast sticky, and a fresh process starts without the
 * singletons of the last one (Robolectric keeps statics between tests).
 */
public class TestIxlezoApplication extends IxlezoApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // View animations advance as their views are drawn, as on a device, not frame after frame within one idling
        // of the main looper (where one that restarts itself when it ends, the place header's photo caret, never stops).
        ShadowView.setUseRealViewAnimations(true);
        try {
            Analytics last = (Analytics) field(Analytics.class, "singleton").get(null);
            if (last != null) {
                // What the last one still queues onto the main thread runs as a no-op.
                ((ExecutorService) field(Analytics.class, "analyticsExecutor").get(last)).shutdownNow();
                if (field(Analytics.class, "integrations").get(last) == null) {
                    field(Analytics.class, "integrations").set(last, Collections.emptyMap());
                }
            }
            field(Analytics.class, "singleton").set(null, null);
            ((List<?>) field(Analytics.class, "INSTANCES").get(null)).clear();
            // A new process has a new request queue; the old one's requests answer nobody.
            Field volley = field(VolleyManager.class, "sInstance");
            if (volley.get(null) != null) {
                ((VolleyManager) volley.get(null)).getRequestQueue().stop();
                volley.set(null, null);
            }
            field(MainActivity.class, "sHasCheckedIfUnregistered").set(null, false);
            // Nor a map owner: the last test's map containers belong to activities that never paused.
            field(MapViewController.class, "sInstance").set(null, null);
            // Nor a database helper: the last test's database files are gone.
            field(Db.class, "mDbHelper").set(null, null);
            // Its engine's run loop holds none of the last test's views.
            List<?> runLoop = (List<?>) field(IxlezoEngine.class, "mRunLoopListeners").get(null);
            synchronized (runLoop) {
                runLoop.clear();
            }
            // Nor events of the last test's maps; and its frames are timed by this test's clock, which starts
            // again (the last frame's time would hold every frame back).
            List<?> events = (List<?>) field(IxlezoEngine.class, "mEventQueue").get(null);
            synchronized (events) {
                events.clear();
            }
            field(IxlezoEngine.class, "sLastUpdateTick").set(null, 0L);
            // Nor the packages it found installed: the new application's files hold none.
            OfflinePackageInstalledStore.getInstance().get().clear();
            field(ListStore.class, "mState").set(OfflinePackageInstalledStore.getInstance(), LoadingState.Idle);
            // Connectivity is watched through the new application.
            field(NetworkConnectivity.class, "mIsListening").set(NetworkConnectivity.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        try {
            // The engine starts once a process; in a later test it works with, and watches connectivity through,
            // this application.
            field(IxlezoEngine.class, "mApplicationContext").set(null, this);
            Method foreground = Class.forName("com.ixlezo.citymapsengine.Foreground$Listener").getMethod("onBecameForeground");
            foreground.setAccessible(true);
            foreground.invoke(field(IxlezoEngine.class, "mForegroundListener").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connectivity broadcast is sticky on a device: a receiver that registers for it is told the network's state. */
    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(this, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        }
        return super.registerReceiver(receiver, filter);
    }

    /**
     * A ViewAnimator switches as on a device: Robolectric's own shadow keeps the shown child apart from the
     * mWhichChild that ViewSwitcher.getNextView reads, so every TextSwitcher.setText filled the second view.
     */
    @Implements(ViewAnimator.class)
    public static class ShadowDeviceViewAnimator extends ShadowViewGroup {
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
