package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ixlezo.citymapsengine.LocationSource;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Provides a LocationSource to get intermittent updates using Google Play Services
 */
public class GMSLocationSource implements LocationSource,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final int DEFAULT_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Intervals are in milliseconds: 5 s normally, and never faster than 1 s.
     */
    private static final int DEFAULT_INTERVAL = 5000;
    private static final int DEFAULT_FASTEST_INTERVAL = 1000;

    private final GoogleApiClient mGoogleApiClient;
    private final LocationRequest mLocationRequest;
    private LocationChangeListener mListener;
    private Location mLastLocation;

    /**
     * Create a LocationSource using the default values
     * @param context The context to retrieve API callbacks
     */
    public GMSLocationSource(Context context) {
        this(context, DEFAULT_PRIORITY, DEFAULT_INTERVAL, DEFAULT_FASTEST_INTERVAL);
    }

    /**
     * Creates a LocationSource using the given values
     * @param context The context to retrieve API callbacks
     * @param priority The priority to use for GMS Location Requests
     * @param interval The default amount of time between updates
     * @param fastestInterval The fastest rate at which the location can update
     */
    private GMSLocationSource(Context context, int priority, int interval, int fastestInterval) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The request is submitted only from onConnected, so setters called before activate are
        // included in it.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(priority);
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);
    }

    /**
     * Set the priority of GMS Location Requests
     * @param priority The new priority to use
     */
    public void setPriority(int priority) {
        mLocationRequest.setPriority(priority);
    }

    /**
     * Set the default interval to wait for new GPS updates
     * @param interval The updated interval
     */
    public void setInterval(int interval) {
        mLocationRequest.setInterval(interval);
    }

    /**
     * Set the minimum time allowed between GPS updates
     * @param fastestInterval The updated interval
     */
    public void setFastestInterval(int fastestInterval) {
        mLocationRequest.setFastestInterval(fastestInterval);
    }

    // LocationSource Implementation -----------------------------------------------------------------------------------------

    @Override
    public void activate(LocationChangeListener listener) {
        // The listener is stored after connect is requested. Until then, onLocationChanged keeps
        // caching but notifies nobody.
        mGoogleApiClient.connect();
        mListener = listener;
    }

    @Override
    public void deactivate() {
        // The listener and cached location are kept, so getLastKnownLocation can still return the
        // last update after this.
        mGoogleApiClient.disconnect();
    }

    /**
     * Prefers the last location delivered by updates, then falls back to the fused provider.
     * Returns null when location permission is missing.
     */
    @Override
    public Location getLastKnownLocation() {
        if (mLastLocation != null) {
            return mLastLocation;
        }

        try {
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            LogEx.d("Location permission violation", e);
            return null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests updates only while connected. If permission or device support fails, the error
        // is logged and no updates arrive.
        if (mGoogleApiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException e) {
                LogEx.d("Location permission violation", e);
            } catch (Exception e) {
                LogEx.e("GPS not supported on this device", e);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }

    @Override
    public void onLocationChanged(Location location) {
        // A null location clears the cache, so getLastKnownLocation falls back to the fused
        // provider, and listeners are not notified.
        mLastLocation = location;
        if (mListener != null && mLastLocation != null) {
            mListener.onLocationChanged(location);
        }
    }
}
