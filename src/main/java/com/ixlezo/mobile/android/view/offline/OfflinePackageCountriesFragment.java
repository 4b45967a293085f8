/*
 * Shows a scrollable list of offline map regions: a header block with top cities and nearby
 * packages, then one section per first letter of the country names, with a fast scroller showing
 * section letters. The two stores are created and registered in onCreate, observed only between
 * onResume and onPause, and unregistered in onDestroy. Every store change builds a fresh
 * OfflineRegionAdapter around one shared header section. Network changes toggle an offline upsell
 * view and, when online, request data from stores that are idle or failed; country taps go to the
 * host's Listener.
 */
package com.ixlezo.mobile.android.view.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflineDownloadCountryStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageNearbyStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.util.holder.ListSectionHeaderHolder;
import com.ixlezo.mobile.android.util.holder.OfflinePackageViewHolder;
import com.ixlezo.mobile.android.widget.SectionFastScrollindicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class OfflinePackageCountriesFragment extends Fragment {

  /**
   * Receives the region tapped in an alphabetical section; it is set through setListener and
   * dropped in onDestroy.
   */
  public interface Listener {
    void onRegionSelected(OfflineRegion region);
  }

  @Bind(R.id.recycler_view) RecyclerView mList = null;
  @Bind(R.id.offline_upsell) View mOfflineUpsell;
  @Bind(R.id.fast_scroller) VerticalRecyclerViewFastScroller mFastScroller = null;
  @Bind(R.id.fast_scroller_section_title_indicator) SectionFastScrollindicator mFastScrollIndicator = null;
  private OfflineDownloadCountryStore mDataStore;
  Listener mListener;
  private OfflinePackageNearbyStore mNearbyStore;
  private List<TopOfflineCity> mTopCities;
  /**
   * Re-runs bindNetwork on each connectivity change, so the upsell view and pending requests
   * follow the current status.
   */
  private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener() {
    @Override
    public void onNetworkStatusChange(int status) {
      bindNetwork();

    }
  };
  /**
   * Rebuilds the list from both stores whenever either one reports a change.
   */
  private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
    @Override
    public void onChange() {
      notifyDataChanged();
    }
  };

  /**
   * Bridges section row clicks to mListener; the null check ignores taps while no host listener is
   * set.
   */
  private OfflineRegionSection.Listener mRegionClickListener = new OfflineRegionSection.Listener() {
    @Override
    public void onCountrySelected(OfflineRegion region) {
      if (mListener != null) {
        mListener.onRegionSelected(region);
      }
    }
  };
  /**
   * One header section is shared by every adapter built in notifyDataChanged, so its nearby and
   * top lists are refilled in place rather than recreated.
   */
  private HeaderSectionAdapter mHeaderSection = new HeaderSectionAdapter();

  public OfflinePackageCountriesFragment() {
  }

  public static OfflinePackageCountriesFragment newInstance() {
    return new OfflinePackageCountriesFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDataStore = new OfflineDownloadCountryStore();
    mDataStore.register();
    mNearbyStore = new OfflinePackageNearbyStore();
    mNearbyStore.register();

    // Top cities come from a bundled asset, are read once per fragment and are reused on every
    // rebuild.
    mTopCities = TopOfflineCity.fromAsset(getActivity(), "top_offline_cities.json");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_offline_countries, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills the @Bind fields; mList, mFastScroller and mFastScrollIndicator are null until this
    // runs.
    ButterKnife.bind(this, view);
    mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    mList.setOverScrollMode(View.OVER_SCROLL_NEVER);

    mFastScroller.setRecyclerView(mList);
    mFastScroller.setSectionIndicator(mFastScrollIndicator);
    // The fast scroller follows the list's scroll position through this listener.
    mList.addOnScrollListener(mFastScroller.getOnScrollListener());
  }

  @Override
  public void onResume() {
    super.onResume();
    mDataStore.addOnChangeListener(mStoreListener);
    mNearbyStore.addOnChangeListener(mStoreListener);
    // Store changes made while paused were not observed, so the list is rebuilt at once from the
    // current store contents.
    mStoreListener.onChange();
    NetworkConnectivity.getInstance().addListener(mNetworkListener);
    bindNetwork();
  }

  @Override
  public void onPause() {
    super.onPause();
    mDataStore.removeOnChangeListener(mStoreListener);
    mNearbyStore.removeOnChangeListener(mStoreListener);
    // Removing the listeners keeps callbacks from touching mList and mOfflineUpsell, which unbind
    // clears once the view is destroyed.
    NetworkConnectivity.getInstance().removeListener(mNetworkListener);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mDataStore.unregister();
    mDataStore = null;
    mNearbyStore.unregister();
    mNearbyStore = null;
    mListener = null;
  }

  /**
   * Shows the upsell only when offline. When online, each store is asked to load only if it is
   * idle or failed, so a store that is loading or already loaded is not asked again.
   */
  final void bindNetwork() {
    boolean online = NetworkConnectivity.getInstance().isOnline();
    mOfflineUpsell.setVisibility(online ? View.GONE : View.VISIBLE);

    if (online) {
      if (mNearbyStore.idle() || mNearbyStore.failed()) {
        // The nearby position prefers the current map center and falls back to the device's user
        // position; with neither, no nearby request is made.
        LonLat position = null;
        MapState result = MapState.getCurrentState();
        if (result != null) {
          position = result.getMapPosition().center;
        }

        if (position == null && Device.getCurrentDevice(getContext()).hasPosition()) {
          position = Device.getCurrentDevice(getContext()).getUserPosition();
        }

        if (position != null) {
          OfflineActionCreator.requestNearbyPackages(getActivity(), position, 50.0, 2);
        }
      }

      if (mDataStore.idle() || mDataStore.failed()) {
        OfflineActionCreator.requestOfflinePackageCountries();
      }
    }
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  /**
   * Copies the nearby packages and top cities into the shared header section, then swaps in a new
   * adapter built from the current country list.
   */
  public void notifyDataChanged() {
    mHeaderSection.setNearbyRegions(mNearbyStore.get());
    mHeaderSection.setTopRegions(mTopCities);

    OfflineRegionAdapter adapter = new OfflineRegionAdapter(mDataStore.get(), mHeaderSection, mRegionClickListener);
    mList.setAdapter(adapter);
  }

  /**
   * Builds one section per first character of the region names, placed after the header section at
   * index 0, and exposes the section letters through SectionIndexer.
   */
  final static class OfflineRegionAdapter extends SectionedAdapter implements SectionIndexer {

    private HashMap<Character, List<OfflineRegion>> mBuckets = null;
    private Character[] mSectionIndicatorObjects = null;

    public OfflineRegionAdapter(List<OfflineRegion> data, SectionedAdapter.SectionAdapter headerSection, OfflineRegionSection.Listener listener) {
      super();

      addSection(headerSection);

      mBuckets = new HashMap<>();
      for (OfflineRegion region : data) {
        // Grouping uses the exact first char, so 'a' and 'A' land in different buckets, and an
        // empty name makes charAt(0) throw. Regions keep their input order inside a bucket.
        char key = region.getName().charAt(0);
        if (!mBuckets.containsKey(key)) {
          mBuckets.put(key, new ArrayList<OfflineRegion>());
        }

        mBuckets.get(key).add(region);
      }

      List<List<OfflineRegion>> buckets = new ArrayList<>(mBuckets.values());
      // Buckets are ordered by the name of their first-inserted region; for example, buckets
      // [Austria, Albania] and [Belgium] compare "Austria" with "Belgium", which puts the A
      // section first.
      Collections.sort(buckets, new Comparator<List<OfflineRegion>>() {
        @Override
        public int compare(List<OfflineRegion> a, List<OfflineRegion> b) {
          return a.get(0).getName().compareTo(b.get(0).getName());
        }
      });

      // Sections are added in bucket order, so section index i+1 holds bucket i, matching the
      // indicator array below.
      for (List<OfflineRegion> bucket : buckets) {
        OfflineRegionSection section = new OfflineRegionSection();
        section.setRegions(bucket);
        section.setListener(listener);
        addSection(section);
      }

      // the first indicator stands for the header section
      mSectionIndicatorObjects = new Character[buckets.size() + 1];
      // For buckets A and B the array becomes ['*', 'A', 'B']; with no regions it holds only '*'.
      mSectionIndicatorObjects[0] = '*';
      for (int i=0; i < buckets.size(); ++i) {
        mSectionIndicatorObjects[i + 1] = buckets.get(i).get(0).getName().charAt(0);
      }
    }

    @Override
    public Object[] getSections() {
      return mSectionIndicatorObjects;
    }

    @Override
    public int getPositionForSection(int section) {
      return getStartingPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int pos) {
      // Positions past the last item map to the last section instead of being looked up.
      return pos < getItemCount() ? getSectionIndexForPosition(pos) : numberOfSections() - 1;
    }
  }

  /**
   * Shows the regions of one letter bucket, keeping its own copy of the list passed to setRegions.
   */
  final static class OfflineRegionSection extends SectionedAdapter.SectionAdapter<OfflineCountryViewHolder> {
    private final ArrayList<OfflineRegion> mRegions = new ArrayList<OfflineRegion>();
    Listener mListener = null;

    private OfflineRegionSection() {
    }

    public void setRegions(List<OfflineRegion> regions) {
      mRegions.clear();
      mRegions.addAll(regions);
    }

    public void setListener(Listener listener) {
      mListener = listener;
    }

    @Override
    public OfflineCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return OfflineCountryViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(OfflineCountryViewHolder holder, int position, int viewType) {
      final OfflineRegion region = mRegions.get(position);
      // The second argument is true only for the first row of the bucket.
      holder.setData(region, position == 0);
      // The click listener is replaced on every bind, so a recycled row reports the region it
      // currently shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (mListener != null) {
            mListener.onCountrySelected(region);
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return mRegions.size();
    }

    public interface Listener {
      void onCountrySelected(OfflineRegion region);
    }
  }

  /**
   * Lays out the rows above the letter sections. With n > 0 nearby packages: position 0 is the top
   * cities view, 1 the nearby header, 2 to n+1 the packages and n+2 the all-countries header. With
   * n = 0, position 1 is the all-countries header.
   */
  final static class HeaderSectionAdapter extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {
    private final List<OfflinePackage> mNearbyRegions = new ArrayList<>();
    private final List<TopOfflineCity> mTopRegions = new ArrayList<>();
    private static final int POSITION_TOP_PLACES = 0;
    private static final int POSITION_NEARBY_PLACES_HEADER = 1;
    private static final int POSITION_NEARBY_PLACES_START = 2;
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_TOP_PLACES = 1;
    private static final int TYPE_NEARBY_REGION = 2;

    private HeaderSectionAdapter() {
    }

    public void setNearbyRegions(List<OfflinePackage> regions) {
      mNearbyRegions.clear();
      mNearbyRegions.addAll(regions);
      notifyDataSetChanged();
    }

    public void setTopRegions(List<TopOfflineCity> regions) {
      mTopRegions.clear();
      mTopRegions.addAll(regions);
      notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;
      // Returns null for any type other than the three defined ones, which getItemViewType never
      // produces.
      switch (viewType) {
        case TYPE_TOP_PLACES:
          holder = new RecyclerView.ViewHolder(new TopOfflineCitiesView(parent.getContext())) {
          };
          break;
        case TYPE_SECTION_HEADER:
          holder = ListSectionHeaderHolder.create(parent.getContext(), parent);
          break;
        case TYPE_NEARBY_REGION:
          holder = OfflinePackageViewHolder.create(parent.getContext(), parent);
          break;
      }

      return holder;
    }

    private void bindNearbyPackage(OfflinePackageViewHolder holder, final OfflinePackage op) {
      // The row's update flag comes from OfflinePackageUpdatesStore, looked up by package id.
      holder.setData(op, OfflinePackageUpdatesStore.getInstance().hasUpdate(op.packageId));
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.trackEvent(view.getContext(), "downloadmanager", "downloadmanager-nearby", op.name);
          view.getContext().startActivity(OfflinePackageDetailActivity.getIntent(view.getContext(), op));
        }
      });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
      // The branch order must match getItemViewType, because each branch casts the holder to the
      // class created for that type.
      if (position == POSITION_TOP_PLACES) {
        final TopOfflineCitiesView topView = (TopOfflineCitiesView) holder.itemView;
        topView.setData(mTopRegions);
        topView.setListener(new TopOfflineCitiesView.OnCitySelectedListener() {
          @Override
          public void onCitySelected(TopOfflineCity city) {
            AnalyticsManager.trackEvent(topView.getContext(), "downloadmanager", "downloadmanager-top", city.name);
            topView.getContext().startActivity(OfflinePackageDetailActivity.getIntent(topView.getContext(), city.id));
          }
        });
      }
      else if (mNearbyRegions.size() > 0 && position == POSITION_NEARBY_PLACES_HEADER) {
        ((ListSectionHeaderHolder) holder).setTitleText(holder.itemView.getContext().getString(R.string.offline_map_nearby_cities));
      }
      else if (mNearbyRegions.size() > 0 && position - POSITION_NEARBY_PLACES_START < mNearbyRegions.size()) {
        bindNearbyPackage((OfflinePackageViewHolder) holder, mNearbyRegions.get(position - POSITION_NEARBY_PLACES_START));
      }
      else {
        ((ListSectionHeaderHolder) holder).setTitleText(holder.itemView.getContext().getString(R.string.offline_map_all_countries));

      }
    }

    @Override
    public int getItemCount() {
      // Example: 3 nearby packages give 1 + 3 + 2 = 6 rows; with none the count is 2, the top
      // cities view and the all-countries header.
      int c = 0;
      if (mNearbyRegions.size() > 0) {
        c += 1 + mNearbyRegions.size();
      }
      c += 2;
      return c;
    }

    @Override
    public int getItemViewTypeCount() {
      return 3;
    }

    @Override
    public int getItemViewType(int position) {
      // The default is the section header type, which covers the all-countries header at the last
      // position.
      int type = TYPE_SECTION_HEADER;
      if (position == POSITION_TOP_PLACES) {
        type = TYPE_TOP_PLACES;
      }
      else if (mNearbyRegions.size() > 0 && position == POSITION_NEARBY_PLACES_HEADER) {
        type = TYPE_SECTION_HEADER;
      }
      else if (mNearbyRegions.size() > 0 && position - POSITION_NEARBY_PLACES_START < mNearbyRegions.size()) {
        type = TYPE_NEARBY_REGION;
      }
      return type;
    }
  }
}
