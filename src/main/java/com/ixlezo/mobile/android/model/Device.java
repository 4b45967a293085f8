/*
 * Keeps one process-wide Device holding a random id stored in default shared preferences, the app
 * package name, a position, a user id and a push token, with Gson key names for sending to the
 * server. update fills a missing position from the best known location, then queues a
 * DeviceRequest through Volley. The response's coordinates replace the local ones before the
 * caller's optional listener receives this same instance.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.request.DeviceRequest;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A singleton class to manage our device state and send it to the server via {@link DeviceRequest}
 */
public class Device {

    private static Device sCurrentDevice;

    @SerializedName("user_id")
    public String mUserId;
    @SerializedName("bundle_id")
    public String mBundleId;
    @SerializedName("push_token")
    public String mPushToken;
    @SerializedName("lon")
    public double mLon = 0;
    @SerializedName("lat")
    public double mLat = 0;
    @SerializedName("device_id")
    public final String mDeviceId;

    public static Device getCurrentDevice(Context context) {
        if (sCurrentDevice == null) {
            sCurrentDevice = new Device(context);
        }
        return sCurrentDevice;
    }

    private Device(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On first use a random UUID is stored; apply() updates the in-memory preferences at once,
        // so the read below finds it.
        if (!prefs.contains(Pref.DEVICE_ID.getKey())) {
            SharedPrefUtils.putString(prefs.edit(), Pref.DEVICE_ID, UUID.randomUUID().toString()).apply();
        }
        mDeviceId = SharedPrefUtils.getString(prefs, Pref.DEVICE_ID, null);
        if (mDeviceId == null) {
            throw new IllegalStateException("Device ID cannot be null.  How did this happen?");
        }

        // The bundle id sent to the server is the app's package name.
        this.mBundleId = context.getPackageName();
    }

    public LonLat getUserPosition() {
        return new LonLat(mLon, mLat);
    }

    public void setUserPosition(LonLat position) {
        mLon = position.longitude;
        mLat = position.latitude;
    }

    /**
     * A position of exactly 0,0 counts as none; lon 0 with lat 51.5 still counts as set.
     */
    public boolean hasPosition() {
        return mLon != 0 || mLat != 0;
    }

    public void update(Context context) {
        update(context, null, null);
    }

    /**
     * Either listener may be null; the request is only queued here, and the listeners run later
     * when Volley delivers the result.
     */
    public void update(Context context,
                       final Response.Listener<Device> successListener,
                       final Response.ErrorListener errorListener) {

        // The location lookup runs only when no position is set, so a position set through
        // setUserPosition is sent as is.
        if (!hasPosition()) {
            Location bestLocation = MapUtils.findBestLocation(context);
            if (bestLocation != null) {
                mLon = bestLocation.getLongitude();
                mLat = bestLocation.getLatitude();
            }
        }

        DeviceRequest updateRequest = DeviceRequest.newUpdateDeviceRequest(context,
                this,
                new Response.Listener<Device>() {
                    @Override
                    public void onResponse(Device response) {
                        // The server's coordinates are adopted, so a response with 0,0 clears the
                        // position and the next update looks up a location again.
                        if (response.mLon != mLon) {
                            mLon = response.mLon;
                        }

                        if (response.mLat != mLat) {
                            mLat = response.mLat;
                        }

                        if (successListener != null) {
                            // Passes this singleton rather than the response object, so callers
                            // see the updated shared state.
                            successListener.onResponse(Device.this);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(updateRequest);
    }
}
