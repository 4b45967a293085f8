/*
 * Floating map button that steps the map's user-tracking through normal, centred-on-location and
 * facing modes, plus an error mode while location services are off. Clicks go to
 * mFindMeClickListener, which may let an external hook consume them and otherwise picks the next
 * state. applyFindMeState then restyles the button and drives the map view's tracking mode,
 * animating to the user's position before tracking starts. setMapView attaches the map and
 * registers provider callbacks that move the button into or out of the error mode; onPause and
 * onResume remove and re-register those callbacks. When no map view is attached, state changes
 * only restyle the button.
 */
package com.ixlezo.mobile.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.MapViewAnimationListener;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MapUtils;

import java.util.Locale;

/**
 * Floating button that cycles the map's find-me tracking state.
 */
public class FindMeSegmentedButton extends FloatingActionButton {
    /**
     * Error state; it is the only state applyFindMeState accepts while location services are
     * unavailable.
     */
    private static final int FIND_ME_STATE_NO_SERVICE = -1;
    public static final int FIND_ME_STATE_NORMAL = 0;
    private static final int FIND_ME_STATE_LOCATION = 1;
    private static final int FIND_ME_STATE_FACING = 2;

    /**
     * Current state. It holds 0 (NORMAL) by Java default until onFinishInflate forces the error
     * state.
     */
    int mFindMeState;

    IxlezoMapView mMapView;
    private LocationManager mLocationManager;
    /**
     * Location fixes are ignored; only provider enable/disable callbacks are used, and each one
     * re-checks services as a whole rather than trusting the single provider named.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only leaves the error state; a tracking state already in effect is not touched when
            // another provider comes on.
            if (MapUtils.checkLocationServices(getContext()) && mFindMeState == FIND_ME_STATE_NO_SERVICE) {
                // services enabled, leave the error state
                setFindMeState(FIND_ME_STATE_NORMAL);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Enters the error state only if the overall service check now fails, so losing one
            // provider while the check still passes keeps the current state.
            if (!MapUtils.checkLocationServices(getContext()) && mFindMeState != FIND_ME_STATE_NO_SERVICE) {
                // location no longer available
                setFindMeState(FIND_ME_STATE_NO_SERVICE);
            }
        }
    };

    public interface OnFindMeClickListener {
        /**
         * Add additional handling when the find-me button is clicked.
         * @return true to consume the click and prevent further state changes, or false for the default behavior.
         */
        boolean onClick();
    }
    /**
     * Optional external hook; null means every click gets the default state cycling.
     */
    OnFindMeClickListener mClickListener = null;

    private final OnClickListener mFindMeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The map state is recorded before any branch, so it also happens for clicks that are
            // consumed or hit disabled services.
            MapState.updateCurrentState(mMapView);

            // A consumed click logs analytics value 4 and leaves the state unchanged.
            if (mClickListener != null && mClickListener.onClick()) {
                AnalyticsManager.trackEvent(getContext(), "map", "map-findme", "Location not available", 4, "");
                return;
            }

            // With services off, any state falls to the error state and the user is prompted,
            // without logging an analytics event.
            if (!MapUtils.checkLocationServices(getContext())) {
                setFindMeState(FIND_ME_STATE_NO_SERVICE);
                MapUtils.promptLocationServices(getContext());
            } else {
                // The label is built before the state changes, so it records the position at click
                // time; Locale.US keeps '.' as the decimal separator.
                LonLat userLocation = MapUtils.getUserLocation(mMapView);
                String label = "User location unavailable";
                if (userLocation != null) {
                    label = String.format(Locale.US, "lat=%f,lon=%f", userLocation.latitude, userLocation.longitude);
                }

                // Analytics value codes the transition: 0 normal to location, 1 location to
                // facing, 2 facing to normal, 3 error to location.
                int value = 0;
                switch (mFindMeState) {
                    case FIND_ME_STATE_NORMAL:
                        // The resulting state can differ from the one requested: with no user fix,
                        // applyFindMeState shows a dialog and drops back to normal.
                        setFindMeState(FIND_ME_STATE_LOCATION);
                        break;
                    case FIND_ME_STATE_LOCATION:
                        setFindMeState(FIND_ME_STATE_FACING);
                        value = 1;
                        break;
                    // Leaving facing mode sets tracking to none first, then turns the map back to
                    // orientation 0.
                    case FIND_ME_STATE_FACING:
                        setFindMeState(FIND_ME_STATE_NORMAL);
                        value = 2;

                        if (mMapView != null) {
                            mMapView.setOrientation(0, 300);
                        }
                        break;
                    // From the error state a click goes straight to location, skipping normal.
                    case FIND_ME_STATE_NO_SERVICE:
                        setFindMeState(FIND_ME_STATE_LOCATION);
                        value = 3;
                        break;
                }
                AnalyticsManager.trackEvent(getContext(), "map", "map-findme", label, value, "");
            }
        }
    };

    public FindMeSegmentedButton(Context context) {
        super(context);
    }

    public FindMeSegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindMeSegmentedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Force initial state after inflate.
        applyFindMeState(FIND_ME_STATE_NO_SERVICE);

        // Replaces any click listener set before inflation finished; extra handling belongs in
        // setOnFindMeClickListener instead.
        setOnClickListener(mFindMeClickListener);
    }

    public int getFindMeState() {
        return mFindMeState;
    }

    /**
     * A non-error state requested while services are off is ignored, so getFindMeState keeps
     * returning the old value.
     */
    public void setFindMeState(int state) {
        applyFindMeState(state);
    }

    /**
     * Passing null detaches: the stored map view is cleared and provider callbacks are removed.
     */
    public void setMapView(IxlezoMapView mapView) {
        mMapView = mapView;

        // NOTE: mapView is allowed to be null so that the listener can be removed.
        if (mMapView != null) {
            if (MapUtils.checkLocationServices(getContext())) {
                // Reattaching keeps an existing tracking state and re-applies it (a location state
                // re-centres the map); the error state becomes normal.
                setFindMeState(mFindMeState != FIND_ME_STATE_NO_SERVICE ? mFindMeState : FIND_ME_STATE_NORMAL);
            } else {
                // Sets the field directly and only drops map tracking, without restyling the
                // button or prompting.
                mFindMeState = FIND_ME_STATE_NO_SERVICE;
                applyNoServiceState(false);
            }
        }

        // The manager is fetched once and reused by onPause and onResume.
        if (mLocationManager == null && getContext() != null) {
            mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        if (mMapView != null) {
            try {
                // Updates are requested at most every 60000 ms and 9999 m; only the enable/disable
                // callbacks matter here. An IllegalArgumentException from GPS skips the network
                // registration, because both requests share one try block.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 9999, mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 9999, mLocationListener);
            } catch (IllegalArgumentException e) {
                LogEx.e("GPS not supported on this device", e);
            } catch (SecurityException e) {
                LogEx.e("Location permission violation", e);
            }
            catch (Exception e) {}
        } else {
            try {
                // Detaching stops the provider callbacks.
                mLocationManager.removeUpdates(mLocationListener);
            } catch (SecurityException e) {}
        }
    }

    /**
     * Meant to be paired with onResume from the host's lifecycle; it does nothing until setMapView
     * has created the manager.
     */
    public void onPause() {
        try {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (SecurityException e) {
            LogEx.e("Location permission violation", e);
        }
    }

    /**
     * Re-registers both providers with the same 60000 ms / 9999 m limits used in setMapView.
     */
    public void onResume() {
        if (mLocationManager != null) {
            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 9999, mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 9999, mLocationListener);
            } catch (IllegalArgumentException e) {
                LogEx.e("no gps provider", e);
            } catch (SecurityException e) {
                LogEx.v("Location permission violation", e);
            }
        }
    }

    /**
     * Non-error states are applied only while services pass the check; otherwise the call is
     * ignored entirely, leaving the field and appearance as they were.
     */
    private void applyFindMeState(int state) {
        if (state == FIND_ME_STATE_NO_SERVICE || MapUtils.checkLocationServices(getContext())) {
            mFindMeState = state;
            switch (mFindMeState) {
                case FIND_ME_STATE_NO_SERVICE:
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.find_me_error)));
                    setRippleColor(ContextCompat.getColor(getContext(), R.color.find_me_error_ripple));
                    setImageResource(R.drawable.location_error);

                    // Drops map tracking without prompting the user.
                    applyNoServiceState(false);
                    break;

                case FIND_ME_STATE_NORMAL:
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                    setRippleColor(ContextCompat.getColor(getContext(), R.color.ixlezo_light_grey));
                    setImageResource(R.drawable.compass_grey);

                    // Set map to free-move.
                    if (mMapView != null) {
                        mMapView.setTrackingMode(MapView.MAP_TRACKING_MODE_NONE);
                    }
                    break;

                case FIND_ME_STATE_LOCATION:
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                    setRippleColor(ContextCompat.getColor(getContext(), R.color.ixlezo_light_grey));
                    setImageResource(R.drawable.compass_blue);

                    // Set center to current location.
                    if (mMapView != null) {
                        LonLat loc = MapUtils.getUserLocation(mMapView);
                        if (loc != null) {
                            // Zoom is at least 15: from 12 it animates to 15, while at 18 it stays
                            // at 18.
                            float minZoom = Math.max(15, mMapView.getZoom());
                            MapUtils.setMapCenter(mMapView, loc, minZoom, 0, 0, true, new MapViewAnimationListener() {
                                @Override
                                public void onAnimationEnd(boolean finished) {
                                    // Position tracking starts only after the animation finishes,
                                    // so an interrupted animation leaves the tracking mode
                                    // unchanged. mMapView is re-checked because the map may have
                                    // been detached meanwhile.
                                    if (finished && mMapView != null) {
                                        mMapView.setTrackingMode(MapView.MAP_TRACKING_MODE_POSITION);
                                    }
                                }
                            });
                        } else {
                            // Without a fix the user sees a dialog, and the nested call overwrites
                            // the location state that was just stored with normal.
                            showLocationNotFoundDialog();
                            setFindMeState(FIND_ME_STATE_NORMAL);
                        }
                    }
                    break;

                case FIND_ME_STATE_FACING:
                    setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                    setRippleColor(ContextCompat.getColor(getContext(), R.color.ixlezo_light_grey));
                    setImageResource(R.drawable.location_blue);

                    // Zoom to current location and track bearing.
                    if (mMapView != null) {
                        LonLat loc = MapUtils.getUserLocation(mMapView);
                        if (loc != null) {
                            // Facing mode zooms in further, to at least 17: from 15 it animates to
                            // 17.
                            float minZoom = Math.max(17, mMapView.getZoom());
                            MapUtils.setMapCenter(mMapView, loc, minZoom, 0, 0, true, new MapViewAnimationListener() {
                                @Override
                                public void onAnimationEnd(boolean finished) {
                                    if (finished && mMapView != null) {
                                        mMapView.setTrackingMode(MapView.MAP_TRACKING_MODE_POSITION_ORIENTATION);
                                    }
                                }
                            });
                        } else {
                            showLocationNotFoundDialog();
                            setFindMeState(FIND_ME_STATE_NORMAL);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Every call shown passes false, so this path only sets the map to free movement and never
     * prompts.
     */
    private void applyNoServiceState(boolean showDialog) {
        if (mMapView != null) {
            // Set map to free-move.
            mMapView.setTrackingMode(MapView.MAP_TRACKING_MODE_NONE);

            if (showDialog) {
                MapUtils.promptLocationServices(getContext());
            }
        }
    }

    /**
     * Informational dialog whose only OK button just dismisses it.
     */
    private void showLocationNotFoundDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.location_services_dialog_title))
                .setMessage(getResources().getString(R.string.location_services_location_not_found_message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Passing null restores the default click behavior.
     */
    public void setOnFindMeClickListener(OnFindMeClickListener listener) {
        mClickListener = listener;
    }
}
