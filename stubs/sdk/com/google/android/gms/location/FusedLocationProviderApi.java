// Stand-in for Google Play services' fused location (not served, no Play services host here): asks
// Android's LocationManager for the providers that the request's priority allows and hands their
// fixes on, so the device location (e.g. Robolectric's ShadowLocationManager) drives it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> mRegistrations = new IdentityHashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Replaces an earlier request of the same listener. Updates arrive on the calling thread's
     * looper (the main one when it has none), at most one per fastest interval, and stop when the
     * client disconnects. Throws SecurityException when location permission is missing.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        checkConnected(client);
        removeRegistration(listener);

        LocationManager manager = locationManager(client);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Registration registration = new Registration(client, manager, listener, request.mFastestInterval);
        List<String> present = manager.getAllProviders();
        for (String provider : providersFor(request.mPriority)) {
            if (present.contains(provider)) {
                manager.requestLocationUpdates(provider, request.mInterval, 0f, registration, looper);
            }
        }
        mRegistrations.put(listener, registration);
        return new PendingResult<>(new Status(0));
    }

    /**
     * The newest last-known fix of any provider, or null. Answers also before the client has
     * connected (the location comes from the device, not from the connection).
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null
                    || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        return newest;
    }

    /** High accuracy and balanced take GPS and network fixes, low power network only, no power passive. */
    private static List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                providers.add(LocationManager.GPS_PROVIDER);
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            default:
                providers.add(LocationManager.PASSIVE_PROVIDER);
                break;
        }
        return providers;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private void removeRegistration(LocationListener listener) {
        Registration registration = mRegistrations.remove(listener);
        if (registration != null) {
            registration.mManager.removeUpdates(registration);
        }
    }

    private final class Registration implements android.location.LocationListener {
        final GoogleApiClient mClient;
        final LocationManager mManager;
        final LocationListener mListener;
        final long mFastestInterval;
        long mLastDelivered = -1;

        Registration(GoogleApiClient client, LocationManager manager, LocationListener listener, long fastestInterval) {
            mClient = client;
            mManager = manager;
            mListener = listener;
            mFastestInterval = fastestInterval;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mClient.isConnected()) {
                // The client disconnected: its updates end here.
                if (mRegistrations.get(mListener) == this) {
                    mRegistrations.remove(mListener);
                }
                mManager.removeUpdates(this);
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (mLastDelivered >= 0 && now - mLastDelivered < mFastestInterval) {
                return;
            }
            mLastDelivered = now;
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
