/*
 * Shows a city guide for one Region: a collapsing header with cover image, toolbar and a tab strip
 * whose pages are filtered place lists. Filters come from a bundled JSON asset and drive the pager
 * adapter, tab titles and analytics. Region-specific content is applied by bindData, which runs
 * only while the fragment is resumed and has a region. That happens from setRegion and again from
 * onResume. While a user is logged in, a personalized places store is created and kept registered
 * across resumes, and it feeds the header's user list. The toolbar's colors fade in as the app bar
 * collapses.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.SearchActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.ExplorePlacesStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.imagelistener.RevealOrFadeImageListener;
import com.ixlezo.mobile.android.view.offline.OfflinePackageDetailActivity;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellView;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CityGuideListFragment extends Fragment {

    /**
     * Bundle key under which mRegion survives recreation; onSaveInstanceState writes it and
     * onCreate reads it back.
     */
    private static final String STATE_KEY_REGION = "region";

    @Bind(R.id.statusbar_scrim) View mStatusbarScrim;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.appbarlayout) AppBarLayout mAppBarLayout;
    @Bind(R.id.tab_layout) TabLayout mTabLayout;
    @Bind(R.id.cover_image) SmartImageView mCoverImage;
    @Bind(R.id.view_on_map) View mViewOnMap;
    @Bind(R.id.city_guide_header) CityGuideHeader mHeader;
    @Bind(R.id.tab_content) ViewPager mViewPager;
    @Bind(R.id.review_upsell) ReviewUpsellView mReviewUpsellView;

    /**
     * Set by instantiate or restored in onCreate; bindData does nothing while this is null.
     */
    Region mRegion;
    /**
     * Starts empty and is replaced in onViewCreated; the adapter reads this field on every call,
     * so it sees the loaded list even though it is built first.
     */
    ArrayList<CityGuideFilter> mFilters = new ArrayList<>();
    FragmentPagerAdapter mPagerAdapter;
    /**
     * Stays null until createStore runs for a logged-in user while resumed, and returns to null in
     * destroyStore.
     */
    ExplorePlacesStore mPersonalizedPlacesStore = null;

    /**
     * The region is stored right away, but the bindData call inside setRegion does nothing until
     * the fragment is resumed.
     */
    public static CityGuideListFragment instantiate(Region region) {
        CityGuideListFragment fragment = new CityGuideListFragment();
        fragment.setRegion(region);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On recreation the region comes from the saved state rather than from instantiate.
        if (savedInstanceState != null) {
            mRegion = savedInstanceState.getParcelable(STATE_KEY_REGION);
        }
        
        OfflinePackageInstalledStore store = OfflinePackageInstalledStore.getInstance();
        // Installed packages are requested only when the store is idle, which avoids repeating a
        // request that is already under way or finished.
        if (store.idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_guide_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding here covers a region set before the fragment was resumed, and also refreshes
        // offline-dependent UI on each return.
        bindData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only detaches the change listener; the store keeps its data and registration until
        // onDestroy.
        pauseStore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangeListener);
        destroyStore();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any bound field is touched below.
        ButterKnife.bind(this, view);

        // Show upsell if we should see it
        if (NetworkConnectivity.getInstance().isOnline() && ReviewUpsellUtils.shouldShow(getActivity())) {
            final FragmentActivity activity = getActivity();
            // Each of the three listener callbacks marks the prompt finished and hides the view,
            // so it is not shown again once handled.
            AnalyticsManager.trackEvent(activity, "review-prompt", "review-prompt", null, "explore");
            mReviewUpsellView.setVisibility(View.VISIBLE);
            mReviewUpsellView.setAnalyticsDescription("explore");
            mReviewUpsellView.setListener(new ReviewUpsellView.Listener() {
                @Override
                public void leaveFeedback() {
                    ReviewUpsellUtils.setFinished(activity, true);
                    CommonUtils.showFeedbackBottomSheet(activity);
                    mReviewUpsellView.setVisibility(View.GONE);
                }

                @Override
                public void leaveReview() {
                    ReviewUpsellUtils.setFinished(activity, true);
                    ReviewUpsellUtils.showStore(activity);
                    mReviewUpsellView.setVisibility(View.GONE);
                }

                @Override
                public void dismiss() {
                    ReviewUpsellUtils.setFinished(activity, true);
                    mReviewUpsellView.setVisibility(View.GONE);
                }
            });
        }

        mToolbar.setNavigationIcon(R.drawable.icon_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mToolbar.inflateMenu(R.menu.city_guide);
        // The handler does not check which item was clicked; every click runs the download flow
        // below and returns true.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens package details only if the region has a package id and the device is
                // online; otherwise the click is consumed with no effect.
                if (!StringUtils.isEmpty(mRegion.offlinePackageId) && NetworkConnectivity.getInstance().isOnline()) {
                    boolean isLoggedIn = SessionManager.getInstance(getContext()).getCurrentUser() != null;
                    // The numeric value sent is 0 for a logged-in user and 1 for a guest.
                    AnalyticsManager.trackEvent(getContext(), "explore", "explore-download", mRegion.id, isLoggedIn ? 0 : 1, mRegion.name);

                    startActivity(OfflinePackageDetailActivity.getIntent(getContext(), mRegion.offlinePackageId));
                }
                return true;
            }
        });
        // Child fragment manager, so the page fragments belong to this fragment's lifecycle.
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());

        // Removed again in onDestroy.
        mAppBarLayout.addOnOffsetChangedListener(mOffsetChangeListener);
        mViewOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter and the page fragment are both picked by the pager's current index,
                // so they always describe the same tab.
                CityGuideFilter filter = mFilters.get(mViewPager.getCurrentItem());
                CityGuideFilteredContentFragment fragment = mPagerAdapter.getItemForIndex(mViewPager.getCurrentItem());

                // Nothing happens until the page has loaded its places, and the map is shown only
                // when the host is a CityGuideActivity.
                if (fragment.placesLoaded()) {
                    AnalyticsManager.trackEvent(v.getContext(), "explore", "explore-featured-place-mapview");

                    List<Place> places = fragment.places();
                    if (getActivity() instanceof CityGuideActivity) {
                        ((CityGuideActivity) getActivity()).showMapView(filter, places);
                    }
                }
            }
        });

        mHeader.setPersonalizationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the store's current places and shows them in a full-screen fragment above
                // the activity content, which the back button removes.
                List<Place> places = mPersonalizedPlacesStore.get();
                CityGuideAllPersonalizationFragment fragment = new CityGuideAllPersonalizationFragment();
                fragment.setData(places);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up,
                                R.anim.slide_out_down,
                                R.anim.slide_in_up,
                                R.anim.slide_out_down)
                        .add(android.R.id.content, fragment)
                        .addToBackStack("city_guide_personalization")
                        .commit();
            }
        });

        // Loaded before setAdapter, so the first getCount call sees the real filter count.
        mFilters = CityGuideFilter.createFromAsset(getContext(), "city_guide_filters.json");

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index maps directly to the filter list index, the same order the
                // adapter uses.
                CityGuideFilter filter = mFilters.get(position);
                AnalyticsManager.trackEvent(getContext(), "explore", "explore-filter", filter.name, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout.setupWithViewPager(mViewPager);
        // Set after setupWithViewPager; this listener moves the pager itself after starting the
        // toolbar collapse.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                collapseToolbar();
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // Toolbar animation code
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private AppBarLayout.OnOffsetChangedListener mOffsetChangeListener =
            new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Collapsed share of the app bar, from 0 when fully expanded to 1 when fully
                    // collapsed; a zero range with zero offset gives NaN, which fails both
                    // comparisons below and leaves alpha at 0.
                    float fraction = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                    float alpha;
                    // Fully transparent up to 30% collapse, then a linear ramp to opaque at 50%;
                    // for example an offset of -40 on a range of 100 gives fraction 0.4, alpha
                    // about 0.5 and intAlpha 127.
                    if (fraction > 0.5f) {
                        alpha = 1.0f;
                    } else if (fraction > 0.3f) {
                        alpha = (fraction - 0.3f) / 0.19999999f;
                    } else {
                        alpha = 0.0f;
                    }
                    // The clamp keeps the value in 0..255 even when float rounding pushes alpha
                    // slightly past 1 near fraction 0.5.
                    int intAlpha = Math.max(0, Math.min(255, (int) (alpha * 255)));
                    mStatusbarScrim.setAlpha(alpha);
                    mToolbar.setTitleTextColor(Color.argb(intAlpha, 0xff, 0xff, 0xff));

                    // The toolbar background is the primary color at the same alpha, so the title
                    // and the background fade in together.
                    int color = ContextCompat.getColor(getContext(), R.color.color_primary);
                    color = ColorUtils.setAlphaComponent(color, intAlpha);
                    mToolbar.setBackgroundColor(color);
                }
            };
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the region so onCreate can restore it after recreation.
        outState.putParcelable(STATE_KEY_REGION, mRegion);
    }

    /**
     * Safe to call before the view exists, because bindData checks isResumed first.
     */
    protected void setRegion(Region region) {
        mRegion = region;
        bindData();
    }

    /**
     * Pushes the store's current users into the header each time the store reports a change.
     */
    private Store.OnChangeListener mPersonalizationStoreListener = new Store.OnChangeListener() {
        @Override public void onChange() {
            mHeader.setUsers(mPersonalizedPlacesStore.users());
        }
    };

    /**
     * A store is built and its places requested only once, only while resumed and only for a
     * logged-in user; the request is limited to the region's bounding box and 50 results.
     */
    private void createStore() {
        if (isResumed()) {
            if (mPersonalizedPlacesStore == null) {
                SessionManager session = SessionManager.getInstance(getContext());

                if (session.getCurrentUser() != null) {
                    mPersonalizedPlacesStore = new ExplorePlacesStore();
                    mPersonalizedPlacesStore.addOnChangeListener(mPersonalizationStoreListener);
                    SearchActionCreator.requestExplorePlaces(getActivity(),
                            mPersonalizedPlacesStore.storeId(),
                            mRegion.boundingBox(),
                            50,
                            true);
                }
            }
        }

        // Removing before adding keeps exactly one registration of the listener, whether it was
        // just added above or was removed in pauseStore.
        if (mPersonalizedPlacesStore != null) {
            mPersonalizedPlacesStore.removeOnChangeListener(mPersonalizationStoreListener);
            mPersonalizedPlacesStore.addOnChangeListener(mPersonalizationStoreListener);
            mPersonalizedPlacesStore.register();
        }
    }

    /**
     * Keeps the store so that createStore can reattach it on the next resume without a new
     * request.
     */
    private void pauseStore() {
        if (mPersonalizedPlacesStore != null) {
            mPersonalizedPlacesStore.removeOnChangeListener(mPersonalizationStoreListener);
        }
    }

    /**
     * After this, createStore can build a new store and send a fresh request.
     */
    private void destroyStore() {
        if (mPersonalizedPlacesStore != null) {
            mPersonalizedPlacesStore.removeOnChangeListener(mPersonalizationStoreListener);
            mPersonalizedPlacesStore.unregister();
            mPersonalizedPlacesStore = null;
        }
    }

    /**
     * Picks one of six placeholder drawables based on the region id, so a given id always gets the
     * same image.
     */
    private int placeholderResId(Region mRegion) {
        // A negative hashCode gives a negative remainder, for example -7 % 6 = -1, which matches
        // no case and falls back to placeholder 0, as a null id does.
        int id = mRegion.id == null ? 0 : mRegion.id.hashCode() % 6;
        switch (id) {
            case 0:
                return R.drawable.guide_placeholder_0;
            case 1:
                return R.drawable.guide_placeholder_1;
            case 2:
                return R.drawable.guide_placeholder_2;
            case 3:
                return R.drawable.guide_placeholder_3;
            case 4:
                return R.drawable.guide_placeholder_4;
            case 5:
                return R.drawable.guide_placeholder_5;
        }
        return R.drawable.guide_placeholder_0;
    }

    /**
     * Applies region data to the toolbar, menu, cover image and header, then starts the
     * personalized store; it runs only once the view is bound and resumed.
     */
    private void bindData() {
        if (isResumed() && mRegion != null) {
            if (mRegion.name != null) {
                mToolbar.setTitle(mRegion.name);
            } else {
                mToolbar.setTitle(R.string.action_explore);
            }

            MenuItem downloadItem = mToolbar.getMenu().findItem(R.id.action_download);

            boolean packageInstalled = false;
            if (mRegion.offlinePackageId != null) {
                packageInstalled = OfflinePackageInstalledStore.getInstance().installedPackage(mRegion.offlinePackageId) != null;
            }

            // The download action shows only for a region with a package that is not yet installed
            // and only while online.
            if (mRegion.offlinePackageId != null && NetworkConnectivity.getInstance().isOnline() && !packageInstalled) {
                downloadItem.setVisible(true);
                downloadItem.setEnabled(true);
            } else {
                downloadItem.setVisible(false);
                downloadItem.setEnabled(false);
            }

            // Offline, the cover comes from the installed package's stored bitmap, or from a
            // placeholder when that package has none.
            if (NetworkConnectivity.getInstance().isOffline()) {
                Bitmap bitmap = OfflinePackageManager.getInstance().regionCoverImage(mRegion.id);
                mCoverImage.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    mCoverImage.setImageBitmap(bitmap);
                } else {
                    mCoverImage.setImageResource(placeholderResId(mRegion));
                }
            } else {
                // Online, the cover is loaded from its URL with a reveal or fade animation;
                // without a URL the placeholder is shown instead.
                if (!TextUtils.isEmpty(mRegion.coverImage)) {
                    mCoverImage.setImageUrl(mRegion.coverImage,
                            new RevealOrFadeImageListener(mCoverImage)
                                    .animateIfInstant(true));
                } else {
                    mCoverImage.setVisibility(View.VISIBLE);
                    mCoverImage.setImageResource(placeholderResId(mRegion));
                }
            }

            // Called on every bind; createStore reuses an existing store and only re-attaches its
            // listener.
            createStore();

            mHeader.setRegion(mRegion);
        }
    }

    /**
     * Collapses the app bar with animation after raising the Behavior class's collapse speed.
     */
    final void collapseToolbar() {
        try {
            // The field is static, so the faster speed applies to every AppBarLayout behavior in
            // the process, not just this one.
            Field field = AppBarLayout.Behavior.class.getDeclaredField("ANIMATE_OFFSET_DIPS_PER_SECOND");
            field.setAccessible(true);
            field.setInt(null, 1800);
        } catch (Exception e) {
            // A failed reflection call is only logged, and the collapse below still runs at the
            // default speed.
            LogEx.d("Exception", e);
        }

        mAppBarLayout.setExpanded(false, true);
    }

    private void expandToolbar() {
        mAppBarLayout.setExpanded(true, true);
    }

    /**
     * Builds one filtered content page per filter and keeps weak references to the page fragments
     * so the map button can reach the current one.
     */
    class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Weak references let the fragment manager own the pages; entries are keyed by pager
         * position.
         */
        private final SparseArray<WeakReference<CityGuideFilteredContentFragment>> mFragments = new SparseArray<>();

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when no fragment exists yet for the position; each page gets the current
         * region and its filter.
         */
        @Override
        public Fragment getItem(int position) {
            CityGuideFilter filter = mFilters.get(position);
            return CityGuideFilteredContentFragment.instantiate(mRegion, filter);
        }

        @Override
        public int getCount() {
            return mFilters.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFilters.get(position).name;
        }

        /**
         * The superclass may return an existing fragment rather than calling getItem, so the
         * reference is recorded here to cover both cases.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CityGuideFilteredContentFragment fragment = (CityGuideFilteredContentFragment) super.instantiateItem(container, position);
            mFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        /**
         * Returns the fragment last recorded by instantiateItem for the position, or null once
         * that fragment has been collected.
         */
        public CityGuideFilteredContentFragment getItemForIndex(int position) {
            WeakReference<CityGuideFilteredContentFragment> ref = mFragments.get(position);
            return ref.get();
        }
    }
}
