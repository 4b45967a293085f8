/*
 * Minimal owner delegate that holds the map only while it owns it and offers onMapReady as a hook
 * for subclasses; it ignores all map and business events.
 */
package com.ixlezo.mobile.android.map;

import android.support.v4.app.Fragment;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;

public class SimpleMapViewOwnerDelegate  implements MapViewOwnerDelegate {
    private IxlezoMapView mMapView = null;
    /**
     * The fragment the delegate works for, or null.
     */
    private final Fragment mFragment;

    /**
     * With no fragment, onMapReady runs on every grant.
     */
    public SimpleMapViewOwnerDelegate() {
        this(null);
    }

    /**
     * onMapReady is then only called while the fragment is added.
     */
    public SimpleMapViewOwnerDelegate(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Called once the map is owned (getMapView() then returns it).
     */
    public void onMapReady() {
    }
    
    public IxlezoMapView getMapView() {
        return mMapView;
    }
    
    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
        mMapView = mapView;
        // A fragment not added at grant time gets the map stored but no onMapReady call;
        // getMapView still returns the map.
        if (mFragment == null || mFragment.isAdded()) {
            onMapReady();
        }
    }

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
        // getMapView returns null from here until the next grant.
        mMapView = null;
    }

    @Override
    public void onMapEvent(MapEvent mapEvent) {
        // irrelevant
    }

    @Override
    public void onTouchEvent(MapTouchEvent mapTouchEvent) {
        // irrelevant
    }

    @Override
    public void onUserLocationChange(UserLocation userLocation) {
        // irrelevant
    }

    @Override
    public void onEnterRegion(int i) {

    }

    @Override
    public void onExitRegion(int i) {

    }

    @Override
    public void onBusinessEvent(BusinessEvent businessEvent) {
        // irrelevant
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent businessTouchEvent) {
        // irrelevant
    }
}
