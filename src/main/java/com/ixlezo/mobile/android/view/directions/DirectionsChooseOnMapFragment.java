/*
 * Lets the user pick a directions endpoint by moving the map under a fixed pin and pressing save.
 * On save, the fragment turns the pin's screen point into map coordinates and wraps them in a
 * location with a default name. When online, it first asks a reverse-geolocation request for an
 * address, then hands the location to the navigator. mGeolocateRequest blocks further saves while
 * a request is pending and is cleared when a result is delivered or the view is destroyed. The map
 * delegate keeps the compass pushed below the toolbar while this fragment owns the map view, and
 * resets it when ownership is revoked.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.GeoLocation;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.model.request.GeoLocationRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.StringUtils;

public class DirectionsChooseOnMapFragment extends DirectionsFragment {
    @Bind(R.id.pin_view)
    View mPin;

    /**
     * Non-null only while a reverse-geolocation request is in flight; onSaveClicked returns early
     * while it is set.
     */
    private Request mGeolocateRequest = null;

    private SimpleMapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate() {
        @Override
        public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
            super.onMapViewOwnershipGranted(mapView);

            // Reapplies the compass offset on each grant. updateCompassTranslation does nothing
            // until both the toolbar and the compass view exist.
            updateCompassTranslation();
        }

        @Override
        public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
            super.onMapViewOwnershipRevoking(mapView);

            // Puts the compass back at zero translation before another owner takes the map.
            getCompassView().setTranslationY(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_directions_choose_on_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        updateCompassTranslation();

        getToolbar().setTitle(R.string.directions_choose_on_map_title);
        getToolbar().setSubtitle(R.string.directions_choose_on_map_subtitle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onOptionsItemSelected matches R.id.action_save. SHOW_AS_ACTION_ALWAYS keeps the action
        // in the toolbar rather than the overflow.
        MenuItem item = menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.action_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);

        // Cancelling the pending request stops its callbacks from delivering a location after the
        // view is gone.
        if (mGeolocateRequest != null) {
            mGeolocateRequest.cancel();
            mGeolocateRequest = null;
        }
    }

    final void sendLocationToNavigator(DirectionsLocation location) {
        // Delivers the location only while the fragment is resumed and visible; otherwise the
        // chosen location is dropped.
        if (this.isResumed() && this.isVisible()) {
            getNavigator().onLocationChosen(location);
        }
        // Cleared in every case, so a finished request never blocks a later save.
        mGeolocateRequest = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                onSaveClicked();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveClicked() {
        // Does nothing if there is no map view to unproject against, or while a previous save is
        // still resolving its address. This also absorbs repeated taps.
        if (mMapDelegate.getMapView() == null || mGeolocateRequest != null) {
            return;
        }

        AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-location-set");

        int[] pinLocation = new int[2];
        mPin.getLocationInWindow(pinLocation);
        // x is the pin's horizontal centre and y its top edge, in window coordinates; for example,
        // a 40 px wide pin at (100, 400) gives (120, 400).
        int x = pinLocation[0] + mPin.getWidth() / 2;
        int y = pinLocation[1] ;

        // TODO This might run in a different animation frame than the getLocationInWindow call above, which could
        // make MapView.unproject return incorrect coordinates.
        ViewGroup parent = (ViewGroup)mPin.getParent();
        // Adds the parent's top offset before unprojecting; with a parent top of 56, the example
        // point becomes (120, 456).
        y = parent.getTop() + y;

        PointF point = new PointF(x, y);
        final LonLat location = mMapDelegate.getMapView().unproject(point);

        // Starts with the default name, so a location is still delivered when no address is found.
        final DirectionsLocation directionsLocation = new DirectionsLocation(getString(R.string.directions_choose_on_map_default_location_name), location);

        // When offline, the location is sent at once under its default name.
        if (NetworkConnectivity.getInstance().isOnline()) {
            mGeolocateRequest = GeoLocationRequest.newGeolocateRequest(getContext(), location, new Response.Listener<GeoLocation>() {
                @Override
                public void onResponse(GeoLocation response) {
                    // Replaces the default name only with a non-empty address; a null response or
                    // a blank address keeps the default.
                    if (response != null && !StringUtils.isEmpty(response.address)) {
                        directionsLocation.displayText = response.address;
                    }
                    sendLocationToNavigator(directionsLocation);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lookup still delivers the location, just without an address.
                    sendLocationToNavigator(directionsLocation);
                }
            });

            VolleyManager.getInstance(getContext()).getRequestQueue().add(mGeolocateRequest);
        } else {
            sendLocationToNavigator(directionsLocation);
        }
    }

    @Override
    protected void onBindData(DirectionsStore store) {
    }

    private float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Pushes the compass 16 dp below the toolbar's bottom edge; for example, density 2.0 and a
     * toolbar bottom of 112 px give a translation of 112 + 32 = 144 px. Does nothing until
     * setMapUIElements has supplied the compass and a toolbar exists.
     */
    final void updateCompassTranslation() {
        if (getToolbar() != null && getCompassView() != null) {
            float compassOffset = density(getToolbar().getContext()) * 16;
            getCompassView().setTranslationY(getToolbar().getBottom() + compassOffset);
        }
    }

    @Override
    public MapViewOwnerDelegate getMapViewDelegate() {
        return mMapDelegate;
    }
}
