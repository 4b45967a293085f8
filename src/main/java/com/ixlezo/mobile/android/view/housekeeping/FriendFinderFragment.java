/*
 * Lists people the signed-in user might follow across four pages: server-suggested users near a
 * map position, Facebook friends, Google+ people and phone contacts with an email address. It also
 * offers a free-text user search whose result list replaces the pages while the query has two or
 * more characters. Each external source feeds linkAndLoadUsers, which sends the raw friend list to
 * the server and adds the users it returns to a retained DataFragment holding one list per page.
 * The page adapters read those lists directly, and a shared data observer updates the
 * empty-results view whenever an adapter changes. Facebook and Google+ loading starts in onCreate
 * when the account is already linked, and otherwise from the connect buttons inside the pages;
 * contacts load when their page is selected and permission is held.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UsersAdapter;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.model.ThirdParty;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.thirdparty.GoogleProxy;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyProxy;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.holder.UserHolder;
import com.ixlezo.mobile.android.view.LeftDrawerActivity;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.widget.SlidingTabLayoutEx;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.GraphResponse;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of suggested friends/followees for the logged-in user.
 */
public class FriendFinderFragment extends ToolbarFragment implements SearchView.OnQueryTextListener {
    /**
     * Argument key for the onboarding flag; onCreate reads it only when present, so a missing key
     * or null arguments leaves onboarding off.
     */
    private static final String EXTRA_ONBOARDING_MODE = "extra_onboardingMode";

    /**
     * Sizes the per-tab user lists, the per-tab adapters and the pager; the four Tab ids 0 to 3
     * index all three, so a new Tab value needs this count raised too.
     */
    private static final int NUM_TABS = 4;

    /**
     * Each constant's id doubles as its pager position and as the index into mAdapters and the
     * DataFragment lists, so ids must stay contiguous from 0.
     */
    public enum Tab {
        IXLEZO(0), FACEBOOK(1), GOOGLE(2), CONTACTS(3);

        public final int id;

        Tab(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the four values; an id with no match, such as 4 or -1, yields null
         * rather than an exception, so callers passing pager positions must stay within NUM_TABS.
         */
        public static Tab fromId(int id) {
            for (Tab tab : values()) {
                if (tab.id == id) {
                    return tab;
                }
            }

            return null;
        }
    }

    /**
     * Request code passed to checkPermission when the contacts page is selected; a separate code
     * keeps the Google+ page's request distinguishable in the permission result.
     */
    public static final int REQUEST_CODE_CONTACTS_PERMISSION = 4;
    /**
     * Request code for the READ_CONTACTS check made when the Google+ page is selected, before the
     * Google proxy is activated.
     */
    public static final int REQUEST_CODE_CONTACTS_PERMISSION_GOOGLE = 5;

    /**
     * Retained fragment holding the user list of each tab and the search results.
     */
    public static class DataFragment extends Fragment {
        /**
         * Filled in the instance initializer with one empty list per tab, so getUserList returns a
         * non-null list for ids 0 to 3 from construction on; any other index throws
         * IndexOutOfBoundsException.
         */
        private final List<List<User>> mUserLists = new ArrayList<List<User>>() {{
            for (int i = 0; i < NUM_TABS; i++) {
                add(new ArrayList<User>());
            }
        }};

        /**
         * Last applied search result list; stays null until the first autocomplete response is
         * accepted in onQueryTextChange.
         */
        private List<User> mSearchData;

        public List<User> getSearchData() {
            return mSearchData;
        }

        public void setSearchData(List<User> data) {
            mSearchData = data;
        }

        /**
         * Returns the stored list itself, so callers clear it, addAll to it and read it in place;
         * the tab adapters count and bind straight from this object.
         */
        public List<User> getUserList(int tab) {
            return mUserLists.get(tab);
        }

        /**
         * Add a user for the specified tab. In case of a duplicate id being added, the new user is ignored.
         * @param tab
         * @param user
         */
        public void addUser(int tab, User user) {
            // The duplicate check is a linear scan by id, so adding n users costs O(n²)
            // comparisons; for example, linking returns ids a, b, a and only two users are stored,
            // the first a winning.
            List<User> list = getUserList(tab);

            // Look for duplicates and return if found.
            for (User otherUser : list) {
                if (otherUser.getId().equals(user.getId())) {
                    return;
                }
            }

            list.add(user);
        }
    }

    /**
     * Used both as the fragment manager tag for the retained DataFragment and as the bundle key in
     * onSaveInstanceState.
     */
    private static final String STATE_KEY_DATA_FRAGMENT = "key_dataFragment";

    /**
     * Fallback centre for suggested-user queries, used when the map state is skipped or absent and
     * the device reports no position.
     */
    private static final LonLat DEFAULT_POSITION = new LonLat(-73.984638, 40.759211);

    /**
     * Retained across configuration changes; every tab list and adapter reads from it, so it must
     * be set in onCreate before any adapter is bound.
     */
    DataFragment mDataFragment;

    /**
     * Stays null until loginToFacebook runs; onActivityResult forwards results to it only once it
     * exists.
     */
    private CallbackManager mCallbackManager;

    /**
     * Created in onCreate and fed the fragment lifecycle (resume, pause, stop, destroy and
     * activity results) so its Google API connection follows the fragment.
     */
    GoogleProxy mGoogleProxy;

    private SearchView mSearchView;

    /**
     * Whether the fragment is shown during onboarding; hides the search UI and disables item clicks.
     */
    private boolean mOnboardingMode;

    ViewPager mViewPager;

    SlidingTabLayoutEx mTabLayout;

    /**
     * Tab header view currently marked selected; onPageSelected clears it before marking the new
     * one.
     */
    View mLastTab;

    /**
     * Shared empty-results view, toggled by bindNoResultsView for both the search list and the tab
     * pages, and hidden on the social pages while their connect prompt is showing.
     */
    View mNoResultsView;

    /**
     * Connect containers of the Facebook and Google tabs.
     */
    View mConnectFacebookView, mConnectGoogleView;

    /**
     * User search results
     */
    RecyclerView mSearchResultsList;

    /**
     * Pending autocomplete requests mapped to the time each was fired; an entry is removed when
     * its response arrives.
     */
    final Map<UUID, Long> mRequests = new HashMap<>();

    /**
     * Fire time of the newest autocomplete response shown so far; starts at 0, so the first
     * response with a positive fire time passes the freshness check.
     */
    long mLastRequest;

    /**
     * Centre for the suggested-users query, chosen in onCreate from map state, device position or
     * DEFAULT_POSITION.
     */
    LonLat mPosition;

    /**
     * Search radius sent with the suggested-users query; starts from the integer resource and is
     * replaced by the map radius when map state is used.
     */
    float mRadius;

    /**
     * One adapter per tab, built at construction in tab-id order so mAdapters.get(tab.id) matches
     * each page.
     */
    final List<FriendFinderAdapter> mAdapters = new ArrayList<FriendFinderAdapter>() {{
        for (int i = 0; i < NUM_TABS; i++) {
            FriendFinderAdapter adapter = new FriendFinderAdapter(Tab.fromId(i));

            // mListObserver is declared further down, so it is still null while this field
            // initializer runs; the observer is attached in onCreate instead.
            if (mListObserver != null) {
                adapter.registerAdapterDataObserver(mListObserver);
            }

            add(adapter);
        }
    }};

    /**
     * Page views cached by position; instantiateItem inflates a page once and returns the cached
     * view afterwards, and destroyItem never removes it.
     */
    HashMap<Integer, View> mViews;

    /**
     * Attached to every tab adapter and to the search results adapter, so any notifyDataSetChanged
     * re-evaluates the empty-results view.
     */
    final android.support.v7.widget.RecyclerView.AdapterDataObserver mListObserver =
            new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Passes the pager's page even when the search list changed; bindNoResultsView itself
            // checks whether the tabs or the search list are showing.
            bindNoResultsView(mViewPager.getCurrentItem());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null current user skips the Facebook load and the Google activation below, but the
        // rest of setup still runs.
        User currentUser = SessionManager.getInstance(getActivity()).getCurrentUser();
        if (currentUser != null) {
            // Load friends from Facebook at launch time.
            if (currentUser.getFacebookId() != null) {
                // Only an already linked Facebook account triggers an automatic load; otherwise
                // the Facebook page shows its connect button.
                loadFacebookFriends();
            }
        }

        // The proxy is created for every user so lifecycle forwarding and activity results have a
        // target even when Google is never connected.
        mGoogleProxy = new GoogleProxy(getActivity(), this, mGoogleCallbacks);
        mGoogleProxy.onCreate(savedInstanceState);

        // Load Google friends if Google is already connected and can access contacts.
        if (currentUser != null && currentUser.getGoogleId() != null)
        {
            // alreadyHasPermission only checks; no permission dialog is shown here, so without
            // READ_CONTACTS the Google load waits until the Google page is selected.
            if (PermissionUtils.alreadyHasPermission(getContext(), Manifest.permission.READ_CONTACTS ))
            {
                activateGoogleProxy();
            }
        }

        // Onboarding mode comes only from the arguments; without them it stays false.
        mOnboardingMode = false;
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(EXTRA_ONBOARDING_MODE)) {
            mOnboardingMode = arguments.getBoolean(EXTRA_ONBOARDING_MODE, false);
        }

        // Defaults first, then overridden: outside onboarding with a current map state, the map
        // centre and radius win; otherwise a device position, when present, replaces only the
        // centre and the resource radius is kept.
        mPosition = DEFAULT_POSITION;
        mRadius = getResources().getInteger(R.integer.friend_finder_default_radius);

        MapState curState = MapState.getCurrentState();

        if (!mOnboardingMode && curState != null)
        {
            mPosition = curState.getMapPosition().center;
            mRadius = curState.getMapRadius();
        }
        else
        {
            Device device = Device.getCurrentDevice(getActivity());
            if (device.hasPosition())
            {
                mPosition = new LonLat(device.mLon, device.mLat);
            }
        }

        // A fresh start creates and retains a new DataFragment; after recreation the retained
        // instance is found again by tag, keeping the loaded lists.
        if (savedInstanceState == null) {
            // Retain the data fragment across configuration changes.
            mDataFragment = new DataFragment();
            mDataFragment.setRetainInstance(true);
            // The commit runs asynchronously, but mDataFragment is assigned directly, so adapters
            // can use the instance before the transaction executes.
            getFragmentManager().beginTransaction().add(mDataFragment, STATE_KEY_DATA_FRAGMENT).commit();
        } else {
            // Looks up the instance added under STATE_KEY_DATA_FRAGMENT on a previous start; a
            // retained fragment keeps its lists across the recreation.
            mDataFragment = (DataFragment) getFragmentManager().findFragmentByTag(STATE_KEY_DATA_FRAGMENT);
        }

        // The view cache is rebuilt per fragment instance, so pages are inflated again after
        // recreation while their data comes from the retained lists.
        mViews = new HashMap<>();

        // Attaches the empty-results observer that the mAdapters initializer could not.
        for (FriendFinderAdapter adapter : mAdapters) {
            adapter.registerAdapterDataObserver(mListObserver);
        }

        // Needed for onCreateOptionsMenu to be called and the search action to appear.
        setHasOptionsMenu(true);
    }

    /**
     * Guarded so that onCreate plus later page selections do not activate the proxy more than
     * once; it passes false, while connectGoogle passes true.
     */
    public void activateGoogleProxy()
    {
        if (!mGoogleProxy.isActivated())
        {
            mGoogleProxy.activate(false, mGoogleCallbacks);
        }
    }

    /**
     * Load the user's Facebook friends.
     */
    final void loadFacebookFriends() {
        // Uses the current Facebook access token; the callback runs when the graph request
        // completes and hands the JSON array and response to showFacebookFriends.
        final GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        showFacebookFriends(jsonArray, response);
                    }
                });
        request.executeAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the tab bar, pager and search results list; mOnboardingMode and mDataFragment
        // must already be set by onCreate.
        View v = inflater.inflate(R.layout.fragment_friend_finder, container, false);

        mViewPager = (ViewPager)v.findViewById(R.id.tab_content);
        // The pager adapter pulls pages from mViews and inflates missing ones lazily.
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (SlidingTabLayoutEx)v.findViewById(R.id.tab_bar);
        mTabLayout.setCustomTabView(R.layout.friend_finder_tab, R.id.textView);
        mTabLayout.setViewPager(mViewPager);
        // Page changes move the selected tab highlight, start contacts or Google loading for those
        // pages and re-check the empty view.
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mLastTab != null) {
                    mLastTab.setSelected(false);
                }

                mLastTab = mTabLayout.getTabView(position);
                mLastTab.setSelected(true);

                // If we hit the contacts tab, load the contacts
                if (position == Tab.CONTACTS.id) {
                    // Contacts load only when checkPermission returns true; the request code marks
                    // this as the contacts page's check.
                    if (PermissionUtils.checkPermission(
                            getActivity(),
                            Manifest.permission.READ_CONTACTS,
                            REQUEST_CODE_CONTACTS_PERMISSION))
                    {
                        // restartLoader re-queries the contacts each time the page is selected,
                        // and onLoadFinished replaces the previous contacts list.
                        loadContacts();
                    }
                }

                if (position == Tab.GOOGLE.id)
                {
                    // The same permission is required before the Google proxy is activated;
                    // activateGoogleProxy skips an already activated proxy.
                    if (PermissionUtils.checkPermission(
                            getActivity(),
                            Manifest.permission.READ_CONTACTS,
                            REQUEST_CODE_CONTACTS_PERMISSION_GOOGLE
                    ))
                    {
                        activateGoogleProxy();
                    }
                }

                // Runs for every page, including the ones that trigger no load.
                bindNoResultsView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab 0 is highlighted up front, so mLastTab is set before the first page change clears
        // it.
        mLastTab = mTabLayout.getTabView(0);
        mLastTab.setSelected(true);

        View searchBar = v.findViewById(R.id.search_bar);

        // Hide search UI in onboarding mode
        if (mOnboardingMode) {
            // Hides the search bar container in onboarding; rows also lose their click listener in
            // FriendFinderAdapter.
            searchBar.setVisibility(View.GONE);
        }

        mNoResultsView = v.findViewById(R.id.list_empty_layout);

        // Search results list.
        mSearchResultsList = (RecyclerView)v.findViewById(R.id.search_results_list);
        mSearchResultsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));

        // The observer on the search adapter lets each new result set toggle the empty-results
        // view.
        UsersAdapter searchResultsAdapter = new UsersAdapter(getActivity());
        searchResultsAdapter.registerAdapterDataObserver(mListObserver);
        mSearchResultsList.setAdapter(searchResultsAdapter);
        mSearchResultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // currentY starts at the list's scroll Y and afterwards holds the previous dy; the
            // keyboard hides when currentY minus the new dy exceeds 2, for example a previous 0
            // and a new dy of -5 gives 5.
            int currentY = mSearchResultsList.getScrollY();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hide keyboard when scrolling.
                if (currentY - dy > 2) {
                    CommonUtils.hideSoftKeyboard(getActivity());
                    // The cursor is hidden with the keyboard and shown again by onQueryTextChange
                    // when typing resumes.
                    setSearchCursorVisible(false);
                }
                currentY = dy;
            }
        });

        return v;
    }

    /**
     * Log in to Facebook and connect to their service.
     */
    final void loginToFacebook() {
        // Flow: Facebook login, then a fetch of the Facebook user id, then registration of the
        // Facebook credentials with the server for the current user, then a reload of the friends
        // list.
        LoginManager loginManager = LoginManager.getInstance();

        // Created once and reused, so onActivityResult keeps forwarding to the same manager across
        // logins.
        if (mCallbackManager == null)
            mCallbackManager = CallbackManager.Factory.create();

        loginManager.registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // Send request to get user id
                FacebookUtils.executeGetUserRequest(new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The user is re-read from the session at callback time rather than
                        // captured earlier.
                        User currentUser = SessionManager.getInstance(getActivity()).getCurrentUser();
                        String userId = currentUser != null ? currentUser.getId() : null;

                        String fbUserId = null;
                        try {
                            // A missing or non-string id leaves fbUserId null and the credential
                            // request is skipped.
                            fbUserId = object.getString("id");
                        } catch (JSONException e) {
                            LogEx.d("can't parse user id", e);
                        }

                        // Both ids are needed; with no session user or no Facebook id nothing is
                        // sent and the connect prompt stays visible.
                        if (fbUserId != null && userId != null) {
                            // Add Facebook credentials now that the login was successful.
                            UserRequest request = UserRequest.newAddThirdPartyRequest(
                                    getActivity(),
                                    userId,
                                    fbUserId,
                                    "facebook",
                                    AccessToken.getCurrentAccessToken().getToken(),
                                    new Response.Listener<User>() {
                                        @Override
                                        public void onResponse(User response) {
                                            loadFacebookFriends();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                            VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        // Starts the login UI from this fragment, so its result arrives through onActivityResult.
        loginManager.logInWithReadPermissions(this, FacebookUtils.FACEBOOK_READ_PERMISSIONS);
    }

    /**
     * Every activity result is passed to the Google proxy (the end of a sign-in it started) and,
     * once loginToFacebook has created it, to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGoogleProxy.onActivityResult(requestCode, resultCode, data);

        // Facebook
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Show/hide the "You have no results" view depending on whether the visible list (the search results list or
     * the list of the current tab) is empty.
     * @param currentTab
     */
    final void bindNoResultsView(int currentTab) {
        // If we're viewing the search results list, check to see if it's empty and show/hide the results view
        // as appropriate.
        if (mTabLayout.getVisibility() != View.VISIBLE) {
            // Search mode is detected by the tab bar being hidden, which onQueryTextChange does
            // for queries of two or more characters.
            if (mSearchResultsList.getAdapter().getItemCount() < 1) {
                mNoResultsView.setVisibility(View.VISIBLE);
            } else {
                mNoResultsView.setVisibility(View.GONE);
            }
        }
        // If we're looking through the tab layouts, check to see if the currently visible Adapter is empty and show
        // the view if so.
        else {
            // currentTab must be a valid position 0 to 3, since it indexes mAdapters directly.
            if (mAdapters.get(currentTab).getItemCount() < 1) {
                mNoResultsView.setVisibility(View.VISIBLE);
            } else {
                mNoResultsView.setVisibility(View.GONE);
            }

            User currentUser = SessionManager.getInstance(getActivity()).getCurrentUser();

            // An unlinked social page shows its connect prompt instead, so the empty view is
            // hidden regardless of the list size.
            if (currentTab == Tab.FACEBOOK.id && currentUser != null && currentUser.getFacebookId() == null) {
                mNoResultsView.setVisibility(View.GONE);
            }

            if (currentTab == Tab.GOOGLE.id && currentUser != null && currentUser.getGoogleId() == null) {
                mNoResultsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mGoogleProxy.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores a reference to the data fragment in the saved state under the same key used as
        // its tag.
        getFragmentManager().putFragment(outState, STATE_KEY_DATA_FRAGMENT, mDataFragment);
    }

    @Override
    public void onPause() {
        super.onPause();

        mGoogleProxy.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGoogleProxy.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGoogleProxy.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.friend_finder, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // mSearchView exists only after the menu is built; setSearchCursorVisible checks for null
        // before then.
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.search_users_hint));

        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);

        // Fix for the cursor color.
        try {
            // Reflection on the private TextView field sets its cursor drawable resource to 0; any
            // failure, such as the field not existing, is swallowed so the menu still builds.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, 0);
        } catch (Exception e) {
        }

        // The navigation drawer is attached only when the host activity supports it.
        if (getActivity() instanceof LeftDrawerActivity) {
            LeftDrawerActivity hostActivity = (LeftDrawerActivity)getActivity();
            hostActivity.addLeftDrawer(getToolbar(), R.drawable.ic_menu_white_24dp);
        }
    }

    /**
     * Show or hide the cursor of the search view's text field.
     * @param visible
     */
    final void setSearchCursorVisible(boolean visible) {
        // Null before onCreateOptionsMenu, in which case the call does nothing.
        if (mSearchView != null) {
            EditText searchEditText = findSearchEditText(mSearchView);
            if (searchEditText != null) {
                searchEditText.setCursorVisible(visible);
            }
        }
    }

    /**
     * Utility method to load the user's contacts.
     */
    public void loadContacts()
    {
        // Loader id 0 with the contacts callbacks; restarting discards any earlier cursor so
        // onLoadFinished rebuilds the contacts list.
        getLoaderManager().restartLoader(0, null, mPhoneContactsCallbacks);
    }

    /**
     * Recursively finds the first EditText in a view tree.
     */
    private EditText findSearchEditText(View root) {
        // Depth-first: children are searched in order and the first EditText found, however deep,
        // is returned; null when the tree has none.
        EditText searchText = null;
        if ((root instanceof EditText)) {
            searchText = (EditText)root;

        } else if ((root instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) root;

            for (int i=0; i<group.getChildCount(); i++)
            {
                searchText = findSearchEditText(group.getChildAt(i));
                if (searchText != null)
                    break;
            }
        }
        return searchText;
    }

    /**
     * Unlike activateGoogleProxy this activates unconditionally, passing true; it is called from
     * the Google page's connect button.
     */
    final void connectGoogle() {
        // Request Google activity
        mGoogleProxy.activate(true, mGoogleCallbacks);
    }

    /**
     * Builds bare users holding only the Facebook id and name for the server to link; a null array
     * or response skips linking but still hides the connect prompt.
     */
    final void showFacebookFriends(JSONArray jsonArray, GraphResponse response) {
        if (jsonArray != null && response != null) {
            final List<User> friends = new ArrayList<User>();

            for (int i=0; i<jsonArray.length(); i++) {
                // A malformed entry is logged and skipped, so one bad friend does not drop the
                // rest.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    User friend = new User();
                    friend.setId(jsonObject.getString("id"));
                    friend.setName(jsonObject.getString("name"));

                    friends.add(friend);
                } catch (JSONException e) {
                    LogEx.d("couldn't parse facebook friends", e);
                }
            }

            linkAndLoadUsers(Tab.FACEBOOK, friends);
        }

        // Null until the Facebook page has been inflated.
        if (mConnectFacebookView != null) {
            mConnectFacebookView.setVisibility(View.GONE);
        }
    }

    /**
     * After a service lists your friends, the list is sent to the server for linking and the linked users are added
     * to the list of the given tab.
     * @param users
     */
    final void linkAndLoadUsers(final Tab tab,
                                final List<User> users) {
        // Results are appended to the tab's list, never replacing it, and duplicates by id are
        // dropped in addUser; the contacts loader clears its list first so a reload starts fresh.
        SearchResultsRequest request = SearchResultsRequest.newLinkUsersRequest(
                getActivity(),
                users,
                new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        for (SearchResult result : response.mResults) {
                            // The cast assumes the link response holds only user results; any
                            // other result type throws ClassCastException.
                            SearchResultUser user = (SearchResultUser)result;

                            User userImpl = new User();
                            userImpl.setId(user.getId());
                            userImpl.setFirstName(user.getFirstName());
                            userImpl.setLastName(user.getLastName());
                            userImpl.mUsername = user.mUsername;

                            // The avatar URL is copied only when present, leaving the new User's
                            // default otherwise.
                            if (user.mAvatarUrl != null) {
                                userImpl.mAvatarUrl = user.mAvatarUrl;
                            }

                            mDataFragment.addUser(tab.id, userImpl);
                        }
                        // notifyDataSetChanged also fires mListObserver; the explicit bind below
                        // applies only when this tab is the visible page.
                        if (mAdapters.get(tab.id) != null) {
                            mAdapters.get(tab.id).notifyDataSetChanged();

                            if (tab.id == mViewPager.getCurrentItem()) {
                                bindNoResultsView(mViewPager.getCurrentItem());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity can be null when the response arrives after the fragment
                        // detached, so the toast is skipped then.
                        Context context = getActivity();

                        if (context != null) {
                            String message = context.getString(R.string.error_could_not_get_list_of_friends);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    // Search View UI Implementation

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit action; results come from
        // text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        setSearchCursorVisible(true);

        // Queries of two or more characters switch to the search list; for example 'a' keeps the
        // tabs, while 'ab' hides them and sends a request.
        if (newText.length() > 1) {
            mSearchResultsList.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);

            // When typing, always request autocomplete data.
            SearchResultsRequest.Params searchParams =
                    new SearchResultsRequest.Params(
                            newText,
                            SearchResult.SearchType.AUTOCOMPLETE,
                            new LonLat(0,0));
            searchParams.types = SearchResultsRequest.Params.SHOW_USERS;
            searchParams.maxUsers = 100; // request 100 results.

            // Each request gets a UUID key and its fire time so out-of-order responses can be told
            // apart; for example, if A fires at 100 and B at 200 and B returns first, mLastRequest
            // becomes 200 and A's later response (100) is dropped.
            final UUID uuid = UUID.randomUUID();
            final long timestamp = new Date().getTime();
            mRequests.put(uuid, timestamp);

            SearchResultsRequest request = SearchResultsRequest.autocomplete(getActivity(), searchParams,
                    new Response.Listener<SearchResponse>() {
                        @Override
                        public void onResponse(SearchResponse response) {
                            // Only update the UI when the current timestamp beats the last requested.
                            long requestFired = mRequests.get(uuid);
                            // Strictly greater, so a response fired in the same millisecond as the
                            // last applied one is also dropped.
                            if (requestFired > mLastRequest) {
                                mLastRequest = requestFired;
                                // Every result is cast to SearchResultUser, matching the
                                // users-only type set above.
                                List<User> userList = CollectionUtils.transform(response.mResults,
                                        new CollectionUtils.Transformer<SearchResult, User>() {
                                            @Override
                                            public User transform(SearchResult item) {
                                                return ((SearchResultUser) item).convertToUser();
                                            }
                                        });
                                // Stored in the retained fragment as well as in the adapter.
                                mDataFragment.setSearchData(userList);
                                UsersAdapter adapter = (UsersAdapter)mSearchResultsList.getAdapter();
                                adapter.setData(userList);
                                adapter.notifyDataSetChanged();
                            }
                            // The entry is removed whether or not the response was applied.
                            mRequests.remove(uuid);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are ignored
                        }
                    }
            );

            VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
        }
        else {
            // Fewer than two characters restores the tabs; the last search results stay in the
            // adapter.
            mSearchResultsList.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }

        // Runs for every change so the empty view matches whichever list is now visible.
        bindNoResultsView(mViewPager.getCurrentItem());

        return true;
    }

    /**
     * Adapter for the tab pages; each page view is created once and cached in mViews.
     */
    private final PagerAdapter mViewPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Must stay equal to the number of Tab values, since positions index
            // mAdapters and the DataFragment lists.
            return NUM_TABS;
        }

        // Inflates a page on first request: sets up its list with the tab's adapter, wraps tab 0
        // and the Facebook tab in a PagedAdapter, wires the connect button and shows the connect
        // prompt for unlinked accounts.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Object object = null;

            // A cached page is returned without being added to the container again, since
            // destroyItem leaves it attached.
            if (mViews.get(position) == null) {
                final View v = LayoutInflater.from(getActivity()).inflate(R.layout.friend_finder, container, false);

                final Tab tab = Tab.fromId(position);

                final SwipeRefreshLayout refresher = (SwipeRefreshLayout) v.findViewById(R.id.refresher);
                // Pull-to-refresh starts disabled; tab 0's first successful page load enables it.
                refresher.setEnabled(false);

                final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Dragging any tab list hides the soft keyboard.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            CommonUtils.hideSoftKeyboard(getActivity());
                        }
                    }
                });

                // The same adapter instance that mAdapters holds, so notifyDataSetChanged calls
                // elsewhere reach this page.
                final FriendFinderAdapter adapter = mAdapters.get(position);
                final PagedAdapter pagedAdapter;

                if (tab == Tab.IXLEZO) {
                    final PagedAdapter.BasicNextPageAdapter nextPageAdapter =
                            new PagedAdapter.BasicNextPageAdapter(getActivity()) {
                                {
                                    // The instance initializer wires pull-to-refresh to reset
                                    // paging: the offset goes back to 0, tab 0's list is emptied
                                    // and the first page is fetched again.
                                    refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            setOffset(0);

                                            mDataFragment.getUserList(Tab.IXLEZO.id).clear();

                                            retrieveNextPage();
                                        }
                                    });
                                }

                                @Override
                                public void retrieveNextPage() {
                                    setLoading(true);

                                    // Each page asks the server for suggested users around
                                    // mPosition within mRadius, at the current offset and limit.
                                    UsersRequest request =
                                            UsersRequest.newSuggestedFriendsRequest(
                                                    getActivity(),
                                                    mPosition,
                                                    mRadius,
                                                    getOffset(),
                                                    getLimit(),
                                                    new Response.Listener<List<User>>() {
                                                        @Override
                                                        public void onResponse(List<User> response) {
                                                            setLoading(false);
                                                            // The offset advances by the number of users
                                                            // returned; for example, from 0 a page of 20 moves
                                                            // it to 20 and the next request starts there.
                                                            incrementOffset(response.size());
                                                            // Appended with addAll rather than addUser, so this
                                                            // tab keeps duplicate ids.
                                                            mDataFragment.getUserList(Tab.IXLEZO.id).addAll(response);
                                                            adapter.notifyDataSetChanged();
                                                            refresher.setEnabled(true);
                                                            refresher.setRefreshing(false);
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // On failure loading ends and the spinner stops,
                                                            // leaving the offset unchanged.
                                                            setLoading(false);
                                                            refresher.setRefreshing(false);
                                                        }
                                                    }
                                            );
                                    VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
                                }
                            };
                    pagedAdapter = new PagedAdapter(getActivity(), adapter, nextPageAdapter);
                    recyclerView.setAdapter(pagedAdapter);
                } else if (tab == Tab.FACEBOOK) {
                    // The Facebook page loads its whole friend list in one graph request;
                    // hasMoreData returning false reports that no further pages follow.
                    final PagedAdapter.BasicNextPageAdapter nextPageAdapter =
                            new PagedAdapter.BasicNextPageAdapter(getActivity()) {
                                @Override
                                public void retrieveNextPage() {
                                    GraphRequest request =
                                            GraphRequest.newMyFriendsRequest(
                                                    AccessToken.getCurrentAccessToken(),
                                                    new GraphRequest.GraphJSONArrayCallback() {
                                                        @Override
                                                        public void onCompleted(
                                                                JSONArray response,
                                                                GraphResponse graphResponse) {
                                                            showFacebookFriends(response, graphResponse);
                                                        }
                                                    }
                                            );
                                    request.executeAsync();
                                }

                                @Override
                                public boolean hasMoreData() {
                                    return false;
                                }
                            };
                    pagedAdapter = new PagedAdapter(getActivity(), adapter, nextPageAdapter);
                    recyclerView.setAdapter(pagedAdapter);
                } else {
                    // Google and contacts pages use the plain adapter, without paging.
                    recyclerView.setAdapter(adapter);
                }

                // Set connection container
                final View connectContainer = v.findViewById(R.id.connect_container);

                // Set connect label
                TextView connectLabel = (TextView) v.findViewById(R.id.connect_label);
                final Button connectButton = (Button) v.findViewById(R.id.connect_button);

                // The switch handles Facebook and Google only; the buttons of the other pages do
                // nothing.
                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (tab) {
                            case FACEBOOK:
                                loginToFacebook();
                                break;
                            case GOOGLE:
                                // Without READ_CONTACTS the Google connect flow does not start,
                                // and a snackbar explaining the permission may be shown instead.
                                if (PermissionUtils.alreadyHasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                                    connectGoogle();
                                } else {
                                    String permissionExplanation = getString(R.string.snackbar_contacts_permission);
                                    PermissionUtils.showPermissionDeniedSnackbarIfNeeded(getActivity(), v, permissionExplanation, Manifest.permission.READ_CONTACTS);
                                }
                                break;
                        }
                    }
                });

                // The user is read once when the page is inflated; a later Facebook or Google link
                // hides the prompt through mConnectFacebookView or mConnectGoogleView.
                User user = SessionManager.getInstance(getActivity()).getCurrentUser();

                // Handles view visibility
                if (position == Tab.FACEBOOK.id) {
                    connectLabel.setText(
                            getString(R.string.friend_finder_message, "Facebook"));
                    connectButton.setText(
                            getString(R.string.friend_finder_button_text, "Facebook"));

                    // If the user isn't connected to Facebook, then show the connection container
                    if (user != null && user.getFacebookId() == null) {
                        connectContainer.setVisibility(View.VISIBLE);
                        // The prompt and the empty view share the page area, so the empty view is
                        // hidden while the prompt shows.
                        mNoResultsView.setVisibility(View.GONE);
                    }

                    // Kept so showFacebookFriends can hide the prompt once friends arrive.
                    mConnectFacebookView = connectContainer;
                } else if (position == Tab.GOOGLE.id) {
                    connectLabel.setText(
                            getString(R.string.friend_finder_message, "Google+"));
                    connectButton.setText(
                            getString(R.string.friend_finder_button_text, "Google+"));

                    // If the user isn't connected to Google, then show the connection container
                    if (user != null && user.getGoogleId() == null) {
                        connectContainer.setVisibility(View.VISIBLE);
                        mNoResultsView.setVisibility(View.GONE);
                    }

                    mConnectGoogleView = connectContainer;
                }

                // Added once and cached; pages stay attached for the life of the view.
                container.addView(v);
                mViews.put(position, v);

                object = v;
            }
            else {
                object = mViews.get(position);
            }

            return object;
        }

        // Empty: pages stay in the container and in mViews, matching the cache check in
        // instantiateItem.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        // instantiateItem returns the page view itself, so an identity comparison matches.
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        // Empty titles; the tab bar uses the custom tab view layout set in onCreateView.
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    };

    /**
     * Binds one tab's users from that tab's DataFragment list; it holds no copy, so changes to
     * that list show after notifyDataSetChanged.
     */
    class FriendFinderAdapter extends RecyclerView.Adapter<UserHolder> {

        private final Tab mTab;

        public FriendFinderAdapter(Tab tab) {
            super();

            mTab = tab;
        }

        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            return new UserHolder(mInflater.inflate(R.layout.list_title_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            // Reads the retained list on every bind; a position outside it leaves the holder's
            // previous content.
            List<User> users = mDataFragment == null ? new ArrayList<User>() : mDataFragment.getUserList(mTab.id);
            if (users != null && position >= 0 && position < users.size()) {
                holder.setUser(users.get(position));
            }

            // In onboarding, rows lose their click listener after setUser, so taps do nothing.
            if (mOnboardingMode) {
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public void onViewRecycled(com.ixlezo.mobile.android.util.holder.UserHolder holder) {
            super.onViewRecycled(holder);

            // Cancels the holder's pending image load when the row is recycled.
            holder.cancelImageLoading();
        }

        @Override
        public int getItemCount() {
            // Requires mDataFragment, which onCreate assigns before any view exists.
            return mDataFragment.getUserList(mTab.id).size();
        }
    }

    /**
     * Configures the Google client and, once connected, asks the proxy for the token, profile,
     * account name and friends.
     */
    private final GoogleProxy.Callbacks mGoogleCallbacks = new GoogleProxy.SimpleCallbacks()
    {
        @Override
        public void onPreBuild(com.google.android.gms.common.api.GoogleApiClient.Builder builder) {
            // Adds the Plus API with the login scope before the client is built.
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }

        @Override
        public void onConnected(GoogleProxy proxy, Bundle connectionHint)
        {
            super.onConnected(proxy, connectionHint);
            if (LogEx.isLoggable(Log.VERBOSE)) LogEx.v(String.format("proxy=%s, connectionHint=%s", proxy, connectionHint));

            // Results arrive in mGoogleOnDataListener.onData under these same keys.
            proxy.requestData(Arrays.asList("token","currentPerson","accountName","friends"), mGoogleOnDataListener);
        }
    };

    /**
     * Receives the requested Google data, links the Google account with the server when the
     * session user has no Google id yet, then loads visible people into the Google tab.
     */
    final ThirdPartyProxy.OnDataListener mGoogleOnDataListener = new ThirdPartyProxy.OnDataListener()
    {
        @Override
        public void onData(ThirdPartyProxy proxy, Map<String, Object> data)
        {
            // Skips all work once the fragment is detached.
            if (!isDetached()) {
                final String token = (String) data.get("token");
                final String accountName = (String) data.get("accountName");
                final Person currentPerson = (Person) data.get("currentPerson");
                SessionManager sessionManager = SessionManager.getInstance(getActivity());
                final User currentUser = sessionManager.getCurrentUser();
                if (currentUser != null) {
                    // The people result is posted to the main looper so the linking request,
                    // toasts and view changes run on the UI thread.
                    mGoogleProxy.requestVisiblePeople(new ResultCallback<People.LoadPeopleResult>() {

                        @Override
                        public void onResult(final People.LoadPeopleResult loadPeopleResult) {
                            // Pass to main thread to execute showGoogleFriends on the UI thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    // getActivity is re-checked on the main thread since the
                                    // fragment may have detached meanwhile; an unlinked user is
                                    // linked first, while a linked one goes straight to
                                    // showGoogleFriends.
                                    if (getActivity() != null && currentUser.getGoogleId() == null) {
                                        UserRequest request = UserRequest.newAddThirdPartyRequest(
                                                getActivity(), currentUser.getId(), currentPerson.getId(), ThirdParty.GOOGLE.mValue, token,
                                                new Response.Listener<User>() {
                                                    @Override
                                                    public void onResponse(User response) {
                                                        // Copies the credentials returned by the server into
                                                        // the session user before loading friends.
                                                        SessionManager.getInstance(getActivity())
                                                                .getCurrentUser().mThirdPartyCredentials =
                                                                response.getThirdPartyCredentials();

                                                        showGoogleFriends(loadPeopleResult);
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Toast.makeText(getActivity(), R.string.error_couldnt_connect_google,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                        );

                                        VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
                                    } else if (getActivity() != null) {
                                        showGoogleFriends(loadPeopleResult);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onError(ThirdPartyProxy proxy, Map<String, Object> data)
        {
            // Any proxy error shows a short toast; nothing is retried.
            Toast.makeText(getActivity(), R.string.error_couldnt_connect_google, Toast.LENGTH_SHORT).show();
        }

        /**
         * When a list of friends is loaded via the Google API, it is sent to the backend for linking.
         */
        final void showGoogleFriends(People.LoadPeopleResult loadPeopleResult) {
            // A null result leaves the tab list untouched apart from hiding the connect prompt.
            if (loadPeopleResult != null) {
                PersonBuffer persons = loadPeopleResult.getPersonBuffer();
                List<User> friends = new ArrayList<User>();

                if (persons != null) {
                    Iterator<Person> iter = persons.iterator() ;
                    while (iter.hasNext()) {
                        Person person = iter.next();
                        User user = new User();
                        user.setId(person.getId());
                        user.setName(person.getDisplayName());

                        friends.add(user);
                    }

                    // The buffer is released after the loop, once the ids and names have been
                    // copied out.
                    persons.release();
                }

                linkAndLoadUsers(Tab.GOOGLE, friends);
            }

            // Hidden whenever this runs, whether or not people were returned.
            if (mConnectGoogleView != null) {
                mConnectGoogleView.setVisibility(View.GONE);
            }
        }
    };

    // Loader callbacks for the phone contacts
    private final LoaderManager.LoaderCallbacks<Cursor> mPhoneContactsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries contact data rows that have a contact id and are either an email or a
            // structured name row; one contact yields several rows, merged by contact id in
            // onLoadFinished.
            return
                    new android.support.v4.content.CursorLoader(
                            getActivity(),
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{
                                    ContactsContract.Data.CONTACT_ID,
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Contactables.DATA,
                                    ContactsContract.CommonDataKinds.Email.DATA},
                            ContactsContract.Data.CONTACT_ID + " IS NOT NULL AND "
                                    + "(" + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' OR "
                                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')",
                            null,
                            null
                    );
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {

            // Caps rows, not contacts: a contact with a name row and an email row uses 2 of the
            // 500.
            final int maxUsers = 500;

            final List<String> contactIds = new ArrayList<>();
            final List<User> contacts = new ArrayList<>();
            final HashSet<String> emails = new HashSet<>();

            int processed = 0, processedEmails = 0, processedNames = 0, removed = 0;
            // A null cursor skips the loop, so an empty list is cleared into the tab and sent for
            // linking.
            while (data != null && data.moveToNext() && processed < maxUsers) {
                processed++;

                String contactId = data.getString(data.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String fieldType = data.getString(data.getColumnIndex(ContactsContract.Data.MIMETYPE));

                User user;

                // contactIds and contacts are parallel lists, so indexOf finds the User built for
                // an earlier row of the same contact; the lookup is linear.
                if (contactIds.contains(contactId)) {
                    user = contacts.get(contactIds.indexOf(contactId));
                }
                else {
                    user = new User();
                    contactIds.add(contactId);
                    contacts.add(user);
                }

                // A later row of the same kind overwrites an earlier one, so a contact with two
                // emails keeps the last one read.
                if (fieldType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    user.setFirstName(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));

                    processedNames++;
                }

                if (fieldType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    user.mEmail = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    processedEmails++;
                }
            }

            // Remove the contacts without email, or with an email listed before, set the email as the first name instead of nothing.

            for (Iterator<User> iterator = contacts.iterator(); iterator.hasNext();) {
                User user = iterator.next();

                // Drops contacts with no or empty email and any whose email already belongs to an
                // earlier contact; for example, two contacts sharing one address keep only the
                // first.
                if (user.mEmail == null || user.mEmail.equals("") || emails.contains(user.mEmail)) {
                    iterator.remove();

                    removed++;
                }
                else {
                    if (user.mFirstName == null || user.mFirstName.equals("")) {
                        user.setFirstName(user.mEmail);
                    }

                    // The email also fills the username, and a missing name falls back to it.
                    user.mUsername = user.mEmail;

                    emails.add(user.mEmail);
                }
            }

            // Sorts by first name using String.compareTo, which is case-sensitive, so uppercase
            // names sort before lowercase ones.
            Collections.sort(contacts, new Comparator<User>() {
                @Override
                public int compare(User u1, User u2) {
                    return u1.mFirstName.compareTo(u2.mFirstName);
                }
            });

            // Cleared before linking so a reload replaces the earlier contacts instead of merging
            // with them.
            mDataFragment.getUserList(Tab.CONTACTS.id).clear();
            linkAndLoadUsers(Tab.CONTACTS, contacts);
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
            // Empties the contacts tab list when the loader's cursor is released.
            mDataFragment.getUserList(Tab.CONTACTS.id).clear();
        }
    };
}
