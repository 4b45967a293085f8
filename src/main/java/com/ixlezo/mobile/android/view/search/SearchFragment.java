/*
 * Runs a search screen whose text field switches between two panels: a pre-search panel (history
 * and filter suggestions) while the query has 2 or fewer characters, and an autocomplete panel
 * once it has more. A retained SearchDataFragment does the loading; it is created or restored in
 * onCreate and reports back through the OnDataListener callbacks, which fill the two panels.
 * Picked results, typed submissions and add-place clicks go to the Listener given through
 * setListener. setMapPosition must be called before the fragment is shown, because showing it
 * throws without a position and autocomplete requests use its center. The query text and keyboard
 * state are kept across recreation through the saved instance state.
 */
package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Filter;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as text watcher, editor-action listener and data callback, so it registers
 * itself with both the edit text and the data fragment.
 */
public class SearchFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener, SearchDataFragment.OnDataListener {

    /**
     * Argument key for the bulk-add flag; onCreateView reads it to pick the layout and to log the
     * add-place event.
     */
    private static final String ARG_IS_BULK_ADD = "searchQuery";
    private static final String KEY_DATA_FRAGMENT =  "key_dataFragment";
    private static final String KEY_KEYBOARD_VISIBLE = "keyboardUp";
    private static final String KEY_SEARCH_QUERY = "searchQuery";
    /**
     * Retained headless fragment that keeps requests and the last autocomplete results across
     * recreation; it is assigned in onCreate, so later lifecycle methods can use it.
     */
    private SearchDataFragment mDataFragment;

    private OnBulkAddBusinessListener mBulkAddListener;
    /**
     * May be null; every call site checks it before calling.
     */
    Listener mListener;
    EditText mSearchEditText;
    private PreSearchView mPreSearchView;
    private SearchAutocompleteViewBase mAutocompleteView;
    private View mClearSearchButton;
    /**
     * Stays null until setMapPosition is called; onHiddenChanged refuses to show the search
     * without it.
     */
    private MapPosition mMapPosition = null;

    /**
     * The flag is stored in the arguments Bundle so it survives recreation; onCreateView reads it
     * from getArguments.
     */
    public static SearchFragment getInstance(boolean isBulkAdd) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_BULK_ADD, isBulkAdd);
        fragment.setArguments(args);
        return fragment;
    }

    /** Called when the fragment is shown or hidden. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // If being hidden, dismiss keyboard.
        if (!hidden) {
            // Showing the search needs a position, so this fails early instead of later in the
            // autocomplete request.
            if (mMapPosition == null) {
                throw new IllegalArgumentException("MapPosition cannot be null when showing search.");
            }
            // Make request to load search filters
            mDataFragment.requestSearchFilters();

            // If there are 2 or fewer chars, show empty state. Else, show autocomplete view.
            if (mSearchEditText.getText().toString().length() > 2) {
                // Same threshold as afterTextChanged: a kept query "abc" (3 chars) reopens on the
                // autocomplete panel, while "ab" reopens on the pre-search panel.
                mPreSearchView.setVisibility(View.GONE);
                mAutocompleteView.setVisibility(View.VISIBLE);
            }
            else {
                mPreSearchView.setVisibility(View.VISIBLE);
                mAutocompleteView.setVisibility(View.GONE);
            }
            // Focus and open soft keyboard:
            mSearchEditText.requestFocus();
            CommonUtils.showSoftKeyboard(this.getActivity(), mSearchEditText);
        }
        else {
            // Hide keyboard.
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                // Only runs when the fragment is attached and some view has focus.
                CommonUtils.hideSoftKeyboard(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On first creation the data fragment is added under a tag and retained, so it is not
        // destroyed when the activity is recreated.
        if (savedInstanceState == null) {
            mDataFragment = new SearchDataFragment();
            mDataFragment.setRetainInstance(true);
            getFragmentManager().beginTransaction().add(mDataFragment, KEY_DATA_FRAGMENT).commit();
        }
        else {
            // On recreation, the reference saved by putFragment in onSaveInstanceState is looked
            // up again.
            mDataFragment = (SearchDataFragment) getFragmentManager().getFragment(savedInstanceState, KEY_DATA_FRAGMENT);
        }
        // Set on every creation so that callbacks from the retained fragment reach this new
        // instance.
        mDataFragment.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to false when the flag is absent.
        boolean isBulkAdd = getArguments().getBoolean(ARG_IS_BULK_ADD, false);
        View v;
        if (isBulkAdd) {
            v = inflater.inflate(R.layout.fragment_search_bulk_add, container, false);
            // Logged each time the bulk-add view is inflated.
            AnalyticsManager.trackEvent(getActivity(), "usermap", "usermap-addplace-searchbtn");
        }
        else {
            v = inflater.inflate(R.layout.fragment_search, container, false);
        }
        mPreSearchView = (PreSearchView) v.findViewById(R.id.pre_search);
        // Starting state is the pre-search panel; onViewCreated may switch to autocomplete when
        // restoring.
        mPreSearchView.setVisibility(View.VISIBLE);
        mPreSearchView.setOnSearchClickListener(new OnSearchClickListener() {
            @Override
            public void onSearchClick(SearchResult result) {
                if (mListener != null) {
                    mListener.onSearchResultSelected(result);
                }
            }
        });

        mAutocompleteView = (SearchAutocompleteViewBase) v.findViewById(R.id.autocomplete);
        mAutocompleteView.setVisibility(View.GONE);
        mAutocompleteView.setOnResultClickListener(new SearchAutocompleteViewBase.OnResultClickListener() {
            @Override
            public void onResultClick(SearchResult result) {
                reportAutocompleteAnalytics(result);
                // Add to history
                if (result.getType() != IxlezoObject.ObjectType.USER && result.getType() != IxlezoObject.ObjectType.COLLECTION) {
                    SearchHistoryActionCreator.addItem(getContext(), result);
                }
                // On click, return as a result to the listener.
                if (mListener != null) {
                    mListener.onSearchResultSelected(result);
                }
            }
        });
        mAutocompleteView.setOnAddPlaceClickListener(new SearchAutocompleteViewBase.OnAddPlaceClickListener() {
            @Override
            public void onAddPlaceClick() {
                if (mListener != null) {
                    mListener.onAddPlaceSelected();
                }
            }
        });
        return v;
    }

    public void setMapPosition(MapPosition position) {
        mMapPosition = position;
    }

    /**
     * Logs the clicked result's type value and id with the current username, which stays empty
     * when there is no session or user; it does nothing if the result is null or the fragment is
     * detached.
     */
    final void reportAutocompleteAnalytics(SearchResult result) {
        if (result != null && getActivity() != null) {
            String username = "";
            String id = result.getId();

            // Get username
            SessionManager manager = SessionManager.getInstance(getActivity());
            if (manager != null) {
                User user = manager.getCurrentUser();
                if (user != null) {
                    username = user.mUsername;
                }
            }
            // Get the clicked result's type value.
            int typeValue = result.getType().getValue();

            AnalyticsManager.trackEvent(getActivity(), "search", "search-autocomplete", username, typeValue, id);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back button
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the search by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });

        // Set up search edit text
        mSearchEditText  = (EditText) view.findViewById(R.id.search_edittext);

        mClearSearchButton = view.findViewById(R.id.clear_search);
        mClearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged with length 0 while resumed, which
                // brings back the pre-search panel and hides this button.
                mSearchEditText.setText("");
            }
        });
        // High elevation lifts the button above its neighbours; with a null outline provider it
        // casts no shadow.
        ViewCompat.setElevation(mClearSearchButton, 100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mClearSearchButton.setOutlineProvider(null);
        }
        // Hidden until the query has at least one character.
        mClearSearchButton.setVisibility(View.GONE);

        // If there was a previous search query, restore it.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(KEY_SEARCH_QUERY);
            // If there was a query, go and set the query from the screen rotation
            if (query != null) {
                // The watcher is attached only at the end of this method, so the restored text
                // here does not start a new autocomplete request.
                mSearchEditText.removeTextChangedListener(this);
                mSearchEditText.setText(query);
                // If the data fragment has previous search results, set them here.
                List<SearchResult> results = mDataFragment.getLastAutocompleteResults();
                if (results != null) {
                    // Reuses the results cached in the retained data fragment; an empty list
                    // leaves the pre-search panel showing.
                    mAutocompleteView.setSearchResults(query, results, true);
                    // If there are more than 0, change the state of the UI.
                    if (mDataFragment.getLastAutocompleteResults().size() > 0) {
                        mAutocompleteView.setVisibility(View.VISIBLE);
                        mPreSearchView.setVisibility(View.GONE);
                        mClearSearchButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            // If the keyboard was up, make it pop up again.
            if (savedInstanceState.getBoolean(KEY_KEYBOARD_VISIBLE)) {
                // Brings the keyboard back if it was flagged as open when the state was saved.
                mSearchEditText.requestFocus();
                CommonUtils.showSoftKeyboard(getActivity(), mSearchEditText);
            }
        }

        // Set up text listener
        mSearchEditText.addTextChangedListener(this);

        // Set up search listener
        mSearchEditText.setOnEditorActionListener(this);

        // Set the cursor.
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the cursor here.
                mSearchEditText.setCursorVisible(true);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the data fragment
        getFragmentManager().putFragment(outState, KEY_DATA_FRAGMENT, mDataFragment);
        // Save the query
        outState.putString(KEY_SEARCH_QUERY, mSearchEditText.getText().toString());
        // If the keyboard is up
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Whether the input method is accepting text is used as the keyboard-visible flag.
        boolean isKeyboardUp = imm.isAcceptingText();
        outState.putBoolean(KEY_KEYBOARD_VISIBLE, isKeyboardUp);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the fragment leaves the foreground.
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears existing items before inflating so that only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
    }

    ////////////////////
    /// OnTextChanged
    ////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Text changes before resume, such as during state restoration, are ignored.
        if (!isResumed()) {
            return;
        }
        // If the user types more than 2 characters, load autocomplete results.
        if (s.length() > 2) {
            // Enable autocomplete switcher
            mPreSearchView.setVisibility(View.GONE);
            mAutocompleteView.setVisibility(View.VISIBLE);
            mClearSearchButton.setVisibility(View.VISIBLE);
            // Request autocomplete results
            String query = s.toString();
            // Uses the map center as the location for results; mMapPosition comes from
            // setMapPosition.
            mDataFragment.requestAutocompleteResults(query, mMapPosition.center);
        }
        // If the user types 2 or fewer characters, load recent/pre-search results
        else {
            // Disable autocomplete switcher
            mPreSearchView.setVisibility(View.VISIBLE);
            mAutocompleteView.setVisibility(View.GONE);
            // clear search results from autocomplete text view
            mAutocompleteView.setSearchResults("", new ArrayList<SearchResult>(), false);
            // With 1 or 2 characters the clear button still shows; it is hidden only when the
            // field is empty.
            if (s.length() > 0) {
                mClearSearchButton.setVisibility(View.VISIBLE);
            } else {
                mClearSearchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handed to the autocomplete view each time results load.
     */
    public void setBulkAddListener(OnBulkAddBusinessListener bulkAddListener) {
        mBulkAddListener = bulkAddListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // OnEditorActionListener, captures the search (on search button)
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Online submissions are logged and forwarded; offline ones only close the keyboard.
        if (NetworkConnectivity.getInstance().isOnline()) {
            String query = v.getText().toString();
            reportSearchAnalytics(query);
            if (mListener != null) {
                // The raw query is passed as both value and display text, with type QUERY and
                // origin "search"; the back stack is popped only when a listener received it.
                mListener.onSearchSubmit(query, query, SearchResult.SearchType.QUERY, "search");
                // At this point, search is completed, so hide the search window.
                getFragmentManager().popBackStack();
            }
        }
        else {
            // Offline: only hide the keyboard
            CommonUtils.hideSoftKeyboard(getActivity());
        }
        // The event is always consumed.
        return true;
    }

    /**
     * A null query is logged as ""; without a map position the location is "" and the zoom is -1,
     * otherwise the zoom is rounded, e.g. 14.6 becomes 15.
     */
    private void reportSearchAnalytics(String query) {
        String safeQuery = query;
        String location = "";
        int zoomLevel = -1;
        if (query == null) {
            safeQuery = "";
        }
        if (mMapPosition != null) {
            location = CommonUtils.stringLonLat(mMapPosition.center);
            zoomLevel = Math.round(mMapPosition.zoom);
        }
        AnalyticsManager.trackEvent(
                getContext(),
                "search",
                "search-submit",
                safeQuery, zoomLevel,
                location);
    }

    /**
     * Implemented by the host to receive picked results, typed submissions and add-place clicks.
     */
    public interface Listener {
        public void onSearchResultSelected(SearchResult result);
        public void onSearchSubmit(String value, String displayText, SearchResult.SearchType type, String originString);
        public void onAddPlaceSelected();
    }

    public void clearSearch() {
        // Same effect as the clear button: the watcher returns the view to the pre-search state.
        mSearchEditText.setText("");
    }

    @Override
    public void onSearchFiltersLoaded(List<Filter> filters) {
        // Copies the filters into a new list before passing them to the pre-search view.
        mPreSearchView.setSearchSuggestions(new ArrayList<Filter>(filters));
    }

    @Override
    public void onAutocompleteResultsLoaded(String query, List<SearchResult> results) {
        // The bulk-add listener is applied again before each result set is shown.
        mAutocompleteView.setOnBulkAddListener(mBulkAddListener);
        mAutocompleteView.setSearchResults(query, results, true);
    }

    @Override
    public void onSearchHistoryChanged(List<SearchResult> items) {
        mPreSearchView.setSearchHistoryItems(items);
    }

    /**
     * Hides the soft keyboard and the search cursor on touch.
     * @param event the touch event
     */
    public void onTouchEvent(MotionEvent event) {
        // The check skips the work before the view is created, because mAutocompleteView and
        // mSearchEditText are both set while the view is being built.
        if (mAutocompleteView != null) {
            CommonUtils.hideSoftKeyboard(getActivity());
            mSearchEditText.setCursorVisible(false);
        }
    }
}
