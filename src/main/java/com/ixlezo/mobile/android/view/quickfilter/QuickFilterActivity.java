/*
 * Shows a map whose search tiles follow a chosen quick filter, with a spinner for the primary
 * filter and a bottom sheet that holds one result list per tab. The filter catalogue is read from
 * a JSON asset in `onCreate`. `onPostCreate` picks the starting item from the intent or saved
 * state, wires the map delegates, and builds the pager. Choosing a primary item resets the
 * sub-filter, the pager pages and `RedoSearchManager`. The manager sends searches only while the
 * sheet is expanded and the map position is known, and only for tabs near the current one. Each
 * search store reports back to the pager adapter, which fills the list views. Refinement options
 * from the overlay fragment feed both the tile filter and the list searches.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.SearchActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.SearchResponseStore;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.SearchTileFilterSystem;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.personalization.BasicPersonalizationListener;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.map.personalization.PersonalizationTooltipSystem;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.behaviors.ManualSetNestedScrollBottomSheetBehavior;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewSystem;
import com.ixlezo.mobile.android.view.search.SearchRefinementFragment;
import com.ixlezo.mobile.android.view.search.SearchResultsListView;
import com.ixlezo.mobile.android.widget.TouchForwardFrameLayout;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickFilterActivity extends ToolbarActivity
{
	
	/**
	 * The same key is used for the launch intent extra and for the saved instance state, so
	 * `onPostCreate` can read from either with one name.
	 */
	private static final String KEY_QUICKFILTER = "quickfilter";
	private static String RESULT_DATA_KEY_SEARCH = "search";
	public static boolean doesResultWantSearch(Intent data)
	{
		// Returns false for a null intent and for an intent that lacks the extra.
		return (data != null) && data.getBooleanExtra(RESULT_DATA_KEY_SEARCH, false);
	}
	
	/**
	 * The item passed here is read back in `onPostCreate`; if it is null there, the activity
	 * finishes at once.
	 */
	public static Intent createIntent(Context c, QuickFilterItem item)
	{
		Intent intent = new Intent(c, QuickFilterActivity.class);
		intent.putExtra(KEY_QUICKFILTER, item);

		return intent;
	}

	/**
	 * Matches a JSON object whose top-level `quick_filters` array lists every primary filter the
	 * spinner can offer.
	 */
	public class QuickFilterGsonHolder
	{
		@SerializedName("quick_filters")
		ArrayList<QuickFilterItem> items;
	}

	/**
	 * Built during field setup, but it reads `mViewPager` and `mListPagerAdapter` only later, once
	 * searches or store changes happen.
	 */
	RedoSearchManager mRedoSearchManager = new RedoSearchManager();

	private QuickFilterGsonHolder mRawItems;
	private SearchTileFilterSystem mSearchTileFilterSystem = new SearchTileFilterSystem();
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
	@Bind(R.id.filter_title)
	TextView mFilterTitle;
	@Bind(R.id.mapcontainer)
	MapViewContainer mMapContainer;
	/**
	 * Index i matches spinner position i, because both this list and the adapter's names are
	 * rebuilt together in `rebindPrimaryFilters`.
	 */
	final List<QuickFilterItem> mVisibleActiveItems = new ArrayList<>();
	QuickFilterItem mCurrentPrimaryItem = null;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.bottomsheet_container)
    View mBottomSheetContainer;
	PagerAdapter mListPagerAdapter;
	private QuickFilterItem mCurrentSubItem = null;
	@Bind(R.id.touch_forward_view)
	TouchForwardFrameLayout mTouchForwardView;
	@Bind(R.id.spinner_primary_filter)
	Spinner mSpinner;
	/**
	 * Replaced with a new instance on every refinement change; it is never changed in place here.
	 */
	SearchFilterOptions mRefinementOptions = new SearchFilterOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickfilter);
		ButterKnife.bind(this);

		// This must run before `rebindPrimaryFilters`, which walks `mRawItems.items`.
		mRawItems = JSONUtils.fromJson(AssetUtils.readAsset(this, "quick_filters.json"), QuickFilterGsonHolder.class);
	}

	private SearchRefinementFragment mSearchRefinementFragment = null;
	private SearchRefinementFragment.OnOptionsChangedListener mOnOptionsChangedListener = new SearchRefinementFragment.OnOptionsChangedListener()
	{
		@Override
		public void onOptionsChanged(SearchFilterOptions options)
		{
			// A new object is made each time, so `RedoSearchManager`'s reference check on options
			// sees a change and requests data again for every tab in range.
			mRefinementOptions = new SearchFilterOptions(options);
			mRedoSearchManager.setRefinementOptions(mRefinementOptions);
			applyTileFilter();
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// On a fresh launch the item comes from the intent. After recreation it comes from the
		// bundle written in `onSaveInstanceState`.
		QuickFilterItem defaultItem = null;
		if (savedInstanceState == null)
		{
			defaultItem = getIntent().getParcelableExtra(KEY_QUICKFILTER);
		}
		else
		{
			defaultItem = savedInstanceState.getParcelable(KEY_QUICKFILTER);
		}

		if (defaultItem == null)
		{
			finish();
			return;
		}

		// Fills the spinner before its selection listener is attached just below.
		rebindPrimaryFilters(defaultItem);

		mMapContainer.addDelegate(mSimpleMapViewOwnerDelegate);
		mMapContainer.addDelegate(mSearchTileFilterSystem);
		mMapContainer.addDelegate(new PersonalizationTooltipSystem());
		mMapContainer.addDelegate(new BusinessQuickviewSystem(this, getSupportFragmentManager()));
		mMapContainer.setPersonalizationListener(new BasicPersonalizationListener(this));

		mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);

		// Touches on this overlay layer are handed to the map container's view.
		mTouchForwardView.setForwardView(findViewById(R.id.mapcontainer));

		// The adapter must exist before `setActivePrimaryFilter`, which calls
		// `mListPagerAdapter.setData`.
		mListPagerAdapter = new PagerAdapter();
		// `mCurrentPrimaryItem` is still null here, so this call always takes the update branch
		// and logs no analytics event.
		setActivePrimaryFilter(defaultItem);

		mViewPager.setAdapter(mListPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		// ViewPager raises any limit below 1 to 1. `getOffscreenPageLimit` then reports 1, and
		// `updateIfNeeded` uses that as its range.
		mViewPager.setOffscreenPageLimit(0);

		final ManualSetNestedScrollBottomSheetBehavior bottomSheetBehavior = ManualSetNestedScrollBottomSheetBehavior.from(mBottomSheetContainer);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Tab changes can widen the set of tabs that need searching, so the manager is
				// told first.
				mRedoSearchManager.setCurrentTab(position);
				// Nested scrolling in the sheet moves to this tab's list. This is null if the page
				// view is not built yet; `instantiateItem` sets it later in that case.
				bottomSheetBehavior.setActiveNestedChild(mListPagerAdapter.getItemForIndex(position));

				QuickFilterItem item = mListPagerAdapter.quickFilterForPosition(position);
				// Tab 0 is the primary filter itself, so it clears the sub-filter instead of
				// treating the primary item as one.
				if (item == mCurrentPrimaryItem)
				{
					setCurrentFilter(null);
				}
				else
				{
					setCurrentFilter(item);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		bottomSheetBehavior.setBottomSheetCallback(new ManualSetNestedScrollBottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(View bottomSheet, int newState)
			{
				// Collapsed, dragging and settling all count as not expanded. `updateIfNeeded`
				// does nothing in those states, so list searches run only while the sheet is fully
				// open.
				mRedoSearchManager.setSheetExpanded(newState == ManualSetNestedScrollBottomSheetBehavior.STATE_EXPANDED);
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset)
			{

			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mMapContainer.onResume();
		// The network state or the signed-in user may have changed while paused, and both affect
		// which primary filters are offered.
		rebindPrimaryFilters(mCurrentPrimaryItem);

		// The listener is registered only between resume and pause, matching the removal in
		// `onPause`.
		NetworkConnectivity.getInstance().addListener(mNetworkListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mMapContainer.onPause();

		NetworkConnectivity.getInstance().removeListener(mNetworkListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		mMapContainer.onDestroy();
		// Unregisters every search store the manager created.
		mRedoSearchManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_QUICKFILTER, mCurrentPrimaryItem);
	}

	/**
	 * An item is offered only if it suits the current state. When offline, it must be marked
	 * offline. When no user is signed in, it must not need authentication. The spinner selection
	 * is the visible item whose name resource equals `activeFilter`'s. For example, with items A,
	 * B, C where B is hidden and C is active, the selection is 1. If the active item is hidden,
	 * the selection stays 0.
	 */
	final void rebindPrimaryFilters(QuickFilterItem activeFilter)
	{
		final boolean offline = NetworkConnectivity.getInstance().isOffline();
		final boolean hasUser = SessionManager.getInstance(this).getCurrentUser() != null;
		
		final List<String> names = new ArrayList<>();
		// Cleared here so its indices stay in step with the new `names` list and adapter.
		mVisibleActiveItems.clear();
		int selection = 0;
		for (int index = 0; index < mRawItems.items.size(); index++)
		{
			QuickFilterItem item = mRawItems.items.get(index);
			final boolean offlineVisible = !offline || item.isOffline();
			final boolean authenticatedVisible = hasUser || !item.isAuthenticated();
			if (offlineVisible && authenticatedVisible)
			{
				mVisibleActiveItems.add(item);
				names.add(item.getName(this));
				if (activeFilter.getNameRes().equals(item.getNameRes()))
				{
					selection = mVisibleActiveItems.size() - 1;
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.empty_spinner_item, names);
		adapter.setDropDownViewResource(R.layout.list_text_spinner);
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(selection);
	}

	/**
	 * The fragment is created once and reused. Its options are refreshed before each show, so it
	 * opens with the current refinement.
	 */
	final void showSearchRefinement()
	{
		if (mSearchRefinementFragment == null)
		{
			mSearchRefinementFragment = new SearchRefinementFragment();
			mSearchRefinementFragment.setOnOptionsChangedListener(mOnOptionsChangedListener);
		}

		mSearchRefinementFragment.setSearchFilterOptions(mRefinementOptions);

		// It is added over the whole content area on a back stack entry, so Back removes it with
		// the fade-out.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in,
		                                  R.anim.fade_out,
		                                  R.anim.fade_in,
		                                  R.anim.fade_out).add(android.R.id.content,
		                                                     mSearchRefinementFragment,
		                                                     "refinement").addToBackStack("refinement").commit();
	}

	@OnTouch(R.id.spinner_primary_filter)
	boolean onTouch(View v, MotionEvent event)
	{
		// Only `ACTION_UP` is tracked, so one tap logs one event rather than one per motion event.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			AnalyticsManager.trackEvent(this, "search", "search-filter-menu");
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// While the refinement overlay is showing, Back pops it. Otherwise an expanded sheet is
		// collapsed first, and only a collapsed sheet lets Back leave the screen.
		if (mSearchRefinementFragment == null || !mSearchRefinementFragment.isAdded())
		{
			ManualSetNestedScrollBottomSheetBehavior bottomSheetBehavior = ManualSetNestedScrollBottomSheetBehavior.from(mBottomSheetContainer);
			if (bottomSheetBehavior.getState() == ManualSetNestedScrollBottomSheetBehavior.STATE_EXPANDED)
			{
				bottomSheetBehavior.setState(ManualSetNestedScrollBottomSheetBehavior.STATE_COLLAPSED);
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Null means "no sub-filter", which makes `applyTileFilter` use the primary item.
	 */
	final void setCurrentFilter(QuickFilterItem item)
	{
		mCurrentSubItem = item;
		if (mCurrentSubItem != null)
		{
			AnalyticsManager.trackEvent(this, "search", "search-subfilter", mCurrentSubItem.getName(this));
		}
		applyTileFilter();
	}

	final void applyTileFilter()
	{
		// The sub-filter wins when one is set; the current user is passed so the item can build
		// user-specific parameters.
		SearchResultsRequest.Params params = (mCurrentSubItem == null) ? mCurrentPrimaryItem.toSearchParams(SessionManager.getInstance(this).getCurrentUser()) : mCurrentSubItem.toSearchParams(SessionManager.getInstance(this).getCurrentUser());
		if (mRefinementOptions != null)
		{
			// If the item brings no options, the refinement object itself is used. Otherwise its
			// flags are added to the item's options and its rating replaces theirs.
			if (params.options == null)
			{
				params.options = mRefinementOptions;
			}
			else
			{
				params.options.addOptions(mRefinementOptions.getFlags());
				params.options.setRating(mRefinementOptions.getRating());
			}
		}

		mSearchTileFilterSystem.applySearchTileFilter(this, params.query, params.type, params.options);
	}

	/**
	 * Analytics fire only when switching away from a different existing item, so the initial call
	 * in `onPostCreate` logs nothing. Equality here uses `equals`.
	 */
	final void setActivePrimaryFilter(QuickFilterItem item)
	{
		if (mCurrentPrimaryItem != null && !mCurrentPrimaryItem.equals(item))
		{
			AnalyticsManager.trackEvent(this, "search", "search-filter", item.getName(this));
		}

		if (mCurrentPrimaryItem == null || !mCurrentPrimaryItem.equals(item))
		{
			// This must be set before `setCurrentFilter(null)`, whose `applyTileFilter` reads
			// `mCurrentPrimaryItem`.
			mCurrentPrimaryItem = item;
			setCurrentFilter(null);
			// Rebuilds the pages and moves to tab 0. Passing true to `setPrimaryFilter` keeps the
			// manager's tab index in step with that.
			mListPagerAdapter.setData(mCurrentPrimaryItem);
			mRedoSearchManager.setPrimaryFilter(mCurrentPrimaryItem, true);

			mFilterTitle.setText(item.getName(this));

			// Tabs are shown only when the item has at least one sub-filter. With none, the single
			// list page is the primary filter.
			final boolean tabsVisible = CollectionUtils.size(item.getSubfilters()) != 0;
			mTabLayout.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
		}
	}

	final void toggleList()
	{
		ManualSetNestedScrollBottomSheetBehavior bottomSheetBehavior = ManualSetNestedScrollBottomSheetBehavior.from(mBottomSheetContainer);
		// Any state other than expanded, including dragging or settling, leads to expanding.
		if (bottomSheetBehavior.getState() != ManualSetNestedScrollBottomSheetBehavior.STATE_EXPANDED)
		{
			bottomSheetBehavior.setState(ManualSetNestedScrollBottomSheetBehavior.STATE_EXPANDED);
		}
		else
		{
			bottomSheetBehavior.setState(ManualSetNestedScrollBottomSheetBehavior.STATE_COLLAPSED);
		}
	}

	/**
	 * Page 0 is the primary filter, and page i is sub-filter i-1. `mViews` caches each page's list
	 * view by position until the data changes.
	 */
	class PagerAdapter extends android.support.v4.view.PagerAdapter
	{
		public static final int POSITION_NOT_FOUND = -1;
		private QuickFilterItem mPrimaryFilter = null;
		private final SparseArray<SearchResultsListView> mViews = new SparseArray<>();

		private View.OnClickListener mOnListClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleList();
			}
		};

		public void setData(QuickFilterItem item)
		{
			mPrimaryFilter = item;
			notifyDataSetChanged();
			mViewPager.setCurrentItem(0);
		}

		/**
		 * Uses identity (`==`), not `equals`. For example, the sub-filter at index 2 gives
		 * position 3, and an item from an old primary filter gives `POSITION_NOT_FOUND`.
		 */
		public int positionForQuickFilter(QuickFilterItem item)
		{
			if (item == mPrimaryFilter)
			{
				return 0;
			}

			for (int index = 0; index < mPrimaryFilter.getSubfilters().size(); index++)
			{
				QuickFilterItem subfilter = mPrimaryFilter.getSubfilters().get(index);
				if (subfilter == item)
				{
					return index + 1;
				}
			}

			return POSITION_NOT_FOUND;
		}

		/**
		 * Returns null past the end. With 2 sub-filters, position 3 becomes index 2, which is not
		 * below 2, so the result is null.
		 */
		public QuickFilterItem quickFilterForPosition(int position)
		{
			QuickFilterItem result = null;
			if (position == 0)
			{
				result = mPrimaryFilter;
			}
			else
			{
				position--;
				if (position < mPrimaryFilter.getSubfilters().size())
				{
					result = mPrimaryFilter.getSubfilters().get(position);
				}
			}
			return result;
		}

		/**
		 * Called whenever a filter's store changes. It does nothing if the filter is not on a
		 * current page or its view has not been built.
		 */
		public void updateFilterResults(final QuickFilterItem filter, final SearchResponseStore store)
		{
			final int position = positionForQuickFilter(filter);
			if (position != POSITION_NOT_FOUND)
			{
				SearchResultsListView view = getItemForIndex(position);
				if (view != null)
				{
					// While the request is idle or in flight, the list shows its loading state. A
					// store with no data after that shows no results.
					if (store.idle() || store.loading())
					{
						LogEx.d("Show loading for position: " + position);
						view.showLoading();
					}
					else if (store.get() == null)
					{
						// A failed search with no earlier answer has no results to show.
						view.showNoResults();
					}
					else
					{
						LogEx.d("Show results for position: " + position);
						// Non-place results become null here and are removed by the next filter,
						// so only places reach the list.
						List<Place> results = CollectionUtils.transform(store.get().mResults,
						                                                new CollectionUtils.Transformer<SearchResult, Place>()
						                                                {
							                                                @Override
							                                                public Place transform(SearchResult o)
							                                                {
								                                                return (o.getType() == IxlezoObject.ObjectType.PLACE) ? ((SearchResultPlace) o).convertToPlace() : null;
							                                                }
						                                                });
						results = CollectionUtils.filter(results, new CollectionUtils.Filter<Place>()
						{
							@Override
							public boolean filter(Place o)
							{
								return o != null;
							}
						});

						// Personalization data is attached only while this screen owns a map view.
						// Each place gets the first activity item of its business, if there is
						// one.
						if (mSimpleMapViewOwnerDelegate.getMapView() != null)
						{
							PersonalizationLayer personalizationLayer = mMapContainer.getPersonalizationLayer();
							for (Place place : results)
							{
								PersonalizationData personalData = personalizationLayer.getPersonalDataForBusiness(place.getId());
								List<ActivityItem> activityItems = (personalData == null) ? null : personalData.getActivityItems();
								if (activityItems != null && activityItems.size() > 0)
								{
									place.mActivityItem = activityItems.get(0);
								}
							}
						}

						// The sort method comes from the refinement options at the time results
						// arrive.
						view.setSortMethod(mRefinementOptions.getSortMethod());
						view.showResults(results);
					}
				}
				else
				{
					LogEx.d("View not loaded for position: " + position);
				}
			}
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position)
		{
			// A cached view is reused. After `notifyDataSetChanged` the cache is empty, so pages
			// for a new filter get fresh views.
			SearchResultsListView result = getItemForIndex(position);
			QuickFilterItem filter = quickFilterForPosition(position);
			if (result != null)
			{
				LogEx.d("Already had view for position: " + position);
				container.addView(result);
			}
			else
			{
				LogEx.d("Creating view for position: " + position);
				result = new SearchResultsListView(container.getContext());
				result.setOnClickListener(mOnListClick);
				result.setListener(mResultsViewListener);

				container.addView(result);
				mViews.put(position, result);
			}

			// A store exists only if the manager has already searched for this filter, so results
			// that arrived earlier are shown at once.
			final SearchResponseStore store = mRedoSearchManager.storeForFilter(filter);
			if (store != null)
			{
				updateFilterResults(filter, store);
			}

			// This covers the case where `onPageSelected` ran before this page's view existed.
			if (mViewPager.getCurrentItem() == position)
			{
				ManualSetNestedScrollBottomSheetBehavior.from(mBottomSheetContainer).setActiveNestedChild(result);
			}
			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
			LogEx.d("Removing view for position: " + position);
		}

		@Override
		public boolean isViewFromObject(View v, Object o)
		{
			return v == o;
		}

		public SearchResultsListView getItemForIndex(int index)
		{
			return mViews.get(index);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Reporting `POSITION_NONE` for every page makes the pager destroy and rebuild all
			// pages after `notifyDataSetChanged`.
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			// The count is zero until `setData` provides a primary filter, and sub-filter count
			// plus one after that.
			return (mPrimaryFilter == null) ? 0 : CollectionUtils.size(mPrimaryFilter.getSubfilters()) + 1;
		}

		@Override
		public void notifyDataSetChanged()
		{
			LogEx.d("Data set changed");
			// The cache is cleared before the pager rebuilds pages, so no list from the previous
			// primary filter is reused.
			mViews.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles follow the same mapping as `quickFilterForPosition`: page 0 uses the primary
			// name, and page i uses sub-filter i-1.
			return (position == 0) ? mPrimaryFilter.getName(QuickFilterActivity.this) : mPrimaryFilter.getSubfilters().get(
				position - 1).getName(QuickFilterActivity.this);
		}
	}

	private SimpleMapViewOwnerDelegate mSimpleMapViewOwnerDelegate = new SimpleMapViewOwnerDelegate()
	{
		// Keeps the zoom hint to one toast for the life of this activity instance.
		private boolean mZoomToastShown = false;

		@Override
		public void onMapViewOwnershipGranted(IxlezoMapView mapView)
		{
			super.onMapViewOwnershipGranted(mapView);
			// Saves the map's state, then gives its position to the manager, which may start the
			// first list searches.
			MapState.updateCurrentState(getMapView());

			mRedoSearchManager.setMapPositionChanged(MapState.getCurrentState().getMapPosition());

			if (!mZoomToastShown && MapState.getCurrentState().getMapPosition().zoom < 11)
			{
				mZoomToastShown = true;
				android.widget.Toast.makeText(QuickFilterActivity.this,
				                              R.string.search_zoom_to_see_results,
				                              android.widget.Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onMapViewOwnershipRevoking(IxlezoMapView mapView)
		{
			super.onMapViewOwnershipRevoking(mapView);
		}

		@Override
		public void onMapEvent(MapEvent event)
		{
			super.onMapEvent(event);
			// Only end-of-gesture events refresh the position, so searches are not issued during
			// every move frame.
			switch (event.getType())
			{
				case MapEvent.MOVE_END:
				case MapEvent.ZOOM_END:
				case MapEvent.ANIMATION_END:
					MapState.updateCurrentState(getMapView());
					mRedoSearchManager.setMapPositionChanged(MapState.getCurrentState().getMapPosition());
					break;
			}
		}

	};
	private SearchResultsListView.Listener mResultsViewListener = new SearchResultsListView.Listener()
	{
		@Override
		public void onPlaceSelected(Place place)
		{
			Intent intent = IntentUtils.getPlaceIntent(QuickFilterActivity.this, place.getId());
			startActivity(intent);
		}

		@Override
		public void onFilterSelected()
		{
			showSearchRefinement();
		}
	};
	private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener()
	{
		@Override
		public void onNetworkStatusChange(int status)
		{
			// A change in connectivity changes which items are offered, so the spinner is rebuilt
			// around the current item.
			rebindPrimaryFilters(mCurrentPrimaryItem);
		}
	};
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Position indexes `mVisibleActiveItems`, which was built alongside the spinner's
			// adapter.
			QuickFilterItem item = mVisibleActiveItems.get(position);
			setActivePrimaryFilter(item);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	/**
	 * Decides when list searches are sent. Most setters record one input and call `updateIfNeeded`
	 * only if the value changed; `setRefinementOptions` always calls it.
	 */
	private class RedoSearchManager
	{

		/**
		 * Owns one search store for one filter. It registers the store on creation and relays
		 * every change to the pager adapter. `onDestroy` undoes both steps.
		 */
		private class StoreHolder implements Store.OnChangeListener
		{
			private final SearchResponseStore mStore = new SearchResponseStore();
			private QuickFilterItem mFilter;

			public StoreHolder(QuickFilterItem filterItem)
			{
				mFilter = filterItem;

				mStore.addOnChangeListener(this);
				mStore.register();
			}

			@Override
			public void onChange()
			{
				mListPagerAdapter.updateFilterResults(mFilter, mStore);
			}

			public void onDestroy()
			{
				mStore.removeOnChangeListener(this);
				mStore.unregister();
			}
		}

		/**
		 * These maps remember the position and options last sent for each filter, so
		 * `updateIfNeeded` can skip repeat requests. They are keyed by the item's `equals` and
		 * `hashCode`.
		 */
		private final Map<QuickFilterItem, MapPosition> mCurrentQueryPositions = new HashMap<>();
		private final Map<QuickFilterItem, SearchFilterOptions> mCurrentQueryOptions = new HashMap<>();
		private final Map<QuickFilterItem, StoreHolder> mStores = new HashMap<>();
		private MapPosition mCurrentPosition = null;
		private boolean mSheetExpanded = false;
		private int mCurrentTab = 0;
		private QuickFilterItem mPrimaryFilter = null;
		private SearchFilterOptions mSearchFilterOptions = null;

		public void onDestroy()
		{
			clearData();
		}

		private void clearData()
		{
			for (StoreHolder holder : mStores.values())
			{
				holder.onDestroy();
			}
			mStores.clear();
			// With the positions cleared, the next update treats every tab in range as never
			// requested.
			mCurrentQueryPositions.clear();
		}

		public void setMapPositionChanged(MapPosition newPosition)
		{
			// `newPosition` must be non-null. The stored position starts as null, so the first
			// call always updates.
			if (!newPosition.equals(mCurrentPosition))
			{
				mCurrentPosition = newPosition;
				LogEx.d("Updating because of map position");
				updateIfNeeded();
			}
		}

		public void setSheetExpanded(boolean expanded)
		{
			if (mSheetExpanded != expanded)
			{
				mSheetExpanded = expanded;
				LogEx.d("Updating because of list");
				updateIfNeeded();
			}
		}

		public void setCurrentTab(int position)
		{
			if (mCurrentTab != position)
			{
				mCurrentTab = position;
				LogEx.d("Updating because of tab");
				updateIfNeeded();
			}
		}

		public void setRefinementOptions(SearchFilterOptions refinementOptions)
		{
			mSearchFilterOptions = refinementOptions;
			LogEx.d("Updating because of filter");
			updateIfNeeded();
		}

		public void setPrimaryFilter(QuickFilterItem item, boolean resetTab)
		{
			// Uses reference comparison. A different but equal item still resets the tab and drops
			// every store.
			if (mPrimaryFilter != item)
			{
				mPrimaryFilter = item;
				if (resetTab)
				{
					mCurrentTab = 0;
				}
				clearData();
				LogEx.d("Updating because of primary filter");
				updateIfNeeded();
			}
		}

		public SearchResponseStore storeForFilter(QuickFilterItem filter)
		{
			StoreHolder holder = mStores.get(filter);
			return (holder == null) ? null : holder.mStore;
		}

		private QuickFilterItem filterForPosition(int position)
		{
			// Mirrors the pager's mapping: 0 is the primary filter, and i is sub-filter i-1.
			return (position == 0) ? mPrimaryFilter : mPrimaryFilter.getSubfilters().get(position - 1);
		}

		private int count()
		{
			return CollectionUtils.size(mPrimaryFilter.getSubfilters()) + 1;
		}

		// Requests results for the current tab and the tabs kept offscreen around it
		private void updateIfNeeded()
		{
			// Nothing is sent until a primary filter is set, the sheet is fully expanded, and the
			// map has reported a position.
			if (mPrimaryFilter == null || !mSheetExpanded || mCurrentPosition == null)
			{
				return;
			}

			// With range 1 and 4 tabs, tab 2 gives start = max(0, 1) = 1 and end = min(4, 4) = 4,
			// so tabs 1 to 3 are checked.
			int range = mViewPager.getOffscreenPageLimit();
			int start = Math.max(0, mCurrentTab - range);
			int end = Math.min(count(), range + mCurrentTab + 1);
			LogEx.d("start: " + start + " end: " + end);
			for (int index = start; index < end; index++)
			{
				LogEx.d("Checking request for position: " + index);
				QuickFilterItem filterItem = filterForPosition(index);
				if (!mStores.containsKey(filterItem))
				{
					mStores.put(filterItem, new StoreHolder(filterItem));
				}

				MapPosition lastPosition = mCurrentQueryPositions.get(filterItem);
				SearchFilterOptions lastOptions = mCurrentQueryOptions.get(filterItem);
				// A request goes out if this filter was never requested, the map moved, or the
				// options object was replaced (a reference check).
				if (lastPosition == null || !lastPosition.equals(mCurrentPosition) || lastOptions != mSearchFilterOptions)
				{
					mCurrentQueryPositions.put(filterItem, mCurrentPosition);
					mCurrentQueryOptions.put(filterItem, mSearchFilterOptions);
					StoreHolder holder = mStores.get(filterItem);

					SearchResultsRequest.Params params = filterItem.toSearchParams(SessionManager.getInstance(QuickFilterActivity.this).getCurrentUser());
					params.center = mCurrentPosition.center;
					params.radius = MapState.getCurrentState().getMapRadius();
					// Each list request is capped at 30 businesses.
					params.maxBusinesses = 30;
					if (mSearchFilterOptions != null)
					{
						if (params.options == null)
						{
							params.options = mSearchFilterOptions;
						}
						else
						{
							params.options.addOptions(mSearchFilterOptions.getFlags());
							params.options.setRating(mSearchFilterOptions.getRating());
						}
					}
					LogEx.d("Requesting data for position: " + index);
					// The store id ties the response to the holder's store, whose `onChange` then
					// updates this tab's list.
					SearchActionCreator.requestSearchResults(QuickFilterActivity.this, holder.mStore.storeId(), params);
				}
			}
		}
	}
}
