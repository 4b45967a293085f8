/*
 * Wraps a shared IxlezoMapView that MapViewController lends to whichever container currently owns
 * it. Each time ownership is granted, it reapplies this container's camera, business filter,
 * personalization listener and find-me state. On revocation it snapshots the camera into a
 * MapState and resets tracking and the business layer for the next owner. Map, business, touch,
 * location and region callbacks are forwarded to registered delegates after its own handling.
 * While resumed it sits on the engine run loop, where each tick updates the compass and turns the
 * map back to north at low zoom.
 */
package com.ixlezo.mobile.android.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlezo.citymapsengine.BusinessFilter;
import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.widget.CompassNeedle;
import com.ixlezo.mobile.android.widget.FindMeSegmentedButton;

import java.util.HashSet;
import java.util.Set;

/**
 * This view implements the MapViewOwnerDelegate interface as a convenience class
 */
public class MapViewContainer extends RelativeLayout implements MapViewOwnerDelegate, Runnable {
    /**
     * The set keeps each delegate once and in no fixed order, so events reach a delegate once even
     * if it was added twice.
     */
    private final Set<MapViewOwnerDelegate> mDelegates = new HashSet<MapViewOwnerDelegate>();
    /**
     * Non-null only between a grant and the matching revocation.
     */
    IxlezoMapView mMapView;
    CompassNeedle mCompass;
    boolean mUserIsRotating;
    /**
     * Camera to reapply on the next ownership grant; null until setMapState or a revocation
     * provides one.
     */
    private MapState mMapState;
    private PersonalizationLayer mPersonalizationLayer;
    private static final String STATE_KEY_FIND_ME = "find_me_state";
    private static final String STATE_KEY_PARENT_STATE = "parent_state";
    private FindMeSegmentedButton mFindMeButton;
    private BusinessFilter mBusinessFilter;
    private ViewGroup mMapContainerView;
    /**
     * Bundle from the last restore, kept so a later grant can read the find-me state from it. It
     * is only ever assigned, so each later grant reapplies that same saved state.
     */
    private Bundle mSavedInstanceState;

    /**
     * Compass tap: keeps center and zoom but animates orientation and tilt to 0 over 300 ms, then
     * fades the compass out over its own fade duration. Does nothing while no map is owned.
     */
    private final View.OnClickListener mDefaultCompassOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(mMapView != null) {
                mMapView.setMapPosition(
                        new MapPosition(mMapView.getCenter(), mMapView.getZoom(), 0, 0)
                        , 300);
                mCompass.animate()
                        .alpha(0f)
                        .setDuration(mCompass.mFadeDuration)
                        .start();
            }
        }
    };


    private PersonalizationLayer.Listener mPersonalizationListener = null;

    /**
     * Held here and handed to the button only inside onMapViewOwnershipGranted, so a listener set
     * while the map is owned reaches the button at the next grant.
     */
    private FindMeSegmentedButton.OnFindMeClickListener mOnFindMeClickListener = null;
    public void setOnFindMeClickListener(FindMeSegmentedButton.OnFindMeClickListener listener) {
        mOnFindMeClickListener = listener;
    }

    /**
     * Told of a find-me click with the user's location, or null when it is unknown.
     */
    public interface OnFindMeClickListener {
        void onFindMeClick(LonLat location);
    }

    /**
     * Without the fine location permission the click asks for it (request code 2) and goes no
     * further; with it, the listener is told and the button's own handling goes on.
     */
    public void setOnFindMeClickListener(final OnFindMeClickListener listener) {
        setOnFindMeClickListener(new FindMeSegmentedButton.OnFindMeClickListener() {
            @Override
            public boolean onClick() {
                // getContext() must be an Activity here, or the cast throws ClassCastException.
                if (!PermissionUtils.checkPermission((Activity) getContext(), Manifest.permission.ACCESS_FINE_LOCATION, 2)) {
                    return true;
                }
                // Passes mMapView, which is null whenever another container owns the map.
                listener.onFindMeClick(MapUtils.getUserLocation(mMapView));
                return false;
            }
        });
    }

    public MapViewContainer(Context context) {
        super(context);
    }

    public MapViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views are looked up after inflation, once the layout's children exist.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findViews(getContext());
        initializeViews();
    }

    private void findViews(final Context context) {
        View compassView = findViewById(R.id.compass);
        // The compass and the find-me button are optional: a missing view, or one of another type,
        // leaves the field null.
        if (compassView != null && compassView instanceof CompassNeedle) {
            mCompass = (CompassNeedle) compassView;
            mCompass.updateOpacity();
        }

        final View findMeView = findViewById(R.id.find_me_button);
        if (findMeView != null && findMeView instanceof FindMeSegmentedButton) {
            mFindMeButton = (FindMeSegmentedButton) findMeView;
        }

        // Without a child with id mapcontainer the container itself becomes the host, and that
        // view is the key used both to register with MapViewController and to unregister from it.
        mMapContainerView = (ViewGroup)findViewById(R.id.mapcontainer);
        if (mMapContainerView == null) {
            mMapContainerView = this;
        }
    }

    private void initializeViews() {
        if (mCompass != null) {
            mCompass.setOnClickListener(mDefaultCompassOnClickListener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register this view with the MapViewController
        MapViewController.getInstance().registerMapViewContainer(mMapContainerView, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregister this view from the MapViewController
        MapViewController.getInstance().unregisterMapViewContainer(mMapContainerView);
    }

    public IxlezoMapView getMapView() {
        return mMapView;
    }

    public PersonalizationLayer getPersonalizationLayer() {
        return mPersonalizationLayer;
    }

    /**
     * Order matters: the map is stored before the saved camera, filter and listener are applied,
     * and delegates hear of the grant last, once the container's own controls point at the map.
     * The delegate set is copied to an array first, so a delegate may add or remove delegates
     * during its callback.
     */
    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView cmv) {
        mMapView = cmv;
        // The layer is fetched anew on each grant and dropped again on revocation.
        mPersonalizationLayer = MapViewController.getInstance().getPersonalizationLayer();

        if (mMapState != null) {
            mMapState.apply(cmv);
        }

        // Applied even when mBusinessFilter is null; only setBusinessFilter calls
        // removeBusinessFilter for null.
        mMapView.applyBusinessFilter(mBusinessFilter);

        mPersonalizationLayer.setListener(mPersonalizationListener);

        if (mCompass != null) {
            mCompass.setMapView(this);
        }

        if (mFindMeButton != null) {
            // Restores the find-me state saved by onSaveInstanceState, or normal when the bundle
            // lacks the key.
            if (mSavedInstanceState != null) {
                int findMeState = mSavedInstanceState.getInt(STATE_KEY_FIND_ME, FindMeSegmentedButton.FIND_ME_STATE_NORMAL);
                mFindMeButton.setFindMeState(findMeState);
            }
            mFindMeButton.setMapView(mMapView);
            mFindMeButton.setOnFindMeClickListener(mOnFindMeClickListener);
        }

        for (MapViewOwnerDelegate delegate : mDelegates.toArray(new MapViewOwnerDelegate[0])) {
            delegate.onMapViewOwnershipGranted(cmv);
        }
    }

    /**
     * Runs while the map still belongs to this container. The camera is snapshotted first so the
     * next grant can reapply it, and tracking mode and business-layer visibility are put back for
     * the next owner. Delegates are told before mMapView is cleared, so they can still use the
     * map.
     */
    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView cmv) {
        // Save our map state
        mMapState = new MapState(cmv);
        IxlezoEngine.removeFromRunLoop(this);
        if (mBusinessFilter != null) {
            // Removes a filter only when this container set one.
            cmv.removeBusinessFilter();
        }
        if (mCompass != null) {
            mCompass.setMapView(null);
        }
        cmv.setTrackingMode(MapView.MAP_TRACKING_MODE_NONE);
        cmv.getBusinessLayer().setVisible(true);

        if (mFindMeButton != null) {
            mFindMeButton.setMapView(null);
        }

        // Copied to an array for the same reason as in the grant.
        for (MapViewOwnerDelegate delegate : mDelegates.toArray(new MapViewOwnerDelegate[0])) {
            delegate.onMapViewOwnershipRevoking(cmv);
        }

        mMapView = null;
        mPersonalizationLayer = null;
    }

    /**
     * Also takes this container off the engine run loop that onResume adds it to.
     */
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mFindMeButton != null) {
            mFindMeButton.onPause();
        }
        IxlezoEngine.removeFromRunLoop(this);
    }

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Joins the run loop whether or not a map is owned; run() checks for the map itself.
        IxlezoEngine.addToRunLoop(this);
        if (mFindMeButton != null) {
            mFindMeButton.onResume();
        }
    }

    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Drops all delegates without sending them a revocation.
     */
    public void onDestroy() {
        mDelegates.clear();
    }

    public MapState getMapState() {
        return mMapState;
    }

    /**
     * Applied at once when the map is owned, otherwise kept for the next grant; null leaves the
     * map where it is.
     */
    public void setMapState(MapState state) {
        mMapState = state;
        if (getMapView() != null && mMapState != null) {
            mMapState.apply(getMapView());
        }
    }

    public int getFindMeState() {
        // Returns FIND_ME_STATE_NORMAL when the layout has no find-me button.
        return mFindMeButton != null ? mFindMeButton.getFindMeState() : FindMeSegmentedButton.FIND_ME_STATE_NORMAL;
    }

    private void setFindMeState(final int state) {
        if (mFindMeButton != null) {
            mFindMeButton.setFindMeState(state);
        }
    }

    public BusinessFilter getBusinessFilter() {
        return mBusinessFilter;
    }

    /**
     * With the map owned, a null filter removes the current one; without a map, the filter is only
     * stored for the next grant.
     */
    public void setBusinessFilter(BusinessFilter filter) {
        mBusinessFilter = filter;
        if (getMapView() != null) {
            if (mBusinessFilter != null) {
                getMapView().applyBusinessFilter(mBusinessFilter);
            } else {
                getMapView().removeBusinessFilter();
            }
        }
    }

    public PersonalizationLayer.Listener getPersonalizationListener() {
        return mPersonalizationListener;
    }

    /**
     * Takes effect now if the personalization layer is held, and again on each later grant.
     */
    public void setPersonalizationListener(PersonalizationLayer.Listener listener) {
        mPersonalizationListener = listener;
        if (mPersonalizationLayer != null) {
            mPersonalizationLayer.setListener(mPersonalizationListener);
        }
    }

    /**
     * A delegate added while the map is owned gets an immediate grant, so late joiners see the
     * same start as early ones. Null is ignored.
     */
    public void addDelegate(MapViewOwnerDelegate delegate) {
        if (delegate != null) {
            mDelegates.add(delegate);
            if (mMapView != null) {
                delegate.onMapViewOwnershipGranted(mMapView);
            }
        }
    }

    /**
     * Only a delegate that was registered gets a revocation, and only while the map is owned.
     */
    public void removeDelegate(MapViewOwnerDelegate delegate) {
        if (delegate != null) {
            if (mDelegates.remove(delegate)) {
                if (mMapView != null) {
                    delegate.onMapViewOwnershipRevoking(mMapView);
                }
            }
        }
    }

    public CompassNeedle getCompass() {
        return mCompass;
    }

    public FindMeSegmentedButton getFindMeButton()   {
        return mFindMeButton;
    }

    @Override
    public void onBusinessEvent(BusinessEvent be) {
        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onBusinessEvent(be);
        }
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent bte) {
        // Any business touch resets the find-me state to normal.
        setFindMeState(FindMeSegmentedButton.FIND_ME_STATE_NORMAL);
        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onTouchEvent(bte);
        }
    }

    @Override
    public void onMapEvent(MapEvent event) {
        // Every map event except ANIMATION_BEGIN and ANIMATION_END resets the find-me state.
        if(event.getType() != MapEvent.ANIMATION_BEGIN
                && event.getType() != MapEvent.ANIMATION_END) {
            setFindMeState(FindMeSegmentedButton.FIND_ME_STATE_NORMAL);
        }

        // ROTATE_START sets the rotating flag and ROTATE_END clears it; run() skips the north reset
        // while the flag is set.
        if(event.getType() == MapEvent.ROTATE_START) {
            mUserIsRotating = true;
        }
        else if(event.getType() == MapEvent.ROTATE_END) {
            mUserIsRotating = false;
        }

        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onMapEvent(event);
        }
    }

    @Override
    public void onTouchEvent(MapTouchEvent mapTouchEvent) {
        // A double tap zooms in by 2 over 350 ms: toward the touch point when tracking mode is
        // MAP_TRACKING_MODE_NONE, otherwise through zoomBy. Assumes mMapView is set.
        if(mapTouchEvent.getType() == MapTouchEvent.DOUBLE_TAP) {
            if(mMapView.getTrackingMode() == MapView.MAP_TRACKING_MODE_NONE)
            {
                mapTouchEvent.getMap().zoomTowardsPoint(mapTouchEvent.getTouchPoint(), 350, 2, null);
            }
            else {
                mapTouchEvent.getMap().zoomBy(2, 350);
            }
        }

        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onTouchEvent(mapTouchEvent);
        }
    }

    /**
     * Needs an owned map, since the session is looked up through mMapView's context.
     */
    @Override
    public void onUserLocationChange(UserLocation location) {
        // Update the session user location
        SessionManager.getInstance(mMapView.getContext()).setUserLocation(location);
        // Update the last known coordinates of the device
        Device.getCurrentDevice(getContext()).setUserPosition(location.position);

        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onUserLocationChange(location);
        }
    }

    @Override
    public void onEnterRegion(int i) {
        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onEnterRegion(i);
        }
    }

    @Override
    public void onExitRegion(int i) {
        for (MapViewOwnerDelegate delegate : mDelegates) {
            delegate.onExitRegion(i);
        }
    }

    /**
     * Each tick posts its work to the main looper, so the compass and the map are touched on the
     * UI thread whichever thread calls run().
     */
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if(mCompass != null) {
                    mCompass.run();
                }

                // Skipped during a rotation gesture, while no map is owned, or while the map is
                // animating.
                if(!mUserIsRotating &&
                        getMapView() != null && !getMapView().isAnimating()) {

                    // At low zoom levels, rotate the map back to north
                    final double currentAngle = getMapView().getOrientation();
                    if(getMapView().getZoom() < 11.0F) {
                        // Angles within 0.01 of 0 or 360 count as north. At zoom 9, an angle of 45
                        // calls resetMapToNorth, while 359.995 does not, since |359.995 - 360| =
                        // 0.005; any value below 0.01, negatives included, is also left alone. At
                        // zoom 11 or more the angle is not touched here.
                        if(!(currentAngle < 0.01)
                                && !(Math.abs(currentAngle - 360) < 0.01)) {
                            resetMapToNorth();
                        }
                    }
                }
            }
        });
    }

    /**
     * The parent state is nested under its own key so onRestoreInstanceState can unwrap it, and
     * the find-me state is added only when the button exists.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_KEY_PARENT_STATE, super.onSaveInstanceState());
        if (mFindMeButton != null) {
            bundle.putInt(STATE_KEY_FIND_ME, mFindMeButton.getFindMeState());
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable inst) {
        if (inst != null && inst instanceof Bundle) {
            // Careful! We need to save a reference to the saved instance bundle because the
            // Find Me button state is not restored until onMapViewOwnershipGranted is called,
            // and this may or may not happen before or after this method is called.
            mSavedInstanceState = (Bundle) inst;
            // Call through to the superclass onRestoreInstanceState() with the parcelable
            // that contains the State associated with this view's children.
            super.onRestoreInstanceState(mSavedInstanceState.getParcelable(STATE_KEY_PARENT_STATE));
        } else {
            // Call through to the superclass onRestoreInstanceState() with a null parcelable.
            // That way, parent classes can do their initialization (if applicable).
            super.onRestoreInstanceState(null);
        }
    }
    /**
     * Animates the orientation to 0 over 350 ms; does nothing without an owned map.
     */
    final void resetMapToNorth() {
        if (getMapView() != null) {
            getMapView().setOrientation(0, 350);
        }
    }

    /**
     * Assumes the layout has a find-me button, since mFindMeButton is not checked for null here.
     */
    public void performFindMeClick() {
        mFindMeButton.performClick();
    }
}
