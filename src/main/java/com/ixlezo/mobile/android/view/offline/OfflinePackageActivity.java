/*
 * Runs the offline-maps screen: a two-tab pager with saved packages and a country list, a search
 * bar, and a fragment container that overlays results. Typing in the search bar puts a search
 * fragment over the container as a back-stack entry, and clearing the query pops it with a back
 * press. Picking a country adds a region package list on top and titles the screen with the region
 * name; back clears it. Network and installed-package store listeners are added in onResume and
 * removed in onPause. The store listener picks the first tab once the store has loaded. The region
 * and search fragment references are saved and restored across recreation.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.view.LeftDrawerActivity;
import com.ixlezo.mobile.android.view.LeftDrawerView;
import com.ixlezo.mobile.android.view.search.IxlezoSearchBar;

public class OfflinePackageActivity extends LeftDrawerActivity {

  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate to recover the fragment
   * instances that the FragmentManager recreates.
   */
  private static final String STATE_KEY_ALL_PACKAGES_FRAGMENT = "all_fragment";
  private static final String STATE_KEY_SEARCH_PACKAGES_FRAGMENT = "search_fragment";

  /**
   * Pager positions, also used as indexes into TAB_TITLES, so position 0 shows the saved title and
   * 1 the all title.
   */
  private static final int TAB_SAVED = 0;
  private static final int TAB_ALL   = 1;

  private static final int[] TAB_TITLES = new int[] {
      R.string.offline_map_tab_saved,
      R.string.offline_map_tab_all
  };

  @Bind(R.id.tab_layout)        TabLayout mTabLayout;
  @Bind(R.id.tab_content)       ViewPager mViewPager;
  @Bind(R.id.search_bar)        IxlezoSearchBar mSearchBar;

  private SavedPackagesFragment mSavedPackagesFragment;
  /**
   * Restored in onCreate or else created in onPostCreate; search bar callbacks check it for null.
   */
  SearchPackagesFragment mSearchFragment;
  private AllPackagesFragment mAllPackagesFragment;
  private OfflinePackageCountriesFragment mCountriesFragment;
  /**
   * Becomes true after the first tab selection so later store changes don't move the pager.
   */
  boolean mViewPagerSet = false;
  /**
   * Keeps the autocomplete analytics event to once per activity instance.
   */
  private boolean mSentAutocompleteAnalytics = false;

  private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener() {
    @Override
    public void onNetworkStatusChange(int state) {
      // Same call onResume makes, repeated on each connectivity change.
      bindNetwork();
    }
  };

  private OfflinePackageCountriesFragment.Listener mCountrySelectedListener
      = new OfflinePackageCountriesFragment.Listener() {
    @Override
    public void onRegionSelected(OfflineRegion offlineRegion) {
      AnalyticsManager.trackEvent(OfflinePackageActivity.this, "downloadmanager",
                                  "downloadmanager-country", offlineRegion.getName());
      // Logs the region name first, then opens that region's package list.
      onShowPackagesInCountry(offlineRegion);
    }
  };

  private IxlezoSearchBar.Listener mSearchBarListener = new IxlezoSearchBar.Listener() {
    @Override
    public void onMenuClicked() {
      onMenuClick();
    }

    @Override
    public void onQueryChanged(String query) {
      // Typing "a" shows the search fragment and forwards the query. Deleting back to "" takes the
      // else branch and pops it. A null search fragment also takes the else branch.
      if (query.length() >= 1 && mSearchFragment != null) {
        showSearchFragment();
        mSearchFragment.onQueryChange(query);
      }
      else {
        hideSearchFragment();
      }
    }

    @Override
    public boolean onQuerySubmit(String query) {
      // Submit is reported as not handled; results come only through onQueryChanged.
      return false;
    }
  };

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Lifecycle

  public static Intent getIntent(Context context) {
    // Explicit intent with no extras; the activity needs no arguments.
    return new Intent(context, OfflinePackageActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offline_packages);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // Must come before setListener, because mSearchBar is null until ButterKnife binds it.
    ButterKnife.bind(this);
    mSearchBar.setListener(mSearchBarListener);

    // Reuses the fragments the FragmentManager restored, so the isAdded checks below look at the
    // live instances rather than new ones.
    if (savedInstanceState != null) {
      mAllPackagesFragment =
          (AllPackagesFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_ALL_PACKAGES_FRAGMENT);
      mSearchFragment = (SearchPackagesFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_SEARCH_PACKAGES_FRAGMENT);
    }

    // Tabs are not attached to the TabLayout here; the installed-packages listener does that after
    // choosing the start tab.
    mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Logs one analytics event per tab selection, for either tab.
        if (position == TAB_ALL) {
          AnalyticsManager.trackEvent(mViewPager.getContext(),
                                      "downloadmanager", "downloadmanager-all");
        }
        else if (position == TAB_SAVED) {
          AnalyticsManager.trackEvent(mViewPager.getContext(),
                                      "downloadmanager", "downloadmanager-saved");
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // onPostCreate runs after onCreate, so a new search fragment is built only when none was
    // restored.
    if (mSearchFragment == null) {
      mSearchFragment = SearchPackagesFragment.newInstance();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // putFragment needs a fragment the manager currently holds, hence the isAdded checks.
    if (mAllPackagesFragment != null && mAllPackagesFragment.isAdded()) {
      getSupportFragmentManager().putFragment(outState, STATE_KEY_ALL_PACKAGES_FRAGMENT, mAllPackagesFragment);
    }
    if (mSearchFragment != null && mSearchFragment.isAdded()) {
      getSupportFragmentManager().putFragment(outState, STATE_KEY_SEARCH_PACKAGES_FRAGMENT, mSearchFragment);
    }
  }

  final void bindNetwork() {
  }

  final void showSearchFragment() {
    // While offline, a dialog appears instead and the search fragment stays hidden.
    if (NetworkConnectivity.getInstance().isOffline()) {
      new AlertDialog.Builder(this)
          .setTitle(R.string.your_in_offline_mode_title)
          .setMessage(R.string.your_in_offline_mode_subtitle)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
    else if (!mSearchFragment.isAdded()) {
      if (!mSentAutocompleteAnalytics) {
        mSentAutocompleteAnalytics = true;
        AnalyticsManager.trackEvent(this, "downloadmanager", "downloadmanager-search-autocomplete");
      }
      // The replace goes on the back stack as "search", so hideSearchFragment can pop it with a
      // back press. commitAllowingStateLoss lets it run after state is saved. An
      // IllegalStateException is swallowed and search simply doesn't appear.
      try {
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.fragment_container, mSearchFragment)
            .addToBackStack("search")
            .commitAllowingStateLoss();
      } catch (IllegalStateException ignored) {
      }
    }
  }

  final void hideSearchFragment() {
    if (mSearchFragment != null && mSearchFragment.isAdded()) {
      // Relies on the search transaction being the top back-stack entry, so a back press pops just
      // it.
      onBackPressed();
    }
  }

  final void onShowPackagesInCountry(OfflineRegion region) {
    // Only one region list at a time: picking another country while one is shown does nothing. It
    // is added above the container, not replaced, and can be popped from the "all_packages"
    // back-stack entry.
    if (mAllPackagesFragment == null || !mAllPackagesFragment.isAdded()) {
      mAllPackagesFragment = AllPackagesFragment.newInstance(region);
      getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
          .add(R.id.fragment_container, mAllPackagesFragment)
          .addToBackStack("all_packages")
          .commit();
      setTitle(region.getName());
    }
  }

  private void hideAllPackagesFragment() {
    if (mAllPackagesFragment != null) {
      getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
          .remove(mAllPackagesFragment)
          .commit();
      mAllPackagesFragment = null;
      setTitle(R.string.offline_map_activity_title);
    }
  }

  @Override
  public void onBackPressed() {
    // When back will pop the region list (search not showing), drop its reference and restore the
    // default title before super pops it. If search is showing, back pops only search and keeps
    // the region title.
    if (mAllPackagesFragment != null && !mSearchFragment.isAdded()) {
      mAllPackagesFragment = null;
      setTitle(R.string.offline_map_activity_title);
    }
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    bindNetwork();
    // Listeners are added before the request, so a change the request triggers isn't missed.
    NetworkConnectivity.getInstance().addListener(mNetworkListener);
    OfflinePackageInstalledStore.getInstance().addOnChangeListener(mInstalledPackagesListener);
    // An idle store is asked to load and the listener runs when it changes. Otherwise the listener
    // runs at once so an already-loaded store still picks the tab.
    if (OfflinePackageInstalledStore.getInstance().idle()) {
      OfflineActionCreator.requestInstalledPackages();
    } else {
      mInstalledPackagesListener.onChange();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Mirrors the registrations in onResume so no callbacks reach a paused activity.
    NetworkConnectivity.getInstance().removeListener(mNetworkListener);
    OfflinePackageInstalledStore.getInstance().removeOnChangeListener(mInstalledPackagesListener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared before unbind, which nulls mSearchBar.
    mSearchBar.setListener(null);
    ButterKnife.unbind(this);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // LeftDrawerActivity

  @Override
  protected LeftDrawerView.Tab getTabId() {
    // Marks this screen's entry in the left drawer.
    return LeftDrawerView.Tab.OFFLINE;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Installed Package LISTENER

  private Store.OnChangeListener mInstalledPackagesListener = new Store.OnChangeListener() {
    @Override
    public void onChange() {
      // Picks the starting tab only once, on the first change after the installed-packages store
      // has loaded; later store changes leave the user's tab alone. With 0 installed packages the
      // pager opens on TAB_ALL, otherwise on TAB_SAVED. Tabs are attached to the pager
      // only after that choice.
      if (OfflinePackageInstalledStore.getInstance().loaded() && !mViewPagerSet) {
        mViewPagerSet = true;
        int itemNumber = TAB_ALL;
        if (OfflinePackageInstalledStore.getInstance().get().size() != 0) {
          itemNumber = TAB_SAVED;
        }
        mViewPager.setCurrentItem(itemNumber);
        mTabLayout.setupWithViewPager(mViewPager);
      }
    }
  };

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Pager ADAPTER

  private class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      // Fragments are cached in fields so each position keeps one instance. The countries fragment
      // gets its selection listener again on each call.
      Fragment fragment;
      if (i == TAB_ALL) {
        if (mCountriesFragment == null) {
          mCountriesFragment = OfflinePackageCountriesFragment.newInstance();
        }
        mCountriesFragment.setListener(mCountrySelectedListener);
        fragment = mCountriesFragment;
      } else if (i == TAB_SAVED) {
        if (mSavedPackagesFragment == null) {
          mSavedPackagesFragment = SavedPackagesFragment.newInstance();
        }
        fragment = mSavedPackagesFragment;
      } else {
        // getCount is 2, so only positions 0 and 1 reach here normally.
        throw new RuntimeException("Unknown Tab");
      }

      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The manager may return a restored fragment instead of calling getItem. The countries field
      // is then repointed at it and the listener reattached, so country taps still reach this
      // activity after recreation.
      Object item = super.instantiateItem(container, position);
      if (item instanceof OfflinePackageCountriesFragment) {
        mCountriesFragment = (OfflinePackageCountriesFragment) item;
        mCountriesFragment.setListener(mCountrySelectedListener);
      }
      return item;
    }

    @Override
    public int getCount() {
      // Two tabs, one per title.
      return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(TAB_TITLES[position]);
    }
  }
}
