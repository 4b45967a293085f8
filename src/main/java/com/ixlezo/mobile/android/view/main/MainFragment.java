package com.ixlezo.mobile.android.view.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.ixlezo.citymapsengine.BusinessFilter;
import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.ConnectivityBroadcastReceiver;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.MapViewAnimationListener;
import com.ixlezo.citymapsengine.Size;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.offline.OfflineSearchManager;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.SearchDidYouMeanDialog;
import com.ixlezo.mobile.android.dialog.SortMethodPickerDialog;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SearchTileFilterSystem;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.personalization.BasicPersonalizationListener;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.map.personalization.PersonalizationTooltipSystem;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.model.SearchSuggestion;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.notifications.DeepLink;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.DropPinActivity;
import com.ixlezo.mobile.android.view.SearchBarFragment;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewSystem;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;
import com.ixlezo.mobile.android.view.cityguide.CityGuideCTAFragment;
import com.ixlezo.mobile.android.view.contentcreation.ChooseCollectionActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;
import com.ixlezo.mobile.android.view.quickfilter.QuickFilterActivity;
import com.ixlezo.mobile.android.view.quickfilter.QuickFilterItem;
import com.ixlezo.mobile.android.view.search.SearchDataFragment;
import com.ixlezo.mobile.android.view.search.SearchFragment;
import com.ixlezo.mobile.android.view.search.SearchRefinementFragment;
import com.ixlezo.mobile.android.widget.LocationToast;
import com.ixlezo.mobile.android.widget.whatsnew.WhatsNewPresenter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Ixlezo main map fragment.
 * Contains the map together with search and personalization.
 * <p/>
 * To create an instance of this Fragment, use the factory method {@link MainFragment#newInstance} to create an instance.
 */
public class MainFragment extends ToolbarFragment implements SearchFragment.Listener, SearchRefinementFragment.OnOptionsChangedListener,
        SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Records how the current result list was produced. QUERY means a direct search response
     * already filled the list and the map's business filter. TILED means the map shows a tile
     * filter and the list is fetched later by reloadTiledResults. The value is kept in
     * mActiveQueryType and saved across recreation.
     */
    private static final int SEARCH_RESULT_TYPE_QUERY = 0;
    private static final int SEARCH_RESULT_TYPE_TILED = 1;

    /**
     * Fixed zoom levels used when centring on a picked result. Larger numbers are closer in, so a
     * place is shown nearer than a neighbourhood, which is nearer than a city, a state or region,
     * and a country, in that order.
     */
    private static final float SEARCH_NEIGHBORHOOD_ZOOM_LEVEL = 15.0f;
    private static final float SEARCH_CITY_ZOOM_LEVEL = 12.0f;
    private static final float SEARCH_STATE_ZOOM_LEVEL = 7.0f;
    private static final float SEARCH_COUNTRY_ZOOM_LEVEL = 4.0f;
    private static final float SEARCH_PLACE_ZOOM_LEVEL = 17.0f;
    /**
     * Maps each location result type to its fixed zoom and is filled once in the static block.
     * onSearchResultSelected looks up every location type it handles here, so any new type routed
     * to that branch needs an entry, or get returns null.
     */
    private static final Map<IxlezoObject.ObjectType, Float> SEARCH_ZOOM_LEVELS;

    /**
     * Bundle keys for the saved fragment references and flags. The search and refinement keys also
     * serve as tags when those overlays are added. Each key must stay the same in
     * onSaveInstanceState and onViewCreated, or the restore finds nothing.
     */
    private static final String STATE_KEY_SEARCH_FRAGMENT = "searchFragment";
    private static final String STATE_KEY_SEARCH_REFINEMENT_FRAGMENT = "searchRefinementFragment";
    private static final String STATE_KEY_SEARCH_BAR_FRAGMENT = "searchBarFragment";
    private static final String STATE_KEY_SEARCH_DATA_FRAGMENT = "searchDataFragment";
    private static final String STATE_KEY_CITY_GUIDE_CTA_FRAGMENT = "cityGuideCTAFragment";
    private static final String STATE_KEY_QUICKFILTER_FRAGMENT = "quickfilterFragment";
    private static final String STATE_KEY_SEARCH_HIDDEN = "searchHidden";
    private static final String STATE_KEY_BUSINESS_FILTER = "businessFilter";
    private static final String STATE_KEY_PREVIOUS_SEARCH = "previousSearch";
    private static final String STATE_KEY_SEARCH_RESULT_TYPE = "searchResultType";

    /**
     * Keys for the sliding panel's height and last slide offset, so a recreated screen shows the
     * results panel at the size it had before.
     */
    private static final String STATE_KEY_PANEL_HEIGHT = "panelHeight";
    private static final String STATE_KEY_PANEL_OFFSET = "panelOffset";

    /**
     * Tags for dialogs shown in the child fragment manager. The did-you-mean tag lets
     * onViewCreated find a dialog the system recreated and wire its suggestion taps back to this
     * fragment.
     */
    private static final String TAG_SEARCH_DYM = "tag_searchDidYouMean";
    private static final String TAG_SORT = "tag_sortMethod";

    /**
     * Distinct request codes for startActivityForResult, told apart in onActivityResult: one for
     * the drop pin screen and one for a quick filter screen.
     */
    private static final int REQUEST_CODE_DROP_PIN = 12;
    private static final int REQUEST_CODE_FILTER = 13;

    /**
     * Map view container.
     */
    protected MapViewContainer mMapViewController;

    /**
     * Views bound by ButterKnife in onViewCreated, null before that. The FAB container and the
     * download button are null-checked wherever they are used, because some layouts do not contain
     * them.
     */
    @Bind(R.id.caret)
    ImageView mCaretView;
    @Bind(R.id.padding)
    View mPadding;
    @Bind(R.id.sliding_panel)
    SlidingUpPanelLayout mSlideUpPanel;
    @Bind(R.id.results_list)
    RecyclerView mSearchResultsList;
    @Bind(R.id.place_count)
    TextView mSearchResultsCount;
    @Bind(R.id.loader)
    ProgressBar mSearchResultsLoader;
    @Bind(R.id.search_results_not_found)
    View mSearchResultsNotFound;
    @Bind(R.id.search_single_result)
    PlaceCardView mSearchSingleResult;
    @Bind(R.id.search_list_container)
    View mSearchListContainer;
    @Bind(R.id.redo_search_button)
    Button mRedoSearchButton;
    @Bind(R.id.sort_button)
    ImageView mSortButton;
    @Bind(R.id.fab_container)
    View mFabContainer;
    @Bind(R.id.download_region_button)
    View mDownloadRegionButton;

    /**
     * Slide offset of the results panel as last reported by onPanelSlide. It is saved with the
     * instance state and read back on restore.
     */
    private float mPanelOffset;

    // ==========================================================================================================
    // SEARCH

    /**
     * Search fragment.
     */
    protected SearchFragment mSearchFragment;

    /**
     * Search refinement fragment.
     */
    protected SearchRefinementFragment mSearchRefinementFragment;

    /**
     * Search box fragment.
     */
    protected SearchBarFragment mSearchBarFragment;
    /**
     * Headless child fragment that runs plain searches and holds the last SearchResponse. It is
     * retained, so after rotation the list can be filled again from its response without a new
     * request.
     */
    private SearchDataFragment mDataFragment;

    /**
     * Optional child fragments. Each one is created only when the layout has a container for it,
     * so both may stay null for the fragment's whole life.
     */
    protected CityGuideCTAFragment mCityGuideCTAFragment;
    protected QuickFilterBubblesFragment mQuickfilterFragment;

    /**
     * Map delegate that applies and clears the tile-based search filter. Created in onViewCreated
     * and registered with the map container there.
     */
    private SearchTileFilterSystem mSearchTileSystem;
    /**
     * Map position at the last tiled list refresh or redo-button reveal. It is set to null when a
     * new tiled search starts, so the next expand or anchor of the panel always reloads the list.
     */
    private MapPosition mLastListRefreshPosition;
    /**
     * Query, type and label of the search now shown. Redo, refinement, state saving and analytics
     * read it; it is null when no search is active.
     */
    protected SearchState mPreviousSearch;

    /**
     * Holds SEARCH_RESULT_TYPE_QUERY or SEARCH_RESULT_TYPE_TILED and decides whether panel opens
     * and map moves trigger reloads.
     */
    int mActiveQueryType;
    /**
     * Volley request of the latest online tiled reload, kept so onPause can cancel it.
     */
    SearchResultsRequest mActiveSearchRequest;
    /**
     * Host activity, set in onAttach after the interface check and set to null in onDetach.
     */
    OnFragmentInteractionListener mListener;
    private BusinessQuickviewSystem mBusinessQuickviewSystem;
    /**
     * Bulk-add listener that setOnBulkAddListener passes on to the quick view system, the list
     * adapter and the single-result card.
     */
    OnBulkAddBusinessListener mOnBulkAddListener = null;

    /**
     * A field rather than a view member, so the adapter and its chosen sort method live as long as
     * the fragment instance, across view recreation.
     */
    private final SearchResultsListAdapter mResultsListAdapter = new SearchResultsListAdapter(mOnBulkAddListener);

    /**
     * Current refinement options. onOptionsChanged replaces this with a copy of the new options,
     * and exitSearch clears it.
     */
    private SearchFilterOptions mSearchOptions = new SearchFilterOptions();

    /**
     * When true, the next onOptionsChanged reloads the search even if the new options equal the
     * current ones. onOptionsChanged resets it to false.
     */
    boolean mForceReloadOptions;

    /**
     * Did-you-mean dialog now shown. It is kept so a suggestion tap can dismiss it and drop the
     * reference.
     */
    private SearchDidYouMeanDialog mDidYouMeanDialog;
    /**
     * Location deep link that arrived before the map view existed. onMapOwned replays it once the
     * map is ready.
     */
    private DeepLink mLocationDeepLink;

    /**
     * Created only when the layout has the download button. setHeaderState turns it on and off
     * with the header, and the city guide listener passes it the region to offer.
     */
    RegionDownloadPresenter mRegionDownloadPresenter = null;

    static {
        SEARCH_ZOOM_LEVELS = new HashMap<>();
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.NEIGHBORHOOD, SEARCH_NEIGHBORHOOD_ZOOM_LEVEL);
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.PLACE, SEARCH_PLACE_ZOOM_LEVEL);
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.STATE, SEARCH_STATE_ZOOM_LEVEL);
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.REGION, SEARCH_STATE_ZOOM_LEVEL);
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.COUNTRY, SEARCH_COUNTRY_ZOOM_LEVEL);
        SEARCH_ZOOM_LEVELS.put(IxlezoObject.ObjectType.CITY, SEARCH_CITY_ZOOM_LEVEL);
    }

    /**
     * Factory for hosts. The fragment takes no arguments, so this only calls the constructor.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment from
     * saved state.
     */
    public MainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnFragmentInteractionListener, since the menu button calls it. A
        // host that does not fails here with a ClassCastException that names it.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the framework attaches the root. All
        // bindings and setup wait for onViewCreated.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @Bind fields. Everything below reads those views, so binding must come first.
        ButterKnife.bind(this, view);

        // The tile system is created before the delegates are registered, because it is added to
        // the map container a few steps below.
        mSearchTileSystem = new SearchTileFilterSystem();

        view.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

        // Initialize map container
        mMapViewController = (MapViewContainer) view.findViewById(R.id.mapcontainer);
        // Delegates receive map lifecycle, touch and movement events from the container.
        // mMapViewOwner routes taps, business touches and movement ends to this fragment.
        mMapViewController.addDelegate(mMapViewOwner);

        // Personalization
        mMapViewController.setPersonalizationListener(new BasicPersonalizationListener(getActivity().getApplicationContext()));
        mMapViewController.addDelegate(new PersonalizationTooltipSystem());

        // The quick view system shows its UI through the child fragment manager. onDestroy removes
        // it from the map container again.
        mBusinessQuickviewSystem = new BusinessQuickviewSystem(getActivity(), getChildFragmentManager());

        // Carries over a bulk-add listener that was set before the view was recreated.
        if (mOnBulkAddListener != null) {
            mBusinessQuickviewSystem.setOnBulkAddBusinessListener(mOnBulkAddListener);
        }
        mMapViewController.addDelegate(mBusinessQuickviewSystem);

        mMapViewController.addDelegate(mSearchTileSystem);

        // "Find me" moves the camera to the reported location at place zoom with no rotation or
        // tilt. A null location, or no map yet, leaves the camera as it is.
        mMapViewController.setOnFindMeClickListener(new MapViewContainer.OnFindMeClickListener() {
            @Override
            public void onFindMeClick(LonLat location) {
                if (location != null && getMapView() != null) {
                    getMapView().setMapPosition(new MapPosition(location, SEARCH_PLACE_ZOOM_LEVEL, 0.0, 0.0));
                }
            }
        });

        mSlideUpPanel.addPanelSlideListener(this);

        // Redo Search button
        mRedoSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redo runs reloadTiledResults, which searches again around the current map centre
                // using the query in mPreviousSearch.
                reloadTiledResults();
            }
        });

        // Sort button: picks how the result list is ordered, starting from its current order
        mSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SortMethodPickerDialog dialog = new SortMethodPickerDialog();
                SearchFilterOptions.SortMethod sortMethod = mResultsListAdapter.getSortMethod();
                // Preselects the radio button that matches the adapter's current order:
                // alphabetical, distance, or best match for BEST and any other value.
                dialog.setSelectedSortResId(sortMethod == SearchFilterOptions.SortMethod.ALPHABETICAL ? R.id.button_sort_alpha
                        : sortMethod == SearchFilterOptions.SortMethod.DISTANCE ? R.id.button_sort_distance : R.id.button_sort_best);
                dialog.setOnSortMethodChangedListener(new SortMethodPickerDialog.OnSortMethodChangedListener() {
                    @Override
                    public void onSortMethodChanged(SearchFilterOptions.SortMethod sortMethod) {
                        // Only re-sorts the results already in the adapter; no new search is run.
                        mResultsListAdapter.setSortMethod(sortMethod);
                    }
                });
                dialog.show(getChildFragmentManager(), TAG_SORT);
            }
        });

        // Result list
        mSearchResultsList.setAdapter(mResultsListAdapter);
        mSearchResultsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Layouts without the download button leave the presenter null, and every later use checks
        // for that.
        if (mDownloadRegionButton != null) {
            mRegionDownloadPresenter = new RegionDownloadPresenter();
            mRegionDownloadPresenter.onCreate(mDownloadRegionButton);
        }

        mPanelOffset = 0.0f;

        // On a fresh start the search overlay is hidden right after it is added. On restore the
        // saved flag decides.
        boolean searchHidden = true;

        // Restore state
        if (savedInstanceState != null) {
            // Had state - restore state
            mSearchFragment = (SearchFragment) getFragmentManager().getFragment(savedInstanceState, STATE_KEY_SEARCH_FRAGMENT);
            // Overlays are looked up in the activity's fragment manager and the helpers in the
            // child manager, the same managers onSaveInstanceState used to store them.
            mSearchRefinementFragment = (SearchRefinementFragment) getFragmentManager().getFragment(savedInstanceState, STATE_KEY_SEARCH_REFINEMENT_FRAGMENT);
            mDataFragment = (SearchDataFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_KEY_SEARCH_DATA_FRAGMENT);
            mSearchBarFragment = (SearchBarFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_KEY_SEARCH_BAR_FRAGMENT);
            mQuickfilterFragment = (QuickFilterBubblesFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_KEY_QUICKFILTER_FRAGMENT);
            mCityGuideCTAFragment = (CityGuideCTAFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_KEY_CITY_GUIDE_CTA_FRAGMENT);
            // A dialog recreated by the system is found by its tag, and its click listener is set
            // again so suggestion taps reach this fragment.
            mDidYouMeanDialog = (SearchDidYouMeanDialog) getChildFragmentManager().findFragmentByTag(TAG_SEARCH_DYM);

            if (mDidYouMeanDialog != null) {
                mDidYouMeanDialog.setOnItemClickListener(mOnSearchSuggestionClick);
            }

            searchHidden = savedInstanceState.getBoolean(STATE_KEY_SEARCH_HIDDEN);

            // Panel height and offset are restored before the list data, so a list that was shown
            // keeps its size.
            mSlideUpPanel.setPanelHeight(savedInstanceState.getInt(STATE_KEY_PANEL_HEIGHT));
            mPanelOffset = savedInstanceState.getFloat(STATE_KEY_PANEL_OFFSET);

            // The search keys were written only when the search bar was active at save time, so
            // they are read only in that case.
            if (mSearchBarFragment.isActive()) {
                // Restore previous search
                mPreviousSearch = savedInstanceState.getParcelable(STATE_KEY_PREVIOUS_SEARCH);
                mActiveQueryType = savedInstanceState.getInt(STATE_KEY_SEARCH_RESULT_TYPE);

                // Set any restored data
                if (mDataFragment.getSearchResponse() != null) {
                    // The retained data fragment still holds the last plain search response, which
                    // refills the list without filtering to the map extents.
                    setResultListData(mDataFragment.getSearchResponse());
                }

                // Update result type
                setResultsListCount(mActiveQueryType, mResultsListAdapter.getItemCount());

                // Tiled results
                if (mActiveQueryType == SEARCH_RESULT_TYPE_TILED && mPreviousSearch != null) {
                    // A tiled search is applied to the map again from the saved query. The null
                    // location leaves the camera where the restore put it.
                    applySearchTileFilter(mPreviousSearch.query, mPreviousSearch.label, mPreviousSearch.type, null);
                } else if (mActiveQueryType == SEARCH_RESULT_TYPE_QUERY) {
                    // A plain query gets its map pins back from the saved BusinessFilter. When
                    // none was saved, getParcelable returns null and the map filter is cleared.
                    BusinessFilter businessFilter = savedInstanceState.getParcelable(STATE_KEY_BUSINESS_FILTER);
                    mMapViewController.setBusinessFilter(businessFilter);
                }
            } else {
                // Search bar not active - back to the main menu header
                setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);
            }
        }

        // Any fragment not restored is created now. The two overlays cover the whole activity
        // content; the helpers go into this fragment's containers.
        if (mSearchFragment == null) {
            mSearchFragment = getSearchFragment();
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mSearchFragment, STATE_KEY_SEARCH_FRAGMENT)
                    .commit();
        }

        if (mSearchRefinementFragment == null) {
            mSearchRefinementFragment = (SearchRefinementFragment) Fragment.instantiate(getActivity(), SearchRefinementFragment.class.getName(), new Bundle());

            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mSearchRefinementFragment, STATE_KEY_SEARCH_REFINEMENT_FRAGMENT)
                    .commit();
        }

        if (mSearchBarFragment == null) {
            mSearchBarFragment = (SearchBarFragment) Fragment.instantiate(getActivity(), SearchBarFragment.class.getName());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.search_bar_layout, mSearchBarFragment, STATE_KEY_SEARCH_BAR_FRAGMENT)
                    .commit();
        }

        if (mDataFragment == null) {
            mDataFragment = new SearchDataFragment();
            // Retained, so it and the response it holds outlive the fragment view across rotation.
            mDataFragment.setRetainInstance(true);
            // Added without a container view, so it has no UI of its own.
            getChildFragmentManager().beginTransaction()
                    .add(mDataFragment, STATE_KEY_SEARCH_DATA_FRAGMENT)
                    .commit();
        }

        if (mQuickfilterFragment == null) {
            // The quick filter bubbles and the city guide banner are created only when the layout
            // has a container for them.
            if (view.findViewById(R.id.quickfilter_container) != null) {
                mQuickfilterFragment = new QuickFilterBubblesFragment();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.quickfilter_container, mQuickfilterFragment, STATE_KEY_QUICKFILTER_FRAGMENT)
                        .commit();
            }
        }

        if (mCityGuideCTAFragment == null) {
            if (view.findViewById(R.id.city_guide_container) != null) {
                mCityGuideCTAFragment = (CityGuideCTAFragment) Fragment.instantiate(getActivity(), CityGuideCTAFragment.class.getName());
                getChildFragmentManager().beginTransaction()
                        .add(R.id.city_guide_container, mCityGuideCTAFragment, STATE_KEY_CITY_GUIDE_CTA_FRAGMENT)
                        .commit();
            }
        }

        // With no search to show, the panel starts at height zero and the floating buttons return
        // to their resting place.
        if (mPreviousSearch == null) {
            hideSearchResultsList();
        }

        // The hide is committed after the add above, so the search overlay starts hidden.
        if (searchHidden) {
            getFragmentManager().beginTransaction()
                    .hide(mSearchFragment)
                    .commit();
        }

        // Set listeners
        hideFilter();
        mSearchFragment.setListener(this);
        mSearchRefinementFragment.setOnOptionsChangedListener(this);

        // Tells the panel which view scrolls, so drags on the list scroll it instead of moving the
        // panel.
        mSlideUpPanel.setTouchEnabled(true);
        mSlideUpPanel.setScrollableView(mSearchResultsList);
    }

    @Override
    public void onResume() {
        super.onResume();
        WhatsNewPresenter.showWhatsNewIfNeeded(getContext(), getChildFragmentManager());

        // The map container follows the fragment's resume and pause.
        mMapViewController.onResume();

        // The city guide is attached to the map on each resume because onPause detaches it.
        if (mCityGuideCTAFragment != null) {
            mCityGuideCTAFragment.setMapViewContainer(mMapViewController);
            mCityGuideCTAFragment.setOnRegionChangedListener(mCityGuideCTaListener);
        }

        // Set listeners
        mSearchFragment.setListener(this);
        // The search bar listener is set only between onResume and onPause, so bar events while
        // paused do not reach this fragment.
        mSearchBarFragment.setListener(mSearchBarListener);

        if (mQuickfilterFragment != null) {
            mQuickfilterFragment.setListener(mQuickfilterListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mMapViewController.onPause();

        // Cancels a running online tiled reload so its response or error callback does not run
        // against a paused screen.
        if (mActiveSearchRequest != null) {
            mActiveSearchRequest.cancel();
        }

        if (mCityGuideCTAFragment != null) {
            mCityGuideCTAFragment.setMapViewContainer(null);
        }

        // Remove listeners
        mSearchBarFragment.setListener(null);

        // Stores the current camera in MapState, so MapState.getCurrentState reflects it for later
        // reads, such as the result list's extents fallback.
        if (getMapView() != null) {
            MapState.updateCurrentState(getMapView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores fragment references with the same managers they were added to, under the keys
        // onViewCreated reads.
        getFragmentManager().putFragment(outState, STATE_KEY_SEARCH_FRAGMENT, mSearchFragment);
        getFragmentManager().putFragment(outState, STATE_KEY_SEARCH_REFINEMENT_FRAGMENT, mSearchRefinementFragment);
        getChildFragmentManager().putFragment(outState, STATE_KEY_SEARCH_BAR_FRAGMENT, mSearchBarFragment);
        getChildFragmentManager().putFragment(outState, STATE_KEY_SEARCH_DATA_FRAGMENT, mDataFragment);
        if (mQuickfilterFragment != null) {
            getChildFragmentManager().putFragment(outState, STATE_KEY_QUICKFILTER_FRAGMENT, mQuickfilterFragment);
        }
        if (mCityGuideCTAFragment != null) {
            getChildFragmentManager().putFragment(outState, STATE_KEY_CITY_GUIDE_CTA_FRAGMENT, mCityGuideCTAFragment);
        }
        // The overlay flag and panel geometry are always saved; the search keys below only while
        // the search bar is active.
        outState.putBoolean(STATE_KEY_SEARCH_HIDDEN, mSearchFragment.isHidden());
        outState.putInt(STATE_KEY_PANEL_HEIGHT, mSlideUpPanel.getPanelHeight());
        outState.putFloat(STATE_KEY_PANEL_OFFSET, mPanelOffset);

        if (mSearchBarFragment.isActive()) {
            // Only query-type pins are saved. A tiled filter is rebuilt from mPreviousSearch on
            // restore instead.
            if (mActiveQueryType == SEARCH_RESULT_TYPE_QUERY && mMapViewController.getBusinessFilter() != null) {
                outState.putParcelable(STATE_KEY_BUSINESS_FILTER, mMapViewController.getBusinessFilter());
            }
            outState.putParcelable(STATE_KEY_PREVIOUS_SEARCH, mPreviousSearch);
            outState.putInt(STATE_KEY_SEARCH_RESULT_TYPE, mActiveQueryType);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The map container is destroyed on detach, after the view and its lifecycle callbacks are
        // done.
        mMapViewController.onDestroy();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the quick view delegate added in onViewCreated so the container no longer calls
        // it.
        mMapViewController.removeDelegate(mBusinessQuickviewSystem);

        if (mRegionDownloadPresenter != null) {
            mRegionDownloadPresenter.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewController.onLowMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_DROP_PIN:
                if (resultCode == Activity.RESULT_OK) {
                    // The drop pin screen returns the new place under the "place" extra, and its
                    // detail screen is opened.
                    if (data.hasExtra("place")) {
                        Place place = data.getParcelableExtra("place");
                        if (place != null) {
                            Intent intent = PlaceDetailActivity.createIntent(getActivity(), place);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case REQUEST_CODE_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    // A quick filter screen can ask, through its result, for the search overlay to
                    // open on return.
                    if (QuickFilterActivity.doesResultWantSearch(data)) {
                        showSearch();
                    }
                }
                // Clear the current map state
                if (mMapViewController != null) {
                    mMapViewController.setMapState(null);
                }
            // The filter case has no break, so control continues into default and
            // super.onActivityResult also runs for the filter request code.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts the drop pin activity.
     *
     * @param center center point for drop pin
     */
    final void dropPin(LonLat center) {
        // Dropping a pin needs a connection; while offline nothing happens.
        if (!NetworkConnectivity.getInstance().isOffline(getContext())) {
            // The drop pin screen starts only when presentIfNeeded returns false.
            if (!UpsellDialog.presentIfNeeded(getContext())) {
                Intent intent = DropPinActivity.createIntent(getActivity(), center);
                startActivityForResult(intent, REQUEST_CODE_DROP_PIN);
            }
        }
    }

    // ==========================================================================================================
    // Location tracking

    public void onLocationDeepLink(DeepLink deepLink) {
        // When the map is not ready the link is stored and replayed later. A link without a map
        // position changes nothing.
        MapView mapView = getMapView();
        if (mapView != null) {
            // Cleared so onMapOwned does not replay a link handled here.
            mLocationDeepLink = null;
            if (deepLink.mapPosition != null) {
                getMapView().setMapPosition(deepLink.mapPosition);
            }
        } else {
            mLocationDeepLink = deepLink;
        }
    }

    // ==========================================================================================================
    // Map view

    /**
     * Handles business touch events, opening the collection chooser for the touched business.
     *
     * @param event Business Touch event
     */
    protected void onBusinessTouchEvent(BusinessTouchEvent event) {
        // Only long presses open the collection chooser, and only while online.
        if (event.getType() == BusinessTouchEvent.LONG_PRESS && !(NetworkConnectivity.getInstance().isOffline(getContext()))) {
            Place place = new Place(event.getBusiness());

            Intent intent = ChooseCollectionActivity.getIntent(getActivity(), place);
            getActivity()
                    .startActivity(intent);
        }

    }

    /**
     * Called from mMapViewOwner.onMapReady once the map exists, and replays a stored deep link. If
     * the map view is still null, the link stays stored.
     */
    protected void onMapOwned() {

        // Handle executing a deeplink
        if (mLocationDeepLink != null) {
            onLocationDeepLink(mLocationDeepLink);
        }
    }

    /**
     * Saves the camera after every movement end. Latitude and longitude are narrowed to float, so
     * the stored centre is slightly less precise than the live one.
     */
    final void saveMapLocation() {
        SharedPreferences prefs = SharedPrefUtils.getConfigSharedPreferences(getActivity());
        // Each value uses its own editor, and each editor is applied on its own.
        SharedPrefUtils.putFloat(prefs.edit(), Pref.LAST_MAP_ZOOM, getMapView().getZoom()).apply();
        SharedPrefUtils.putFloat(prefs.edit(), Pref.LAST_MAP_LAT, (float) getMapView().getCenter().latitude).apply();
        SharedPrefUtils.putFloat(prefs.edit(), Pref.LAST_MAP_LON, (float) getMapView().getCenter().longitude).apply();
    }

    /**
     * Hands the full camera, meaning centre, zoom, orientation and tilt, to the search overlay.
     * Does nothing before the map or the overlay exists.
     */
    final void updateSearchMapPosition() {
        if (getMapView() != null && mSearchFragment != null) {
            MapPosition position = new MapPosition(getMapView().getCenter(),
                    getMapView().getZoom(), getMapView().getOrientation(), getMapView().getTilt());
            mSearchFragment.setMapPosition(position);
        }
    }

    // ==========================================================================================================
    // Search

    /**
     * Creates a search fragment to be used for this MainFragment. Override this method to provide your own
     * search Fragment instance.
     * @return search fragment instance.
     */
    protected SearchFragment getSearchFragment() {
        // Default overlay with an empty argument bundle. Subclasses may return their own instance.
        return (SearchFragment) Fragment.instantiate(getActivity(), SearchFragment.class.getName(), new Bundle());
    }

    /**
     * Hides the filter
     */
    private void hideFilter() {
        // Hidden without a back stack entry, so Back does not bring it back.
        getFragmentManager().beginTransaction()
                .hide(mSearchRefinementFragment)
                .commit();
    }

    /**
     * Shows the search refinement fragment
     */
    final void showFilter() {
        // The overlay gets the current options before it is shown.
        mSearchRefinementFragment.setSearchFilterOptions(mSearchOptions);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_down)
                .show(mSearchRefinementFragment)
                .addToBackStack(null)
                .commit();

        // An equal copy reloads the search only when mForceReloadOptions is set, but it always
        // re-applies the sort method to the list.
        SearchFilterOptions newOptions = new SearchFilterOptions(mSearchOptions);
        onOptionsChanged(newOptions);

        // Analytics get the previous query, or an empty string, and the number of listed results.
        String previousSearch = (mPreviousSearch != null) ? mPreviousSearch.query : "";
        int numResults = mResultsListAdapter.getItemCount();
        AnalyticsManager.trackEvent(getContext(), "search", "search-results-refine", previousSearch, numResults, "");
    }

    /**
     * Call to go back and perform previous search. Useful as a call back from search filter to apply a given filter
     */
    final void repeatPreviousSearch() {
        if (mPreviousSearch != null) {
            // Runs the stored search again with source "redo". It does nothing when no search is
            // active.
            onSearchSubmit(mPreviousSearch.query, mPreviousSearch.label, mPreviousSearch.type, "redo");
        }
    }


    /**
     * Call only after onViewCreated: the quick view system and the single-result card exist only
     * once the view is bound.
     */
    protected void setOnBulkAddListener(OnBulkAddBusinessListener listener) {
        mOnBulkAddListener = listener;
        mBusinessQuickviewSystem.setOnBulkAddBusinessListener(listener);
        mResultsListAdapter.mOnBulkAddListener = listener;
        mSearchSingleResult.setOnBulkAddListener(listener);
    }

    @Override
    public void onSearchResultSelected(SearchResult result) {
        // By default the search overlay is popped off the back stack. Location results also leave
        // search mode, because the moved map itself is the answer.
        boolean shouldPopSearch = true;
        boolean shouldExitSearch = false;

        IxlezoMapView mapView = getMapView();
        if (getActivity() == null || mapView == null) {
            return;
        }

        // Tile searches are placed at the map centre or, for a taxonomy result tied to a nearby
        // city, at that city.
        LonLat previousLocation = mapView.getCenter();
        if (result instanceof SearchResultTaxonomy) {
            SearchResultTaxonomy taxonomy = (SearchResultTaxonomy) result;
            if (taxonomy.mNearCity != null) {
                previousLocation = taxonomy.mNearCity.getLocation();
            }
        }
        switch (result.getType()) {
            case REGION:
            case STATE:
            case NEIGHBORHOOD:
            case COUNTRY:
            case CITY:
                // The instanceof checks mean a result of these types that is not a
                // SearchResultLocation only pops the overlay.
                if (result instanceof SearchResultLocation) {
                    shouldExitSearch = true;
                    final SearchResultLocation location = (SearchResultLocation) result;
                    MapViewAnimationListener callback = new MapViewAnimationListener() {

                        @Override
                        public void onAnimationEnd(boolean finished) {
                            // The search position is updated only after a finished animation; the
                            // toast is shown either way.
                            if (finished) {
                                updateSearchMapPosition();
                            }
                            showLocationToast(location);
                        }
                    };
                    // Zoom to the region bounds, cities are centered at a fixed zoom level
                    LonLatBounds bounds = location.getBounds();
                    // Area types with bounds animate to fit them, while cities always centre at
                    // the fixed city zoom. For example, a state result animates to the zoom that
                    // contains its bounds, and a city with bounds still lands at zoom 12.
                    if (bounds != null && result.getType() != IxlezoObject.ObjectType.CITY) {
                        // Duration is computed from how far the camera must travel to the bounds
                        // centre and fitting zoom.
                        long duration = MapUtils.durationForMapMovement(mapView, bounds.getCenter(), mapView.getZoomContainingBounds(bounds));
                        mapView.zoomToBounds(bounds, duration, callback);
                    } else {
                        // Without bounds, or for a city, the camera is centred on the result's
                        // point at its type's fixed zoom.
                        MapUtils.setMapCenter(mapView, new LonLat(location.mLon, location.mLat), SEARCH_ZOOM_LEVELS.get(result.getType()), -1d, -1d, true, callback);
                    }
                }
                break;
            case GEOCODED_ADDRESS:
                if (result instanceof SearchResultLocation) {
                    shouldExitSearch = true;
                    final SearchResultLocation location = (SearchResultLocation) result;
                    // A geocoded address is centred at place zoom with an animation, and the toast
                    // follows when it ends.
                    MapUtils.setMapCenter(mapView, new LonLat(location.mLon, location.mLat), MainFragment.SEARCH_PLACE_ZOOM_LEVEL, -1d, -1d, true, new MapViewAnimationListener() {
                        @Override
                        public void onAnimationEnd(boolean finished) {
                            if (finished) {
                                updateSearchMapPosition();
                            }
                            showLocationToast(location);
                        }
                    });
                }
                break;
            case CATEGORY:
                // Categories and tags use their name as both query and label; chains use their id
                // as the query and their name as the label.
                applySearchTileFilter(result.getName(), result.getName(), SearchResult.SearchType.CATEGORY, previousLocation);
                break;
            case TAG:
                applySearchTileFilter(result.getName(), result.getName(), SearchResult.SearchType.TAG, previousLocation);
                break;
            case CHAIN:
                applySearchTileFilter(result.getId(), result.getName(), SearchResult.SearchType.CHAIN, previousLocation);
                break;
            case PLACE:
                // Show the place as a single search result
                List<SearchResult> results = new ArrayList<>();
                results.add(result);

                // The header shows the place's name while its card is on screen.
                setHeaderState(SearchBarFragment.HEADER_STATE_SEARCH_ACTIVE, result.getName());

                SearchResponse response = new SearchResponse();
                response.mResults = results;
                // Stored in the data fragment, so a rotation refills the list with this single
                // place.
                mDataFragment.setSearchResponse(response);

                // Recorded as a QUERY under the place's name, so redo runs a text search for that
                // name.
                mPreviousSearch = new SearchState(result.getName(), SearchResult.SearchType.QUERY, result.getName());

                MapUtils.setMapCenter(getMapView(), ((SearchResultPlace) result).getLocation(), SEARCH_PLACE_ZOOM_LEVEL, -1d, -1d, true, null);
                // Source "autocomplete" stops onSearchResultsFinished from zooming again, and a
                // single place result is shown as a card.
                onSearchResultsFinished(response, SearchResult.SearchType.AUTOCOMPLETE, "autocomplete");

                break;
            case COLLECTION:
                if (result instanceof SearchResultCollection) {
                    // Collection and user results open another screen and leave the search overlay
                    // open.
                    shouldPopSearch = false;
                    SearchResultCollection collectionResult = (SearchResultCollection) result;
                    Intent intent = IntentUtils.getCollectionIntent(getActivity(), collectionResult.mMapId);
                    startActivity(intent);
                }
                break;
            case USER:
                if (result instanceof SearchResultUser) {
                    shouldPopSearch = false;
                    SearchResultUser userResult = (SearchResultUser) result;
                    Intent intent = IntentUtils.getUserIntent(getActivity(), userResult.mUserId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

        if (shouldPopSearch) {
            // Pop back from search
            getFragmentManager().popBackStack();
        }

        // Location results leave search mode, which clears pins, tile filter, options and the
        // list.
        if (shouldExitSearch) {
            exitSearch();
        }
    }

    /**
     * Once the map has moved to a picked location, tells its name and address in a toast, posted to
     * the main looper and shown only while the fragment still has an activity.
     */
    private void showLocationToast(final SearchResultLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    LocationToast.make(getActivity(), location.getName(), location.mAddress).show();
                }
            }
        });
    }

    @Override
    public void onSearchSubmit(String query, String label, SearchResult.SearchType type, String source) {
        // The keyboard is hidden even when nothing is searched.
        CommonUtils.hideSoftKeyboard(getActivity());

        MapView mapView = getMapView();
        // A search needs a map centre. An empty query or a missing map does nothing.
        if (mapView != null && StringUtils.isNotEmpty(query)) {
            executeSearch(query, label, type, mapView.getCenter(), source);
        }
    }

    @Override
    public void onAddPlaceSelected() {
        // Closes the search overlay and clears its query before leaving search mode.
        getFragmentManager().popBackStack();
        mSearchFragment.clearSearch();

        exitSearch();

        if (getMapView() != null) {
            // The pin is dropped at the current map centre.
            dropPin(getMapView().getCenter());
        }
    }

    final void applySearchTileFilter(String query, String label, SearchResult.SearchType type, LonLat previousLocation) {
        // The header shows the label at once and the quick filter bubbles hide while tile results
        // are active.
        setHeaderState(SearchBarFragment.HEADER_STATE_SEARCH_ACTIVE, label);
        hideQuickfilter();

        if (mSearchOptions != null) {
            // Options disabled for an earlier search are cleared for this one.
            mSearchOptions.clearDisabledOptions();
        }

        // Removes pins from a previous plain query and shows the list container instead of a
        // single-result card.
        mMapViewController.setBusinessFilter(null);
        mSearchSingleResult.setVisibility(View.GONE);
        mSearchListContainer.setVisibility(View.VISIBLE);

        // The redo button stays hidden until the map moves.
        mRedoSearchButton.setVisibility(View.GONE);

        // With a location, the camera moves there, keeping its zoom and resetting orientation and
        // tilt. Below zoom 11 a toast asks the user to zoom in; for example, 9.5 shows it and 12
        // does not.
        if (previousLocation != null && getMapView() != null) {
            final float startZoom = getMapView().getZoom();
            getMapView().setMapPosition(new MapPosition(previousLocation, startZoom, 0, 0));

            if (startZoom < 11) {
                Toast.makeText(getActivity(), R.string.search_zoom_to_see_results, Toast.LENGTH_SHORT).show();
            }
        }

        // The map shows matching businesses from the tile filter, using the current options.
        mSearchTileSystem.applySearchTileFilter(getActivity(), query, type, mSearchOptions);
        // Only a visible fragment switches the panel to tiled mode, so mActiveQueryType becomes
        // TILED only in that case.
        if (isVisible()) {
            showSearchResultsListWithQuery();
        }
        // Recorded after applying, so redo, refinement and restore can apply it again.
        mPreviousSearch = new SearchState(query, type, label);
    }

    /**
     * Executes a short form search
     *
     * @param query    search query
     * @param source   how the query was started
     */
    final void executeSearch(String query, String label, SearchResult.SearchType type, LonLat location, String source) {
        SearchResultsRequest.Params params = new SearchResultsRequest.Params(query, type, location);
        // The search radius follows the visible map.
        params.radius = MapUtils.getMapRadius(getMapView());

        // Caps results at 40 for QUERY and 50 otherwise. Tile types never reach the request, so
        // the higher cap only applies to other types that take the request path.
        params.maxBusinesses = 40;
        if (type != SearchResult.SearchType.QUERY) {
            params.maxBusinesses = 50;
        }

        params.options = mSearchOptions;
        executeSearch(params, label, source);
    }

    private void executeSearch(final SearchResultsRequest.Params params, final String label, final String source) {
        // Routes by type: tile types go to the map filter, everything else goes to a request.
        switch (params.type) {
            case CHAIN:
            case TAG:
            case CATEGORY:
            case CUSTOM:
            case MY_PLACES:
            case FRIENDS_PLACES:
                // Handle tile searches separately
                applySearchTileFilter(params.query, label, params.type, params.center);
                break;
            default:
                // Short form queries use basic queries
                mSearchTileSystem.clearSearchTileFilter();
                // The header shows progress until the response arrives.
                setHeaderState(SearchBarFragment.HEADER_STATE_SEARCH_PROGRESS, label);

                // Request
                final SearchResult.SearchType type = params.type;
                mRedoSearchButton.setVisibility(View.GONE);

                // Call the search request and set listener
                mDataFragment.requestSearchResults(
                        params,
                        label,
                        source,
                        // Success
                        new SearchDataFragment.OnSuccessListener() {
                            @Override
                            public void onResponse(SearchResponse response) {
                                // The search is recorded for redo and refinement, and the bar
                                // leaves its progress state.
                                mPreviousSearch = new SearchState(params.query, type, label);
                                setHeaderState(SearchBarFragment.HEADER_STATE_SEARCH_ACTIVE, label);
                                // The server may read the query as a different type than was
                                // requested, and that response type decides the branch below.
                                SearchResult.SearchType responseType = response.getType();
                                if (responseType == SearchResult.SearchType.CATEGORY || responseType == SearchResult.SearchType.TAG
                                        || responseType == SearchResult.SearchType.CHAIN) {
                                    // A query the server reads as a category, tag or chain is recorded
                                    // and shown through the tile filter, under the server's term, at the
                                    // first result or else the map centre.
                                    String term = response.mMeta.has("term") ? response.mMeta.get("term").getAsString() : params.query;
                                    // The history item follows the response type. Categories and
                                    // tags store the server's term; chains keep the typed query
                                    // together with the term.
                                    SearchHistoryActionCreator.addItemIfNotFound(getContext(),
                                            responseType == SearchResult.SearchType.CATEGORY ? new SearchResultTaxonomy.Category(term)
                                                    : responseType == SearchResult.SearchType.TAG ? new SearchResultTaxonomy.Tag(term)
                                                    : new SearchResultTaxonomy.Chain(params.query, term));
                                    // The tile filter is centred on the first place or location in
                                    // the response, or on the map centre.
                                    applySearchTileFilter(term, label, responseType, getLocation(response));
                                } else if (CollectionUtils.size(response.mSuggestions) > 0) {
                                    // A response with suggestions asks "did you mean?" instead of
                                    // showing results.
                                    showSuggestions(response.mSuggestions);
                                } else {
                                    // The response is handled first and then added to history.
                                    // History is updated even when onSearchResultsFinished drops
                                    // the response because the fragment is not alive.
                                    onSearchResultsFinished(response, type, source);
                                    SearchHistoryActionCreator.addSearch(getContext(), params.query, type, label);
                                    // Re-centres on the first place or location, except for region
                                    // responses or an empty result list.
                                    if (responseType != SearchResult.SearchType.REGION && response.mResults.size() > 0) {
                                        getMapView().setCenter(getLocation(response));
                                    }
                                }
                            }
                        },
                        // Failure
                        new SearchDataFragment.OnFailureListener() {
                            @Override
                            public void onFailure() {
                                // A failed request shows a long error toast.
                                Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_LONG).show();
                            }
                        }
                );
                break;
        }
    }

    /**
     * Returns the first place or location among the results, or the map centre when there is none,
     * including for an empty list. The map view must exist.
     */
    final LonLat getLocation(SearchResponse response) {
        LonLat location = getMapView().getCenter();
        for (SearchResult result : response.mResults) {
            if (result instanceof SearchResultPlace) {
                SearchResultPlace place = (SearchResultPlace) result;
                location = place.getLocation();
                break;
            } else if (result instanceof SearchResultLocation) {
                SearchResultLocation locationResult = (SearchResultLocation) result;
                location = locationResult.getLocation();
                break;
            }
        }
        return location;
    }

    /**
     * Shows the "did you mean?" dialog with suggestions for searching
     *
     * @param suggestions Suggestions to auto-complete with
     */
    final void showSuggestions(List<SearchSuggestion> suggestions) {
        // An empty suggestion list does nothing.
        if (suggestions.size() > 0) {

            // Show "did you mean?" window
            mDidYouMeanDialog = SearchDidYouMeanDialog.newInstance(suggestions);
            // The listener is set after show. A dialog recreated by the system gets it again in
            // onViewCreated.
            mDidYouMeanDialog.show(getChildFragmentManager(), TAG_SEARCH_DYM);
            mDidYouMeanDialog.setOnItemClickListener(mOnSearchSuggestionClick);
            // Clears the search state, so redo and refinement do nothing until a suggestion is
            // picked.
            mPreviousSearch = null;

            setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);
            hideSearchResultsList();
        }
    }

    /**
     * Gets whether the fragment is attached, not being removed and resumed.
     *
     * @return true if the fragment is alive; false otherwise
     */
    private boolean isFragmentAlive() {
        // True only while attached, not being removed, and resumed.
        return !isDetached() && !isRemoving() && isResumed();
    }

    /**
     * Handles the search results finished callback
     *
     * @param response   Results from a successful search
     * @param searchType Type of the search
     * @param source     How the search was started
     */
    final void onSearchResultsFinished(SearchResponse response, SearchResult.SearchType searchType, String source) {
        // Results that arrive after pause or removal are dropped, since everything below touches
        // views and the map.
        if (!isFragmentAlive()) return;

        List<SearchResult> results = response.mResults;

        // Hide the keyboard
        CommonUtils.hideSoftKeyboard(getActivity());

        // Report found results to analytics
        for (SearchResult result : results) {
            // One analytics event per result, tagged with its numeric type value.
            reportAnalyticsSearchResults(result.getType().getValue(), result);
        }

        if (results.size() > 0) {

            // A single result that is not a place is selected directly
            if (results.size() == 1 && (results.get(0).getType() != IxlezoObject.ObjectType.PLACE)) {
                SearchHistoryActionCreator.addItem(getContext(), results.get(0));
                onSearchResultSelected(results.get(0));
                setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);

            } else {
                // With several results, or one place, every result must be a SearchResultPlace,
                // because each is cast to one.
                BusinessFilter businessFilter = new BusinessFilter();

                for (SearchResult result : results) {
                    businessFilter.addBusiness(((SearchResultPlace) result).convertToBusinessData(), 0);
                }

                // A pick from autocomplete has already centred the map, so no zoom is done.
                if (!"autocomplete".equals(source) && getMapView() != null) {
                    // Zoom to search results
                    zoomToSearchResults(results, getMapView().getCenter(), searchType);
                }
                mMapViewController.setBusinessFilter(businessFilter);
                hideQuickfilter();
                setResultListData(response);
                // Query mode lets onSaveInstanceState keep the business filter.
                mActiveQueryType = SEARCH_RESULT_TYPE_QUERY;
                setResultsListCount(SEARCH_RESULT_TYPE_QUERY, results.size());
                // The list panel opens only for more than one result; a single result is shown as
                // a card below.
                if (results.size() > 1) {
                    showSearchResultsList();
                }

                // Show a single result as a card
                if (results.size() == 1) {
                    SearchHistoryActionCreator.addItem(getContext(), results.get(0));
                    final SearchResultPlace place = (SearchResultPlace) results.get(0);
                    // Personal activity overrides the server's: when the personalization layer has
                    // items for this business, the first one is used.
                    ActivityItem activity = place.mActivity;
                    if (mMapViewController != null) {
                        PersonalizationLayer layer = mMapViewController.getPersonalizationLayer();
                        PersonalizationData data = layer != null ? layer.getPersonalDataForBusiness(place.mBusinessId) : null;
                        List<ActivityItem> activityItems = data == null ? null : data.getActivityItems();
                        if (activityItems != null && activityItems.size() > 0) {
                            activity = activityItems.get(0);
                        }
                    }

                    MapState currentState = MapState.getCurrentState();
                    // The card measures distance from the user's location when MapState has one,
                    // otherwise it gets null.
                    LonLat userLocation = currentState != null ? currentState.getUserLocation() : null;

                    mSearchSingleResult.setPlace(place.convertToPlace(), activity, userLocation);
                    mSearchSingleResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = PlaceDetailActivity.createIntent(getActivity(), place.convertToPlace());
                            startActivity(intent);
                        }
                    });
                    mSearchSingleResult.setVisibility(View.VISIBLE);
                    mSearchListContainer.setVisibility(View.GONE);

                    // The panel collapses to zero height so the card takes the list's place.
                    mSlideUpPanel.setPanelHeight(0);
                    mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                    mSearchSingleResult.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                        }
                    });
                }
            }
        } else {
            setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);

            reportAnalyticsNoResults();

            Toast.makeText(getActivity(), getString(R.string.search_no_results), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the result's id, name and type. A null result sends empty strings.
     */
    private void reportAnalyticsSearchResults(int searchResultType, SearchResult result) {
        String resultId = "";
        String resultName = "";
        if (result != null) {
            resultId = result.getId();
            resultName = result.getName();
        }
        AnalyticsManager.trackEvent(getActivity(), "search", "search-results", resultId, searchResultType, resultName);
    }

    private void reportAnalyticsNoResults() {
        // Reports the query and camera; the zoom is rounded, so 13.6 becomes 14. Without a
        // MapState position, zoom is -1 and the position is empty.
        String query = (mPreviousSearch == null) ? "" : mPreviousSearch.query;
        String position = "";
        int zoom = -1;
        MapState currentState = MapState.getCurrentState();
        if (currentState != null) {
            MapPosition pos = currentState.getMapPosition();
            if (pos != null) {
                zoom = Math.round(pos.zoom);
                position = CommonUtils.stringLonLat(pos.center);
            }
        }

        AnalyticsManager.trackEvent(getActivity(), "search", "search-noresults", query, zoom, position);
    }

    /**
     * Hides the search results panel.
     */
    private void hideSearchResultsList() {
        // Height zero hides the panel handle, and the floating buttons return to rest.
        mSlideUpPanel.setPanelHeight(0);
        mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        resetFAbOffset();
    }

    private void showSearchResultsList() {
        mSlideUpPanel.setEnabled(true);
        // The collapsed height comes from a dimension, and the floating buttons rise by the same
        // pixels; for example, 96 px gives translationY -96.
        int collapsedHeight = getResources().getDimensionPixelOffset(R.dimen.sliding_panel_height);
        mSlideUpPanel.setPanelHeight(collapsedHeight);
        mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        setFABTranslation(collapsedHeight);
    }

    private void setResultsListCount(int queryType, int count) {
        // A plain query shows a plural string picked by the count and formatted with it. A tiled
        // list shows a generic title because its size is not known yet. Any other value leaves the
        // text unchanged.
        if (queryType == SEARCH_RESULT_TYPE_QUERY) {
            String title = getResources().getQuantityString(R.plurals.search_places_count, count, count);
            mSearchResultsCount.setText(title);
        } else if (queryType == SEARCH_RESULT_TYPE_TILED) {
            String title = getString(R.string.search_places_list_generic);
            mSearchResultsCount.setText(title);
        }
    }

    private void showSearchResultsListWithQuery() {
        showSearchResultsList();

        // A hidden panel gets a slide offset of zero; otherwise it is set to collapsed.
        if (mSlideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            onPanelSlide(mSlideUpPanel, 0);
        } else {
            mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        // Tiled mode with no last refresh position, so the next expand or anchor reloads the list.
        mActiveQueryType = SEARCH_RESULT_TYPE_TILED;
        setResultsListCount(SEARCH_RESULT_TYPE_TILED, 0);

        mLastListRefreshPosition = null;
    }

    private void reloadTiledResults() {
        MapView mapView = getMapView();
        // Needs a map, the loader view and a stored search; otherwise nothing happens.
        if (mapView != null && mSearchResultsLoader != null && mPreviousSearch != null) {
            final SearchResultsRequest.Params params;

            params = new SearchResultsRequest.Params(mPreviousSearch.query, mPreviousSearch.type, mapView.getCenter());
            // Up to 100 businesses within the visible radius, using the current options.
            params.maxBusinesses = 100;
            params.radius = MapUtils.getMapRadius(mapView);
            params.options = mSearchOptions;
            mSearchResultsLoader.setVisibility(View.VISIBLE);
            // Empties the list and hides "not found" while loading.
            setResultListData(null);

            RequestQueue volleyQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            // With no network in the engine the search runs offline, otherwise it goes through
            // Volley.
            if (IxlezoEngine.getNetworkStatus() == ConnectivityBroadcastReceiver.NetworkStatus.NetworkStatusNone) {
                // Perform an offline search
                OfflineSearchManager.searchQuery(params.toOfflineQuery(), new OfflineSearchManager.ResultsListener() {
                    @Override
                    public void onOfflineSearchResults(ArrayList<OfflineSearchResult> results, Throwable error) {
                        // Hide the loader
                        mSearchResultsLoader.setVisibility(View.GONE);

                        // The list and the zoom read places only, so the other result types are
                        // left out.
                        List<SearchResult> searchResults = new ArrayList<>();
                        for (OfflineSearchResult result : results) {
                            // Only venues become list entries.
                            if (result.resultType == OfflineSearchResult.RESULT_VENUE) {
                                searchResults.add(new SearchResultPlace(result));
                            }
                        }
                        SearchResponse response = new SearchResponse();
                        response.mResults = searchResults;

                        // Filtered to the visible extents, so only places on screen are listed.
                        setResultListData(response, true);

                        if (!searchResults.isEmpty()) {
                            zoomToSearchResults(response.mResults, getLocation(response), SearchResult.SearchType.QUERY);
                        }
                        // The header returns to its empty state after an offline reload.
                        setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);
                    }
                });
            } else {
                mActiveSearchRequest =
                        SearchResultsRequest.search(getActivity(), params,
                                // Success (show all businesses)
                                new Response.Listener<SearchResponse>() {
                                    @Override
                                    public void onResponse(SearchResponse response) {
                                        // Hide the loader
                                        mSearchResultsLoader.setVisibility(View.GONE);

                                        // The list is filtered to the visible extents, while the
                                        // map filter below gets every place in the response.
                                        setResultListData(response, true);

                                        BusinessFilter businessFilter = new BusinessFilter();

                                        for (SearchResult result : response.mResults) {
                                            // Each result is cast to a place for its business
                                            // data.
                                            SearchResultPlace place = (SearchResultPlace) result;
                                            businessFilter.addBusiness(place.convertToBusinessData(), 0);
                                        }
                                        mMapViewController.setBusinessFilter(businessFilter);
                                    }
                                },

                                // Failure
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Hide the loader
                                        mSearchResultsLoader.setVisibility(View.GONE);
                                        // A failed reload leaves search mode.
                                        setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);
                                        exitSearch();
                                    }
                                });
                // Kept in mActiveSearchRequest and queued, so onPause can cancel it.
                volleyQueue.add(mActiveSearchRequest);
            }
        }
    }

    private void setResultListData(SearchResponse response) {
        setResultListData(response, false);
    }

    private void setResultListData(SearchResponse response, boolean filterToExtents) {
        // A null response empties the list and hides "not found"; otherwise the results go on to
        // the list overload.
        if (response != null) {
            List<SearchResultPlace> places = CollectionUtils.transform(response.mResults,
                    new CollectionUtils.Transformer<SearchResult, SearchResultPlace>() {
                        @Override
                        public SearchResultPlace transform(SearchResult result) {
                            // Every result is cast to SearchResultPlace, so a response passed here
                            // must contain only places.
                            return (SearchResultPlace) result;
                        }
                    });
            setResultListData(places, filterToExtents);
        } else {
            mResultsListAdapter.setData(null);
            mSearchResultsNotFound.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the result list, optionally keeping only the places inside the visible map extents.
     */
    private void setResultListData(List<SearchResultPlace> places, boolean filterToExtents) {
        // Bounds come from the live map or else from MapState. Without either, the list is not
        // filtered.
        LonLatBounds bounds = null;
        if (places != null) {
            if (filterToExtents) {
                if (getMapView() != null) {
                    bounds = getMapView().getExtents();
                } else {
                    MapState currentState = MapState.getCurrentState();
                    if (currentState != null) {
                        bounds = currentState.getExtents();
                    }
                }
                if (bounds != null) {
                    final LonLatBounds visibleBounds = bounds;
                    places = CollectionUtils.filter(places, new CollectionUtils.Predicate<SearchResultPlace>() {
                        @Override
                        public boolean apply(SearchResultPlace place) {
                            // Keeps only places whose location is inside the visible bounds.
                            return visibleBounds.contains(place.getLocation());
                        }
                    });
                }
            }
            mResultsListAdapter.setData(places);
            // "Not found" shows only when the list is empty after filtering; for example, twenty
            // places with none on screen show it.
            mSearchResultsNotFound.setVisibility(places.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            mResultsListAdapter.setData(null);
            mSearchResultsNotFound.setVisibility(View.GONE);
        }
    }

    /**
     * Zooms to the search results as required
     *
     * @param results    Results from a search query
     * @param center     previous map center
     * @param searchType search type
     */
    private void zoomToSearchResults(List<SearchResult> results, LonLat center, SearchResult.SearchType searchType) {
        // Needs a map view and a non-empty list of places, since the nearest result is read from
        // index 0 below.
        IxlezoMapView mapView = getMapView();

        Size size = mapView.getSize();

        // The on-screen test box is inset 50 px left, 100 top, 100 right and 200 bottom; on
        // 1080x1920 it is RectF(50, 100, 980, 1720).
        final float width = size.width - 100;
        final float height = size.height - 200;

        RectF boundingBox = new RectF(50, 100, width, height);
        // Pins only count as already on screen when the previous centre is itself visible.
        boolean centerVisible = mapView.getExtents().contains(center);
        Distance[] searchLocations = new Distance[results.size()];

        int pinsOnScreen = 0;
        for (int i = 0; i < results.size(); i++) {
            SearchResultPlace place = (SearchResultPlace) results.get(i);
            PointF projectedPoint = mapView.project(place.getLocation());
            // Once three pins fall inside the box the view already shows enough results, and the
            // method returns without moving.
            if (centerVisible && boundingBox.contains(projectedPoint.x, projectedPoint.y)) {
                pinsOnScreen += 1;

                if (pinsOnScreen >= 3) {
                    return;
                }
            }

            // Each result's distance from the centre is paired with its index, so sorting keeps
            // the link to results.
            double distanceMeters = center.getDistanceMeters(place.getLocation());
            searchLocations[i] = new Distance(distanceMeters, i);
        }

        Arrays.sort(searchLocations, new Comparator<Distance>() {
            @Override
            public int compare(Distance lhs, Distance rhs) {
                return Double.valueOf(lhs.distance).compareTo(rhs.distance);
            }
        });

        int locationCount = 0;

        // Count the nearest results within 40 km, up to three
        for (int i = 0; i < results.size(); i++) {
            // Counts the nearest results closer than 40,000 metres; the sorted order lets the
            // first far one end the count. For example, 1.2 km, 8 km and 55 km give 2.
            if (searchLocations[i].distance >= 40000) {
                break;
            }
            locationCount++;
        }

        // At most the three nearest results shape the zoom box.
        locationCount = Math.min(locationCount, 3);

        LonLat zoomBox = new LonLat(0, 0);

        // The nearest result, used as a fallback target.
        SearchResultPlace mainResult = (SearchResultPlace) results.get(searchLocations[0].index);

        // With no result within 40 km while the centre is visible, it recurses with the nearest
        // result as the centre. That result's own distance is zero, so the next pass counts at
        // least one and does not recurse again.
        if (locationCount <= 0 && centerVisible) {
            if (locationCount == 0) {
                // Zoom to top POI
                zoomToSearchResults(results, mainResult.getLocation(), searchType);
            }
        } else if (results.size() > 1 || searchType != SearchResult.SearchType.QUERY) {

            // Zoom to include all search results
            for (int i = 0; i < locationCount; i++) {
                SearchResultPlace placeResult = (SearchResultPlace) results.get(searchLocations[i].index);
                // The box's half-widths are the largest longitude and latitude offsets from the
                // centre among the counted results.
                double lonSpan = Math.abs(placeResult.getLocation().longitude - center.longitude);
                double latSpan = Math.abs(placeResult.getLocation().latitude - center.latitude);

                zoomBox.longitude = Math.max(zoomBox.longitude, lonSpan);
                zoomBox.latitude = Math.max(zoomBox.latitude, latSpan);
            }

            // Add 15% buffer zone
            zoomBox.longitude *= 1.15;
            zoomBox.latitude *= 1.15;

            // The box is symmetric about the previous centre, so bounds.getCenter() equals that
            // centre. The zoom is derived from the box so that it fits on screen.
            LonLatBounds bounds = new LonLatBounds(center.longitude - zoomBox.longitude, center.latitude - zoomBox.latitude, center.longitude + zoomBox.longitude, center.latitude + zoomBox.latitude);
            // The camera moves only when the box does not fit the current extents. For example,
            // offsets of 0.02 by 0.01 degrees become 0.023 by 0.0115 after the buffer.
            if (!mapView.getExtents().contains(bounds)) {
                float zoom = mapView.getZoomContainingBounds(bounds);
                MapUtils.setMapCenter(mapView,
                        bounds.getCenter(), zoom, 0, 0);
            }
        } else {
            // Zoom to the location
            MapUtils.setMapCenter(mapView,
                    mainResult.getLocation(), -1, 0, 0);
        }
    }

    /**
     * Same as the two-argument form with an empty label.
     */
    final void setHeaderState(int state) {
        setHeaderState(state, "");
    }

    /**
     * Null-safe for views absent from a layout.
     */
    private void setVisibilty(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Header states are HEADER_STATE_EMPTY for the main menu, HEADER_STATE_SEARCH_PROGRESS while a
     * search runs and HEADER_STATE_SEARCH_ACTIVE for its results. The city guide and region download
     * are only enabled in HEADER_STATE_EMPTY.
     */
    final void setHeaderState(int state, String label) {
        // The old state is read before the change, so the switch below only runs on a real
        // transition.
        int oldHeader = mSearchBarFragment.getHeaderState();
        // Set header state
        mSearchBarFragment.setHeaderState(state, label);

        if (mCityGuideCTAFragment != null) {
            mCityGuideCTAFragment.setEnabled(state == SearchBarFragment.HEADER_STATE_EMPTY);
        }

        if (mRegionDownloadPresenter != null) {
            mRegionDownloadPresenter.setEnabled(state == SearchBarFragment.HEADER_STATE_EMPTY);
        }

        // Every listed state hides the redo button; only onMapAnimationCompleted shows it.
        if (state != oldHeader) {
            switch (state) {
                case SearchBarFragment.HEADER_STATE_EMPTY: // main menu
                    setVisibilty(mRedoSearchButton, View.GONE);
                    break;
                case SearchBarFragment.HEADER_STATE_SEARCH_PROGRESS: // search in progress
                    setVisibilty(mRedoSearchButton, View.GONE);
                    break;
                case SearchBarFragment.HEADER_STATE_SEARCH_ACTIVE: // search
                    setVisibilty(mRedoSearchButton, View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when the layout has no quick filter bubbles.
     */
    private void hideQuickfilter() {
        if (mQuickfilterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(mQuickfilterFragment)
                    .commit();
        }
    }

    /**
     * Shows the bubbles with their animation; does nothing when they are absent.
     */
    private void showQuickfilter() {
        if (mQuickfilterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.quickfilter_show, R.anim.quickfilter_show)
                    .show(mQuickfilterFragment)
                    .commit();
        }
    }

    /**
     * Exit out of search
     */
    final void exitSearch() {
        // The search state is cleared first. The header and bubbles are only reset when the header
        // was not already empty.
        mPreviousSearch = null;

        if (mSearchBarFragment.getHeaderState() != SearchBarFragment.HEADER_STATE_EMPTY) {
            setHeaderState(SearchBarFragment.HEADER_STATE_EMPTY);
            showQuickfilter();
        }
        // Removes both the query pins and the tile filter, then empties the overlay and collapses
        // the panel.
        mMapViewController.setBusinessFilter(null);
        mSearchTileSystem.clearSearchTileFilter();
        mSearchFragment.clearSearch();
        hideSearchResultsList();
        mRedoSearchButton.setVisibility(View.GONE);

        // Options and the refinement overlay go back to their defaults.
        mSearchOptions.clearOptions();
        mSearchOptions.clearDisabledOptions();
        mSearchRefinementFragment.reset();

        // A shown single-result card is swapped back for the list container.
        if (mSearchSingleResult != null && mSearchSingleResult.getVisibility() == View.VISIBLE) {
            mSearchSingleResult.setVisibility(View.GONE);
            mSearchListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs out current view.
     *
     * @return true if the backbutton was handled by the fragment
     */
    public boolean onBackPressed() {
        // Closing the refinement overlay with default options is reported to analytics.
        if (mSearchRefinementFragment.isVisible()) {
            boolean isDefault = new SearchFilterOptions().equals(mSearchOptions);
            if (isDefault) {
                AnalyticsManager.trackEvent(getContext(), "search", "search-results-refine-close");
            }
        }

        // A visible overlay with an empty query is cleared, but false is returned, so the host
        // still handles Back.
        if (mSearchFragment.isVisible() && mSearchBarFragment.isEmpty()) {
            // If the search fragment is active and the query is empty, clear search fragment.
            mSearchFragment.clearSearch();
        } else if (mSearchBarFragment.isActive() && getFragmentManager().getBackStackEntryCount() == 0) {

            // With search active and nothing on the back stack, an open panel collapses; otherwise
            // search mode ends. Either way Back is consumed.
            SlidingUpPanelLayout.PanelState panelState = mSlideUpPanel.getPanelState();
            if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED || panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                mSlideUpPanel.setEnabled(true);
                mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                // Search was active - back out of the search list.
                exitSearch();
            }
            return true;
        }

        // Anything else is left to the host.
        return false;
    }

    @Override
    public void onOptionsChanged(SearchFilterOptions options) {
        // Reloads when forced or when the options changed. An active tile filter is applied again;
        // otherwise the stored query repeats, which does nothing without one.
        if (mForceReloadOptions || !mSearchOptions.equals(options)) {
            mSearchOptions = new SearchFilterOptions(options);
            mForceReloadOptions = false;

            if (mSearchTileSystem.hasTileFilterActive() && mPreviousSearch != null) {
                applySearchTileFilter(mPreviousSearch.query, mPreviousSearch.label, mPreviousSearch.type, null);
            } else {
                repeatPreviousSearch();
            }
        }
        // The sort method is always applied, even when nothing reloads.
        mResultsListAdapter.setSortMethod(options.getSortMethod());
        mResultsListAdapter.notifyDataSetChanged();
    }
    // ==========================================================================================================

    // Delegate object
    private final MapViewOwnerDelegate mMapViewOwner = new SimpleMapViewOwnerDelegate() {
        @Override
        public void onMapReady() {
            // The city guide is attached and a stored deep link replayed once the map is ready.
            if (mCityGuideCTAFragment != null) {
                mCityGuideCTAFragment.setMapViewContainer(mMapViewController);
            }
            onMapOwned();
        }

        @Override
        public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
            // The city guide is detached before the map is handed to another owner.
            super.onMapViewOwnershipRevoking(mapView);
            if (mCityGuideCTAFragment != null) {
                mCityGuideCTAFragment.setMapViewContainer(null);
            }
        }

        @Override
        public void onTouchEvent(MapTouchEvent event) {
            // Only taps are handled here; long presses on businesses come through the business
            // overload.
            if (event.getType() == MapTouchEvent.TAP) {
                onMapClick((IxlezoMapView) event.getMap(), event.getTouchPoint());
            }
        }

        @Override
        public void onTouchEvent(BusinessTouchEvent event) {
            onBusinessTouchEvent(event);
        }

        @Override
        public void onMapEvent(MapEvent event) {
            // Move, zoom and animation ends share one handler, with a request id of 0.
            switch (event.getType()) {
                case MapEvent.MOVE_END:
                case MapEvent.ZOOM_END:
                case MapEvent.ANIMATION_END:
                    onMapAnimationCompleted((IxlezoMapView) event.getMap(), 0);
                    break;
            }
        }

        boolean onMapClick(IxlezoMapView mapView, LonLat center) {

            // Clear search
            if (mSearchBarFragment.isActive()) {
                exitSearch();
                return true;
            }

            SlidingUpPanelLayout.PanelState state = mSlideUpPanel.getPanelState();
            if (state == SlidingUpPanelLayout.PanelState.ANCHORED || state == SlidingUpPanelLayout.PanelState.EXPANDED) {
                mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return true;
            }

            return false;
        }

        void onMapAnimationCompleted(IxlezoMapView mapView, double requestId) {
            // Redo appears only in tiled mode with the overlay hidden and the camera changed since
            // the last refresh.
            if (mSearchBarFragment.isActive() && mActiveQueryType == SEARCH_RESULT_TYPE_TILED && !mSearchFragment.isVisible()) {

                // Show redo search
                MapPosition currentPosition = MapUtils.currentPosition(getMapView());
                if (!currentPosition.equals(mLastListRefreshPosition)) {
                    mLastListRefreshPosition = currentPosition;
                    mRedoSearchButton.setVisibility(View.VISIBLE);
                }
            }
            // Every movement end updates MapState, the overlay's position and the saved camera.
            MapState.updateCurrentState(mapView);
            updateSearchMapPosition();
            saveMapLocation();
        }
    };

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The offset is saved with the instance state for restore.
        mPanelOffset = slideOffset;

        ViewGroup.LayoutParams lp = mPadding.getLayoutParams();

        double p = Math.pow(slideOffset, 8.0);
        lp.height = (int) Math.round(0 * p);
        mPadding.setLayoutParams(lp);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        switch (newState) {
            case EXPANDED:
                MapPosition position = MapUtils.currentPosition(getMapView());
                // Expanding or anchoring reloads the tiled list when the camera moved since the
                // last refresh, for example after panning and then opening the panel.
                if (mActiveQueryType == SEARCH_RESULT_TYPE_TILED && !position.equals(mLastListRefreshPosition)) {
                    mLastListRefreshPosition = position;
                    reloadTiledResults();
                }

                handlePanelTitleChange();
                break;

            case COLLAPSED:
                handlePanelTitleChange();
                break;
            case ANCHORED:
                position = MapUtils.currentPosition(getMapView());

                if (position != null) {
                    if (mActiveQueryType == SEARCH_RESULT_TYPE_TILED && !position.equals(mLastListRefreshPosition)) {
                        mLastListRefreshPosition = position;
                        reloadTiledResults();
                    }
                }
                handlePanelTitleChange();
                break;
            case HIDDEN:
                handlePanelTitleChange();
                // A hidden panel lets the floating buttons return to rest.
                resetFAbOffset();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the sort button if the panel state is expanded or anchored, otherwise shows the caret.
     */
    private void handlePanelTitleChange() {
        // An open panel offers sorting, and a closed one shows the caret.
        SlidingUpPanelLayout.PanelState state = mSlideUpPanel.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED || state == SlidingUpPanelLayout.PanelState.ANCHORED) {
            changeVisibility(mCaretView, View.INVISIBLE);
            changeVisibility(mSortButton, View.VISIBLE);
        } else {
            changeVisibility(mCaretView, View.VISIBLE);
            changeVisibility(mSortButton, View.INVISIBLE);
        }
    }

    private void changeVisibility(View view, int visibility) {
        // Sets the visibility only when it differs from the current one.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Fragment interaction listener, passes messages from fragments to its parent for notification of when buttons
     * are clicked.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called to notify the parent activity when the main menu button is pressed.
         */
        void onMainMenuClick();
    }

    /**
     * Moves the FAB container up by the panel height.
     *
     * @param panelHeight panel height
     */
    final void setFABTranslation(float panelHeight) {
        // A negative translation lifts the buttons above the panel.
        if (mFabContainer != null) {
            mFabContainer.setTranslationY(-panelHeight);
        }
    }

    private void resetFAbOffset() {
        if (mFabContainer != null) {
            mFabContainer.setTranslationY(0);
        }
    }

    final void showSearch() {
        // Committing is skipped while the fragment or activity is going away.
        if (!isDetached() && !isRemoving() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            if (mSearchBarFragment.isActive()) {
                // With a search active, the panel is anchored while the overlay shows.
                mSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
            // The back stack entry lets Back or popBackStack hide the overlay.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .show(mSearchFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    final IxlezoMapView getMapView() {
        // Null until the map container has a map.
        return mMapViewController.getMapView();
    }

    public void onTouchEvent(MotionEvent event) {
        // Touches are forwarded only while the overlay is shown.
        if (mSearchFragment != null && !mSearchFragment.isHidden()) {
            mSearchFragment.onTouchEvent(event);
        }
    }

    private final SearchDidYouMeanDialog.OnItemClickListener mOnSearchSuggestionClick = new SearchDidYouMeanDialog.OnItemClickListener() {
        @Override
        public void onItemClick(SearchSuggestion suggestion) {
            String label = suggestion.mLabel;
            String query = suggestion.mQuery;

            CommonUtils.hideSoftKeyboard(getActivity());

            MapView mapView = getMapView();
            if (mapView != null && StringUtils.isNotEmpty(query)) {
                // A suggestion runs as a QUERY at the map centre, with the suggestion source.
                executeSearch(query, label, SearchResult.SearchType.QUERY, mapView.getCenter(), MapUtils.SEARCH_TYPE_SUGGESTIONS);
            }

            // Hide dialog
            if (mDidYouMeanDialog != null) {
                // The dialog is dismissed even when no search runs.
                mDidYouMeanDialog.dismiss();
                mDidYouMeanDialog = null;
            }

        }
    };

    /**
     * Quickfilter listener
     */
    private QuickFilterBubblesFragment.Listener mQuickfilterListener = new QuickFilterBubblesFragment.Listener() {
        @Override
        public void onFilterSelected(QuickFilterItem quickFilter) {
            Intent intent = QuickFilterActivity.createIntent(getContext(), quickFilter);
            // The result comes back to onActivityResult under the filter request code.
            startActivityForResult(intent, REQUEST_CODE_FILTER);
        }
    };

    /**
     * Listens to events from SearchBarFragment
     */
    private SearchBarFragment.Listener mSearchBarListener = new SearchBarFragment.Listener() {
        @Override
        public void onMenuClicked() {
            // The menu button is passed to the host activity.
            mListener.onMainMenuClick();
        }

        @Override
        public void onShowSearch() {
            showSearch();
        }

        public void onSearchFragmentVisibleChanged(boolean visible, boolean fromBackButton) {
            // A shown overlay hides the bubbles. Hiding it with Back runs onBackPressed; hiding it
            // any other way brings the bubbles back.
            if (visible) {
                hideQuickfilter();
            } else if (fromBackButton) {
                // Back button pressed and search open, close search.
                onBackPressed();
            } else {
                showQuickfilter();
            }
        }

        @Override
        public void onCloseSearch() {
            // Closing search hides the bubbles before exitSearch, which may show them again.
            hideQuickfilter();
            exitSearch();
        }
    };

    private CityGuideCTAFragment.OnRegionChangedListener mCityGuideCTaListener = new CityGuideCTAFragment.OnRegionChangedListener() {
        @Override
        public void onRegionChanged(Region region) {
            // The download button offers the package of the region the banner shows. A null
            // region, while the banner is hidden, hides it.
            if (mRegionDownloadPresenter != null) {
                mRegionDownloadPresenter.setRegion(region);
            }
        }
    };

    /**
     * Adapter for holding search result lists
     */
    private class SearchResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * mSearchResults keeps the original order and mSortedSearchResults the displayed order;
         * rows bind from the sorted copy.
         */
        private List<SearchResultPlace> mSearchResults;
        List<SearchResultPlace> mSortedSearchResults;

        public SearchResultsListAdapter(OnBulkAddBusinessListener listener) {
            mOnBulkAddListener = listener;
        }

        OnBulkAddBusinessListener mOnBulkAddListener = null;

        public void setData(List<SearchResultPlace> items) {
            // New data is sorted by the current method, then the list refreshes.
            mSearchResults = items;

            applySortMethod();
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a PlaceCardView created in code, with no layout file.
            return new RecyclerView.ViewHolder(new PlaceCardView(getActivity())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaceCardView card = (PlaceCardView) holder.itemView;
            // Positions index the sorted copy.
            final SearchResultPlace item = mSortedSearchResults.get(position);

            if (item != null) {
                card.setOnBulkAddListener(mOnBulkAddListener);
                ActivityItem activity = item.mActivity;
                if (mMapViewController != null) {
                    PersonalizationLayer layer = mMapViewController.getPersonalizationLayer();
                    PersonalizationData data = layer != null ? layer.getPersonalDataForBusiness(item.mBusinessId) : null;
                    List<ActivityItem> activityItems = data == null ? null : data.getActivityItems();
                    if (activityItems != null && activityItems.size() > 0) {
                        activity = activityItems.get(0);
                    }
                }

                // The row's distance is measured from the map centre stored in MapState, which
                // must hold a position.
                card.setPlace(item.convertToPlace(), activity, MapState.getCurrentState().getMapPosition().center);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = PlaceDetailActivity.createIntent(getActivity(), item.convertToPlace());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the unsorted list, which has the same size as the sorted copy.
            return CollectionUtils.size(mSearchResults);
        }

        private void applySortMethod() {
            if (mSearchResults != null) {
                // The copy leaves the original order intact, and BEST keeps the server's order.
                mSortedSearchResults = new ArrayList<>(mSearchResults);
                if (mSortMethod != null) {
                    switch (mSortMethod) {
                        case DISTANCE:
                            Collections.sort(mSortedSearchResults, new Comparator<SearchResultPlace>() {
                                @Override
                                public int compare(SearchResultPlace a, SearchResultPlace b) {
                                    // Nearest first, by each place's distance.
                                    return Double.compare(a.mDistance, b.mDistance);
                                }
                            });
                            break;
                        case ALPHABETICAL:
                            Collections.sort(mSortedSearchResults, new Comparator<SearchResultPlace>() {
                                @Override
                                public int compare(SearchResultPlace a, SearchResultPlace b) {
                                    // By name, ignoring case.
                                    return a.getName().compareToIgnoreCase(b.getName());
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Starts as best match and keeps the user's choice until changed.
         */
        private SearchFilterOptions.SortMethod mSortMethod = SearchFilterOptions.SortMethod.BEST;

        public SearchFilterOptions.SortMethod getSortMethod() {
            return mSortMethod;
        }

        public void setSortMethod(SearchFilterOptions.SortMethod sortMethod) {
            // A new method re-sorts and refreshes at once.
            mSortMethod = sortMethod;
            applySortMethod();
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a distance with its result's index, so sorting keeps track of which result is which.
     */
    private static class Distance {
        final double distance;
        final int index;

        public Distance(double distance, int index) {
            this.distance = distance;
            this.index = index;
        }
    }

    /**
     * Saved search state: query, type and label. The parcel is read in the same order it is
     * written.
     */
    private static class SearchState implements Parcelable {
        public static final Parcelable.Creator<SearchState> CREATOR = new Parcelable.Creator<SearchState>() {
            public SearchState createFromParcel(Parcel in) {
                return new SearchState(in);
            }

            public SearchState[] newArray(int size) {
                return new SearchState[size];
            }
        };
        public final String query;
        public final SearchResult.SearchType type;
        public final String label;

        SearchState(String query, SearchResult.SearchType type, String label) {
            this.query = query;
            this.type = type;
            this.label = label;
        }

        public SearchState(Parcel in) {
            query = in.readString();
            // The type enum travels as a Serializable.
            type = (SearchResult.SearchType) in.readSerializable();
            label = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(query);
            dest.writeSerializable(type);
            dest.writeString(label);
        }
    }
}
