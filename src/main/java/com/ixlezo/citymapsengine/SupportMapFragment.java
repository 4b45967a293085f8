/*
 * Hosts a MapView inside a support Fragment and passes the fragment's lifecycle calls on to it.
 * The view is built in onCreateView from options and an optional listener set through newInstance.
 * Every later lifecycle call checks for a null view first, because the view exists only between
 * onCreateView and onDestroyView.
 */
package com.ixlezo.citymapsengine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.options.MapViewOptions;

public class SupportMapFragment extends Fragment {
    private MapView mMapView = null;
    private MapViewOptions mOptions = null;
    private MapViewReadyListener mListener = null;

    public SupportMapFragment() {
        super();
        mMapView = null;
        mOptions = new MapViewOptions();
        mListener = null;
        // A retained instance keeps the options and listener fields when the activity is
        // recreated. The view itself is still torn down and rebuilt.
        setRetainInstance(true);
    }

    public static SupportMapFragment newInstance(MapViewOptions opts) {
        SupportMapFragment f = new SupportMapFragment();

        f.mOptions = opts;

        return f;
    }

    public static SupportMapFragment newInstance(MapViewOptions opts, MapViewReadyListener listener) {
        SupportMapFragment f = new SupportMapFragment();

        f.mOptions = opts;
        f.mListener = listener;

        return f;
    }

    /**
     * Gets the associated MapView
     * @return the associated MapView
     */
    public MapView getMapView() {
        return mMapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is normally built later, in onCreateView, so on a first creation this guard
        // skips the call.
        if (mMapView != null) mMapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("MapEngine", "On create view");
        // Options come from newInstance, or are the default MapViewOptions set by the constructor.
        mMapView = new MapView(inflater.getContext().getApplicationContext(), mOptions);
        mMapView.onCreate(savedInstanceState);
        // The listener sees the view only after the view's own onCreate has run.
        if (mListener != null) mListener.onMapViewReady(mMapView);
        return mMapView;
    }

    @Override
    public void onDestroy() {
        Log.w("MapEngine", "MapFragment on destroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.w("MapEngine", "On destroy view");
        // Clearing the listener here means a rebuilt view notifies nobody until
        // setMapViewReadyListener is called again.
        mMapView.onDestroy();
        mMapView = null;
        mListener = null;

        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        Log.w("MapEngine", "MapFragment on pause");
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onResume() {
        Log.w("MapEngine", "MapFragment on resume");
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    public void setMapViewReadyListener(MapViewReadyListener listener) {
        mListener = listener;
        // If the view already exists, the new listener is called at once. Otherwise onCreateView
        // calls it once the view is built.
        if (mMapView != null) mListener.onMapViewReady(mMapView);
    }
}
