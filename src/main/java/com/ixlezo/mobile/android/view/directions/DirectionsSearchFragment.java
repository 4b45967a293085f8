/*
 * Search screen for choosing a directions location. Under three characters of text it shows the
 * presearch view (history, current location, pick on map); from three characters on, it shows
 * autocomplete and requests results around the map centre. Autocomplete store changes flow through
 * onBindData, which filters the results into the autocomplete view, and the history store feeds
 * the presearch view. Both stores are registered once the views are bound and unregistered when
 * they are torn down. Their change listeners are attached only between onResume and onPause. A
 * pick from either list ends in the navigator's onLocationChosen.
 */
package com.ixlezo.mobile.android.view.directions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.SearchActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.flux.store.SearchAutocompleteStore;
import com.ixlezo.mobile.android.flux.store.SearchHistoryStore;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class DirectionsSearchFragment extends DirectionsFragment {
    /**
     * Shared by onSearchTextChanged and doAutocomplete: "ca" (2) keeps presearch, while "caf" (3)
     * switches to autocomplete and sends a request.
     */
    private static final int MIN_AUTOCOMPLETE_LENGTH = 3;

    @Bind(R.id.search_back_button)
    View mBackButton;
    @Bind(R.id.search_clear_button)
    View mClearButton;
    @Bind(R.id.main_search_edittext)
    EditText mSearchBarField;
    @Bind(R.id.pre_search)
    DirectionsPresearchView mPresearchView;
    @Bind(R.id.autocomplete)
    DirectionsAutocompleteView mAutocompleteView;

    private SearchAutocompleteStore mAutocompleteStore = new SearchAutocompleteStore();
    /**
     * History is limited to the same two types that the selection listeners turn into locations.
     */
    SearchHistoryStore mSearchHistoryStore = new SearchHistoryStore(
            Arrays.asList(IxlezoObject.ObjectType.PLACE, IxlezoObject.ObjectType.GEOCODED_ADDRESS));

    private DirectionsPresearchView.Listener mPresearchListener = new DirectionsPresearchView.Listener() {
        @Override
        public void onItemSelected(SearchResult result) {
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-presearch-recent");
            // Any other type leaves the switch without navigating, after the analytics event has
            // already been tracked.
            switch (result.getType()) {
                case PLACE:
                    getNavigator().onLocationChosen(
                            new DirectionsLocation(result.getName(), ((SearchResultPlace) result).getLocation()));
                    break;
                case GEOCODED_ADDRESS:
                    getNavigator().onLocationChosen(
                            new DirectionsLocation(result.getName(), ((SearchResultLocation) result).getLocation()));
                    break;
            }
        }

        @Override
        public void userLocationSelected() {
            // If either call returns true, the selection stops here. Because of the ||, location
            // services are checked only when the permission call returns false.
            if (getNavigator().promptForLocationPermission() || MapUtils.promptLocationServices(getContext())) {
                return;
            }
            DirectionsLocation location = DirectionsLocation.currentUserLocation(getContext());
            // A null location means no fix is available. The user gets an explanatory dialog, and
            // navigation does not happen.
            if (location != null) {
                AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-presearch-gps");
                getNavigator().onLocationChosen(location);
            } else {
                new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.location_services_dialog_title))
                    .setMessage(getResources().getString(R.string.location_services_location_not_found_message))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        }

        @Override
        public void findOnMapSelected() {
            getNavigator().chooseLocationOnMap(null);
        }
    };

    private DirectionsAutocompleteView.Listener mPlaceClickListener = new DirectionsAutocompleteView.Listener() {
        @Override
        public void onItemSelected(SearchResult result) {
            // The pick is recorded through the history action creator before navigating.
            SearchHistoryActionCreator.addItem(getContext(), result);
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-autocomplete");

            // onBindData lets through only these two types, and each of them chooses a location.
            switch (result.getType()) {
                case PLACE:
                    getNavigator().onLocationChosen(
                            new DirectionsLocation(result.getName(), ((SearchResultPlace) result).getLocation()));
                    break;
                case GEOCODED_ADDRESS:
                    getNavigator().onLocationChosen(
                            new DirectionsLocation(result.getName(), ((SearchResultLocation) result).getLocation()));
                    break;
            }
        }
    };

    /**
     * doAutocomplete does nothing while the map view is null, so running it once the map is ready
     * sends the request for any text typed earlier.
     */
    private SimpleMapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate(this) {
        @Override
        public void onMapReady() {
            doAutocomplete();
        }
    };

    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            // onBindData reads the autocomplete store directly; the directions store passed in is
            // not used by it.
            onBindData(getDirectionsStore());
        }
    };

    private Store.OnChangeListener mHistoryStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            mPresearchView.setData(mSearchHistoryStore.get());
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_directions_search, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen first, because the registering and setListener calls below use the
        // bound fields.
        ButterKnife.bind(this, view);
        mAutocompleteStore.register();
        mSearchHistoryStore.register();
        mPresearchView.setListener(mPresearchListener);
        mAutocompleteView.setListener(mPlaceClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached before fetchHistory so that the fetched history reaches the
        // presearch view. Changes that happen while paused are not delivered.
        mAutocompleteStore.addOnChangeListener(mStoreListener);
        mSearchHistoryStore.addOnChangeListener(mHistoryStoreListener);
        SearchHistoryActionCreator.fetchHistory(getContext());
        // Focus and the soft keyboard are restored on every resume, not only on first display.
        mSearchBarField.requestFocus();
        CommonUtils.showSoftKeyboard(getActivity(), mSearchBarField);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAutocompleteStore.removeOnChangeListener(mStoreListener);
        mSearchHistoryStore.removeOnChangeListener(mHistoryStoreListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stores are unregistered and listeners cleared before ButterKnife.unbind, because
        // unbind sets the view fields to null.
        mAutocompleteStore.unregister();
        mSearchHistoryStore.unregister();
        mPresearchView.setListener(null);
        mAutocompleteView.setListener(null);
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.search_back_button)
    public void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.search_clear_button)
    public void onClearClicked(View view) {
        mSearchBarField.setText("");
        // The direct call applies the empty state (clear button gone, presearch shown) right away.
        onSearchTextChanged("");
    }

    @OnTextChanged(R.id.main_search_edittext)
    public void onSearchTextChanged(CharSequence text) {
        // The clear button appears for any non-empty text, including one or two characters that do
        // not yet trigger autocomplete.
        if (StringUtils.isEmpty(text)) {
            mClearButton.setVisibility(View.GONE);
        } else {
            mClearButton.setVisibility(View.VISIBLE);
        }

        // This checks the untrimmed length, so "ab " (3) shows autocomplete, while doAutocomplete
        // sends the trimmed query "ab".
        if (text == null || text.length() < MIN_AUTOCOMPLETE_LENGTH) {
            showPresearch();
        } else {
            showAutocomplete();
            doAutocomplete();
        }
    }

    @Override
    public MapViewOwnerDelegate getMapViewDelegate() {
        return mMapDelegate;
    }

    @SuppressWarnings("unchecked")
    final void doAutocomplete() {
        if (mMapDelegate.getMapView() != null
                && mSearchBarField != null
                && mSearchBarField.getText().length() >= MIN_AUTOCOMPLETE_LENGTH) {
            SearchResultsRequest.Params params = new SearchResultsRequest.Params();
            params.query = mSearchBarField.getText().toString().trim();
            // Results are centred on the current map centre.
            params.center = mMapDelegate.getMapView().getCenter();
            params.type = SearchResult.SearchType.AUTOCOMPLETE;
            // bitmask of result types to request
            params.types = SearchResultsRequest.Params.SHOW_BUSINESSES | SearchResultsRequest.Params.SHOW_ADDRESSES;
            // Caps of 10 businesses and 3 addresses per response.
            params.maxBusinesses = 10;
            params.maxAddresses = 3;
            params.userId = "";
            // The store id ties the response to this fragment's own autocomplete store, whose
            // change then reaches onBindData.
            SearchActionCreator.requestAutocomplete(getContext(), mAutocompleteStore.storeId(), params);
        }
    }

    @Override
    protected void onBindData(DirectionsStore data) {
        List<SearchResult> filteredResults;
        // Only PLACE and GEOCODED_ADDRESS pass. The listed regional types, and any type not named
        // here, reach a false return.
        filteredResults = CollectionUtils.filter(mAutocompleteStore.get(), new CollectionUtils.Filter<SearchResult>() {
            @Override
            public boolean filter(SearchResult in) {
                switch (in.getType()) {
                    case CITY:
                    case COUNTRY:
                    case NEIGHBORHOOD:
                    case REGION:
                    case STATE:
                        return false;
                    case PLACE:
                    case GEOCODED_ADDRESS:
                        return true;
                }
                return false;
            }
        });

        // The autocomplete listener relies on this filter: every item it can receive is one of the
        // two types it handles.
        mAutocompleteView.setData(filteredResults);
    }

    /**
     * Exactly one of the two lists is visible at a time; showPresearch is the mirror image.
     */
    private void showAutocomplete() {
        mPresearchView.setVisibility(View.GONE);
        mAutocompleteView.setVisibility(View.VISIBLE);
    }

    private void showPresearch() {
        mPresearchView.setVisibility(View.VISIBLE);
        mAutocompleteView.setVisibility(View.GONE);
    }
}
