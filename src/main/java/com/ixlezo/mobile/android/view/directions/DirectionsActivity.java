/*
 * Runs a directions screen that moves between four states, showing exactly one fragment for each
 * in a shared container over a map. The endpoints and travel mode live in a DirectionsStore held
 * by a retained DataFragment, so they survive activity recreation while the activity and its
 * fragments are rebuilt. Two store listeners react to every store change: one saves the current
 * mode to default SharedPreferences, and the other sends routing requests for all four modes when
 * an endpoint changes. onCreate must restore or create the DataFragment before it registers those
 * listeners or attaches any fragment. After that, every screen change goes through setState, which
 * detaches the old fragment and then adds the new one.
 */
package com.ixlezo.mobile.android.view.directions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;
import com.ixlezo.mobile.android.flux.actioncreators.DirectionsActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.PermissionUtils;

public class DirectionsActivity extends TrackedActionBarActivity implements Directions.Interface {

    /**
     * Each value maps to one fragment below, and the current value is saved in the instance-state
     * bundle as a Serializable.
     */
    enum State {
        Overview,
        Search,
        ChooseLocation,
        RoutePreview
    }

    public static final String KEY_STATE = "state";

    public static final String ARG_FROM = "from";
    public static final String ARG_TO = "to";

    /**
     * Each tag is used both as the fragment-manager tag and as the key under which the fragment is
     * saved in the instance-state bundle.
     */
    public static final String KEY_DATA_FRAGMENT = "directionsDataFragment";
    public static final String KEY_OVERVIEW_FRAGMENT = "directionsOverviewFragment";
    public static final String KEY_SEARCH_FRAGMENT = "directionsSearchFragment";
    public static final String KEY_CHOOSE_LOCATION_FRAGMENT = "directionsChooseLocationFragment";
    public static final String KEY_PREVIEW_FRAGMENT = "directionsPreviewFragment";

    /**
     * Integer codes written under PREF_KEY_LAST_DIRECTIONS_MODE by the mode listener and read back
     * in onCreate.
     */
    private static final int PREF_VAL_MODE_DRIVING = 0;
    private static final int PREF_VAL_MODE_TRANSIT = 1;
    private static final int PREF_VAL_MODE_WALKING = 2;
    private static final int PREF_VAL_MODE_BICYCLE = 3;
    private static final String PREF_KEY_LAST_DIRECTIONS_MODE = "last_directions_mode";

    /**
     * Passed to PermissionUtils.checkPermission and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_GPS_PERMISSION = 34;

    /**
     * Builds the launch intent. When the device is online, it fills in one missing endpoint with
     * the user's current location. Only from is filled when from is null, even if to is also null,
     * and to is filled only when from is set. For example, (null, B) becomes (current, B), while
     * (null, null) becomes (current, null). Offline, both endpoints are passed through unchanged
     * and may be null.
     */
    public static Intent getIntent(Context context, DirectionsLocation from, DirectionsLocation to) {

        NetworkConnectivity netc = NetworkConnectivity.getInstance();

        if (netc.isOnline()) {
            if (from == null) {
                from = DirectionsLocation.currentUserLocation(context);
            } else if (to == null) {
                to = DirectionsLocation.currentUserLocation(context);
            }
        }

        Intent ret = new Intent(context, DirectionsActivity.class);
        ret.putExtra(ARG_FROM, from);
        ret.putExtra(ARG_TO, to);

        return ret;
    }

    /**
     * Filled in by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @Bind(R.id.mapcontainer) MapViewContainer mMapContainer;

    /**
     * Holds the store shared by every fragment. It is restored from the bundle or created in
     * onCreate.
     */
    DataFragment mDataFragment = null;

    /**
     * One instance per State, reused across state switches instead of being created on every
     * switch.
     */
    private DirectionsOverviewFragment mOverviewFragment = null;
    private DirectionsSearchFragment mSearchFragment = null;
    private DirectionsChooseOnMapFragment mChooseLocationFragment = null;
    private DirectionsPreviewFragment mPreviewFragment = null;

    /**
     * Records which endpoint a location picked in search or on the map will replace.
     * onLocationChosen sets it to null after use.
     */
    public Directions.AutocompleteMode mPendingAutocompleteMode = Directions.AutocompleteMode.TO;
    private RoutingRequestMaker mRoutingRequestMaker;

    /**
     * Null until onCreate restores it or the first setState call sets it.
     */
    public State mState = null;

    /**
     * Hides the business and region layers while this screen owns the map, and shows them again
     * when ownership is being revoked.
     */
    private MapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate() {
        @Override
        public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
            mapView.getBusinessLayer().setVisible(false);
            mapView.getRegionLayer().setVisible(false);
        }

        @Override
        public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
            mapView.getBusinessLayer().setVisible(true);
            mapView.getRegionLayer().setVisible(true);
        }
    };

    /**
     * Runs on every store change, not only mode changes, so the preference is rewritten each time.
     * Any mode other than transit, walking or bicycling is saved as driving.
     */
    private Store.OnChangeListener mModeChangeListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {

            int modePreference = PREF_VAL_MODE_DRIVING;

            switch (mDataFragment.mStore.getMode()) {
                case RoutingRequest.MODE_TRANSIT: modePreference = PREF_VAL_MODE_TRANSIT; break;
                case RoutingRequest.MODE_WALKING: modePreference = PREF_VAL_MODE_WALKING; break;
                case RoutingRequest.MODE_BICYCLING: modePreference = PREF_VAL_MODE_BICYCLE; break;
            }

            SharedPreferences.Editor e = PreferenceManager
                    .getDefaultSharedPreferences(DirectionsActivity.this)
                    .edit();

            // apply() stores the value in memory now and writes it to disk in the background.
            e.putInt(PREF_KEY_LAST_DIRECTIONS_MODE, modePreference);
            e.apply();

        }
    };

    /**
     * Steps run in a fixed order. The data fragment is restored or created first, the other
     * fragments second, the store listeners third, and the first screen last.
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_directions);
            ButterKnife.bind(this);

            mMapContainer.addDelegate(mMapDelegate);

            // Only the fragment for the saved state was put into the bundle, so the other three
            // come back null and are recreated below.
            if (savedInstanceState != null) {
                mDataFragment = (DataFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_DATA_FRAGMENT);
                mOverviewFragment = (DirectionsOverviewFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_OVERVIEW_FRAGMENT);
                mSearchFragment = (DirectionsSearchFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_SEARCH_FRAGMENT);
                mChooseLocationFragment = (DirectionsChooseOnMapFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_CHOOSE_LOCATION_FRAGMENT);
                mPreviewFragment = (DirectionsPreviewFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_PREVIEW_FRAGMENT);
                mState = (State) savedInstanceState.getSerializable(KEY_STATE);
            } else {
                mState = null;
            }

            // A null data fragment means there is no saved store. The store is then seeded from
            // the intent extras and from the last saved mode. On restore this step is skipped, so
            // the store keeps its retained values.
            if (mDataFragment == null) {
                mDataFragment = DataFragment.create();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(mDataFragment, KEY_DATA_FRAGMENT)
                        .commit();

                // Default from-to
                DirectionsLocation from = getIntent().getParcelableExtra(ARG_FROM);
                DirectionsLocation to = getIntent().getParcelableExtra(ARG_TO);

                DirectionsActionCreator.setFromLocation(from);
                DirectionsActionCreator.setToLocation(to);

                int defaultModePreference = PREF_VAL_MODE_DRIVING; // Default to driving, but load last preference if issued

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Falls back to driving when no mode was ever saved.
                defaultModePreference = prefs.getInt(PREF_KEY_LAST_DIRECTIONS_MODE, defaultModePreference);
                DirectionsActionCreator.setMode(defaultModePreference);

            }

            // Create/recreate those damn fragments
            if (mOverviewFragment == null) mOverviewFragment = new DirectionsOverviewFragment();
            if (mSearchFragment == null) mSearchFragment = new DirectionsSearchFragment();
            if (mChooseLocationFragment == null) mChooseLocationFragment = new DirectionsChooseOnMapFragment();
            if (mPreviewFragment == null) mPreviewFragment = new DirectionsPreviewFragment();

            // The constructor runs onChange once, so endpoints already in the store can trigger
            // requests without waiting for another change.
            mRoutingRequestMaker = new RoutingRequestMaker(mDataFragment.mStore);
            mDataFragment.mStore.addOnChangeListener(mRoutingRequestMaker);

            mDataFragment.mStore.addOnChangeListener(mModeChangeListener);

            // The restored state is reused and its restored fragment is connected again. Otherwise
            // the screen starts on Overview.
            if (mState == null) {
                // The first screen appears without a fade.
                setState(State.Overview, false);
            } else {
                // After a restore, the fragment is already in the fragment manager. It is only
                // reconnected to the store and map, not added again. Overview is the default for
                // any state the switch does not list.
                DirectionsFragment restored = mOverviewFragment;
                switch (mState) {
                    case Search: restored = mSearchFragment; break;
                    case ChooseLocation: restored = mChooseLocationFragment; break;
                    case RoutePreview: restored = mPreviewFragment; break;
                }
                attachFragment(restored);
            }

        }

    /**
     * Saves the data fragment and only the fragment of the current state. mState is always set by
     * the end of onCreate, so the switch has a value.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getSupportFragmentManager().putFragment(outState, KEY_DATA_FRAGMENT, mDataFragment);

        switch (mState) {
            case Overview:
                getSupportFragmentManager().putFragment(outState, KEY_OVERVIEW_FRAGMENT, mOverviewFragment);
                break;
            case Search:
                getSupportFragmentManager().putFragment(outState, KEY_SEARCH_FRAGMENT, mSearchFragment);
                break;
            case ChooseLocation:
                getSupportFragmentManager().putFragment(outState, KEY_CHOOSE_LOCATION_FRAGMENT, mChooseLocationFragment);
                break;
            case RoutePreview:
                getSupportFragmentManager().putFragment(outState, KEY_PREVIEW_FRAGMENT, mPreviewFragment);
                break;
        }

        outState.putSerializable(KEY_STATE, mState);
    }

    /**
     * Unregisters both listeners so the retained store stops calling back into this destroyed
     * activity. The store may already be null if the DataFragment was destroyed first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataFragment != null && mDataFragment.mStore != null) {
            mDataFragment.mStore.removeOnChangeListener(mRoutingRequestMaker);
            mDataFragment.mStore.removeOnChangeListener(mModeChangeListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Records which endpoint the search result will fill, then opens Search.
     */
    @Override
    public void showAutocomplete(Directions.AutocompleteMode mode) {
        mPendingAutocompleteMode = mode;
        setState(State.Search, true);
    }

    /**
     * Writes the location into the endpoint recorded earlier, clears the pending mode, and returns
     * to Overview.
     */
    @Override
    public void onLocationChosen(DirectionsLocation location) {

        switch (mPendingAutocompleteMode) {
            case TO:
                DirectionsActionCreator.setToLocation(location);
                break;
            case FROM:
                DirectionsActionCreator.setFromLocation(location);
                break;
        }

        mPendingAutocompleteMode = null;
        setState(State.Overview, true);

    }

    /**
     * An explicit mode takes priority over the pending one. With neither set, FROM is used. The
     * analytics value is 1 for FROM and 2 for TO.
     */
    @Override
    public void chooseLocationOnMap(Directions.AutocompleteMode mode) {

        if (mode != null) {
            mPendingAutocompleteMode = mode;
        } else if (mPendingAutocompleteMode == null) {
            LogEx.w("Didn't select autocomplete mode when choosing a location on map! Defaulting to FROM");
            mPendingAutocompleteMode = Directions.AutocompleteMode.FROM;
        }

        AnalyticsManager.trackEvent(this, "navigation", "navigation-location-choose", mPendingAutocompleteMode == Directions.AutocompleteMode.FROM ? 1 : 2);

        setState(State.ChooseLocation, true);

    }

    @Override
    public void showOverview() {
        setState(State.Overview, true);
    }

    /**
     * Stores the instruction index before showing the preview, so the preview fragment reads the
     * new value from the store.
     */
    @Override
    public void showRoutePreview(int instruction) {
        DirectionsActionCreator.setInstruction(instruction);
        setState(State.RoutePreview, true);
    }

    /**
     * Returns the inverse of PermissionUtils.checkPermission, so true means that check reported
     * false.
     */
    @Override
    public boolean promptForLocationPermission() {

        String locationFine = Manifest.permission.ACCESS_FINE_LOCATION;
        return !PermissionUtils.checkPermission(this, locationFine, REQUEST_CODE_GPS_PERMISSION);

    }

    /**
     * Back moves up one level. Overview exits the activity, ChooseLocation goes back to Search,
     * and Search and RoutePreview go back to Overview.
     */
    @Override
    public void onBackPressed() {
        switch (mState) {
            case Overview:
                AnalyticsManager.trackEvent(this, "navigation", "navigation-exit");
                super.onBackPressed();
                break;
            case Search:
                setState(State.Overview, true);
                break;
            case ChooseLocation:
                AnalyticsManager.trackEvent(this, "navigation", "navigation-location-exit");
                setState(State.Search, true);
                break;
            case RoutePreview:
                setState(State.Overview, true);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Only the location request code is handled. An empty result array, as on a cancelled request,
     * or a first result that is not granted shows the denied dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_GPS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }

                // Permission was denied or request was cancelled
                PermissionUtils.showPermissionDeniedDialog(this, getString(R.string.dialog_location_permission), Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
        }

    }

    /**
     * Does nothing if the requested state is already current. Otherwise the old fragment is
     * removed before the new one is added, so only one fragment is connected to the store and map
     * at a time.
     */
    private void setState(State newState, boolean animate) {
        if (mState != newState) {
            ejectOldState(animate);
            applyState(newState, animate);
        }
    }

    /**
     * Disconnects the map delegate, map controls and store before the removal is committed, so the
     * fragment no longer reacts to map or store events while it fades out.
     */
    private void removeFragment(DirectionsFragment fragment, boolean animate) {
        mMapContainer.removeDelegate(fragment.getMapViewDelegate());
        fragment.setMapUIElements(null, null);
        fragment.setDirectionsStore(null);

        if (animate) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * The fragment is added under its key as tag, then given the store and map elements right
     * after the transaction is committed.
     */
    private void addFragment(DirectionsFragment fragment, String fragmentTag, boolean animate) {
        if (animate) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.fragment_container, fragment, fragmentTag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, fragmentTag).commit();
        }

        attachFragment(fragment);
    }

    /** Hands the fragment the store, the map's compass and find-me button, and a map delegate. */
    private void attachFragment(DirectionsFragment fragment) {
        fragment.setDirectionsStore(mDataFragment.mStore);
        fragment.setMapUIElements(mMapContainer.getCompass(), mMapContainer.getFindMeButton());
        // removeFragment removes this same delegate when the fragment leaves the screen.
        mMapContainer.addDelegate(fragment.getMapViewDelegate());
    }

    /**
     * On the first setState call mState is null, so there is nothing to remove. Leaving Search
     * also hides the soft keyboard.
     */
    private void ejectOldState(boolean animate) {
        if (mState != null) {
            switch (mState) {
                case Overview:
                    removeFragment(mOverviewFragment, animate);
                    break;
                case Search:
                    removeFragment(mSearchFragment, animate);
                    CommonUtils.hideSoftKeyboard(this);
                    break;
                case ChooseLocation:
                    removeFragment(mChooseLocationFragment, animate);
                    break;
                case RoutePreview:
                    removeFragment(mPreviewFragment, animate);
                    break;
            }
        }

    }

    /**
     * mState is updated before the fragment is added, so the state saved in onSaveInstanceState
     * matches the fragment on screen.
     */
    private void applyState(State newState, boolean animate) {

        mState = newState;

        switch (mState) {
            case Overview:
                addFragment(mOverviewFragment, KEY_OVERVIEW_FRAGMENT, animate);
                break;
            case Search:
                addFragment(mSearchFragment, KEY_SEARCH_FRAGMENT, animate);
                break;
            case ChooseLocation:
                addFragment(mChooseLocationFragment, KEY_CHOOSE_LOCATION_FRAGMENT, animate);
                break;
            case RoutePreview:
                // Recorded each time the preview is entered, not only once.
                AnalyticsManager.trackEvent(this, "navigation", "navigation-preview");
                addFragment(mPreviewFragment, KEY_PREVIEW_FRAGMENT, animate);
                break;
        }

    }

    /**
     * Retained across configuration changes, so its store and the values in it outlive each
     * activity instance.
     */
    public static class DataFragment extends Fragment {

        public DirectionsStore mStore = new DirectionsStore();

        public static DataFragment create() {
            return new DataFragment();
        }

        public DataFragment() {
            // The store is registered as soon as the fragment is constructed. onDestroy
            // unregisters it and clears the field, after which mStore is null.
            mStore.register();
            setRetainInstance(true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Because the fragment is retained, this event fires when the fragment is first
            // created, not on every rotation.
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mStore.unregister();
            mStore = null;
        }

    }

    /**
     * Watches the store's endpoints and requests routes in every mode once both are set and either
     * one has changed.
     */
    private static class RoutingRequestMaker implements Store.OnChangeListener {

        DirectionsStore mStore;
        private DirectionsLocation mPrevFrom = null;
        private DirectionsLocation mPrevTo = null;

        public RoutingRequestMaker(DirectionsStore store) {
            mStore = store;
            onChange();
        }

        @Override
        public void onChange() {

            // Compares references, so a new object from the store counts as a change even if it
            // holds the same place.
            boolean fromChanged = (mPrevFrom != mStore.getFrom());
            boolean toChanged = (mPrevTo != mStore.getTo());

            // The previous values are updated before the null check. For example, with from=A and
            // to=null, onChange records A and returns. When to becomes B, only toChanged is true,
            // both endpoints are set, and four requests go out. A later mode-only change then
            // sends nothing.
            if (fromChanged) mPrevFrom = mStore.getFrom();
            if (toChanged) mPrevTo = mStore.getTo();

            if (mPrevTo == null || mPrevFrom == null) return;

            if (fromChanged || toChanged) {
                // Request a route for every transport mode
                makeRequest(RoutingRequest.MODE_DRIVING);
                makeRequest(RoutingRequest.MODE_BICYCLING);
                makeRequest(RoutingRequest.MODE_TRANSIT);
                makeRequest(RoutingRequest.MODE_WALKING);
            }
        }

        /**
         * Reads both endpoints from the store when the request is built. onChange has already
         * checked that neither is null.
         */
        private void makeRequest(int mode) {
            RoutingRequest req = new RoutingRequest();
            req.mode = mode;
            req.start = mStore.getFrom().location;
            req.end = mStore.getTo().location;
            // Imperial locales request miles, any other locale kilometers.
            req.units = (MeasurementLocale.getDefault() == MeasurementLocale.UnitLocale.Imperial)
                    ? RoutingRequest.UNITS_MILES : RoutingRequest.UNITS_KILOMETERS;
            DirectionsActionCreator.makeRoutingRequest(req);
        }

    }

}
