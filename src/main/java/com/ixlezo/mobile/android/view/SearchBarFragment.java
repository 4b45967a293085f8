/*
 * Shows a search bar whose look follows one of three header states, and forwards taps to a
 * Listener supplied by the owner. Taps on the bar or its hint call showSearch, the close view
 * calls closeSearch, and the menu button calls onMenuClicked. None of these taps change the state,
 * which moves only through setHeaderState. setHeaderState records the state and text in fields and
 * touches views only when they exist, so onViewCreated later redraws new views from those fields
 * or from the saved Bundle, which onSaveInstanceState fills with the state, text and menu flag.
 */
package com.ixlezo.mobile.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;

/**
 * Fragment for the search bar. It has a listener which is to be implemented by
 * the owning fragment/activity/etc.
 */
public class SearchBarFragment extends Fragment {
    /**
     * Callbacks to the owner. Each one is skipped while no listener is set, so setListener must be
     * called before taps can reach the owner.
     */
    public interface Listener {
        void onMenuClicked();

        void onShowSearch();

        void onCloseSearch();
    }

    /**
     * State constants for the search bar
     */
    public static final int HEADER_STATE_EMPTY = 0;
    public static final int HEADER_STATE_SEARCH_PROGRESS = 1;
    public static final int HEADER_STATE_SEARCH_ACTIVE = 2;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onViewCreated.
     */
    private static final String STATE_KEY_SEARCH_HEADER_STATE = "searchHeaderState";
    private static final String STATE_KEY_SEARCH_HEADER_LABEL = "searchHeaderLabel";
    private static final String STATE_KEY_MENU_VISIBLE = "searchHeaderMenuVisible";

    private View mSearchBar;
    private TextView mMainSearchEditText;
    private FrameLayout mSearchHintView;

    private ProgressBar mSearchSpinner;
    private ImageButton mSearchCloseButton;
    private View mSearchClose;
    private View mMenuButton;
    private View mFakeMenuButton;
    private ImageButton mSearchFilter;

    /**
     * Current state. It is updated even while no views exist, and onViewCreated compares it with
     * HEADER_STATE_EMPTY to decide whether new views must be redrawn.
     */
    private int mHeaderState = HEADER_STATE_EMPTY;
    private String mHeaderText;
    /**
     * Menu visibility asked for by the owner, kept here so it can be applied to views created
     * later.
     */
    private boolean mMenuVisible = true;

    Listener mListener;

    /**
     * Shared by the bar and the hint view: it asks the owner to show search, then logs a search
     * analytics event.
     */
    private View.OnClickListener mSearchBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSearch();
            AnalyticsManager.trackEvent(getActivity(), "search", "map-searchbtn");
        }
    };

    private View.OnClickListener mSearchCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeSearch();
        }
    };

    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onMenuClicked();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Passing false means the inflater does not attach the view to the parent; the fragment
        // system adds the returned view itself.
        return inflater.inflate(R.layout.fragment_search_bar, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchBar = view.findViewById(R.id.search_bar);
        mSearchBar.setOnClickListener(mSearchBarClickListener);
        mMainSearchEditText = (TextView) view.findViewById(R.id.search_edittext);
        mMenuButton = view.findViewById(R.id.main_menu_button);
        mMenuButton.setOnClickListener(mMenuClickListener);
        mFakeMenuButton = view.findViewById(R.id.main_menu_button_remove_me);
        mSearchHintView = (FrameLayout) view.findViewById(R.id.main_search_hint);
        mSearchHintView.setOnClickListener(mSearchBarClickListener);
        mSearchSpinner = (ProgressBar) view.findViewById(R.id.search_spinner);
        mSearchClose = view.findViewById(R.id.search_close);
        mSearchCloseButton = (ImageButton) view.findViewById(R.id.search_close_remove_me);
        mSearchClose.setOnClickListener(mSearchCloseClickListener);
        mSearchFilter = (ImageButton) view.findViewById(R.id.search_filter);

        // A saved Bundle takes priority over fields kept on the instance. With a saved label,
        // setHeaderState changes visibilities only if the saved state differs from the current
        // mHeaderState, so restoring HEADER_STATE_SEARCH_ACTIVE redraws the views while restoring
        // HEADER_STATE_EMPTY only sets the text. Without a label the state is only recorded, and
        // the views keep their layout defaults.
        if (savedInstanceState != null) {
            int headerState = savedInstanceState.getInt(STATE_KEY_SEARCH_HEADER_STATE, HEADER_STATE_EMPTY);
            mHeaderText = savedInstanceState.getString(STATE_KEY_SEARCH_HEADER_LABEL, null);
            if (mHeaderText != null) {
                setHeaderState(headerState, mHeaderText);
            } else {
                mHeaderState = headerState;
            }
            // getBoolean returns false when the key is absent, which hides the menu button.
            mMenuVisible = savedInstanceState.getBoolean(STATE_KEY_MENU_VISIBLE);
        } else if (mHeaderState != HEADER_STATE_EMPTY) {
            // The fragment kept its state while the view was destroyed, so the new views start in
            // the layout's empty state and are redrawn from the kept state.
            int headerState = mHeaderState;
            // Without this reset, newState would equal mHeaderState and setHeaderState would skip
            // the visibility switch.
            mHeaderState = HEADER_STATE_EMPTY;
            setHeaderState(headerState, mHeaderText);
        }

        // Applies the flag from the Bundle, or from a setMenuButtonVisible call made before the
        // view existed.
        setMenuButtonVisible(mMenuVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_SEARCH_HEADER_LABEL, mHeaderText);
        // The int state is boxed and stored as a Serializable, and onViewCreated reads it back
        // with getInt.
        outState.putSerializable(STATE_KEY_SEARCH_HEADER_STATE, mHeaderState);
        outState.putBoolean(STATE_KEY_MENU_VISIBLE, mMenuVisible);
    }

    /**
     * The flag is recorded first, so a call made while there is no view still takes effect when
     * onViewCreated runs. The two menu views are always shown or hidden together.
     */
    public void setMenuButtonVisible(boolean visible) {
        mMenuVisible = visible;
        if (getView() != null) {
            if (visible) {
                mMenuButton.setVisibility(View.VISIBLE);
                mFakeMenuButton.setVisibility(View.VISIBLE);
            } else {
                mMenuButton.setVisibility(View.GONE);
                mFakeMenuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set your search fragment's listener here.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Helper to set the view's state with no text
     */
    private void setHeaderState(int newState) {
        // Replaces the stored text with an empty string while changing state.
        setHeaderState(newState, "");
    }

    /**
     * Helper to set a visibility state even is the underlying views are null.
     */
    private void setVisibilty(View view, int visibility) {
        // The view fields are null before onViewCreated, so every visibility change in
        // setHeaderState goes through this check.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Set the header state and text.
     */
    public void setHeaderState(int newState, String info) {
        //set header text
        mHeaderText = info;

        //update states
        if (newState != mHeaderState) {
            // The switch runs only when the state really changes. Example: going from
            // HEADER_STATE_EMPTY to HEADER_STATE_SEARCH_PROGRESS hides the hint and shows the
            // spinner and the text view; a second call with the same state only updates the text.
            switch (newState) {
                case HEADER_STATE_EMPTY:
                    setVisibilty(mSearchSpinner, View.GONE);
                    setVisibilty(mSearchCloseButton, View.GONE);
                    setVisibilty(mSearchClose, View.GONE);
                    setVisibilty(mSearchFilter, View.GONE);
                    setVisibilty(mSearchHintView, View.VISIBLE);
                    setVisibilty(mMainSearchEditText, View.GONE);
                    break;
                case HEADER_STATE_SEARCH_PROGRESS:
                    setVisibilty(mSearchSpinner, View.VISIBLE);
                    setVisibilty(mSearchCloseButton, View.GONE);
                    setVisibilty(mSearchClose, View.GONE);
                    setVisibilty(mSearchFilter, View.GONE);
                    setVisibilty(mSearchHintView, View.GONE);
                    setVisibilty(mMainSearchEditText, View.VISIBLE);
                    break;
                // This case leaves mSearchFilter as it was.
                case HEADER_STATE_SEARCH_ACTIVE:
                    setVisibilty(mSearchSpinner, View.GONE);
                    setVisibilty(mSearchCloseButton, View.VISIBLE);
                    setVisibilty(mSearchClose, View.VISIBLE);
                    setVisibilty(mSearchHintView, View.GONE);
                    setVisibilty(mMainSearchEditText, View.VISIBLE);
                    break;
                // An unknown value changes no view but is still stored in mHeaderState below,
                // after which none of isEmpty, isActive or isInProgress returns true.
                default:
                    //no need to change anything
            }
            mHeaderState = newState;
        }
        // the text is refreshed even when the state did not change
        if (mMainSearchEditText != null) {
            mMainSearchEditText.setText(mHeaderText);
        }
    }

    /**
     * @return the current header state
     */
    public int getHeaderState() {
        return mHeaderState;
    }

    /**
     * @return true if the header state is {@link #HEADER_STATE_EMPTY}
     */
    public boolean isEmpty() {
        return mHeaderState == HEADER_STATE_EMPTY;
    }

    /**
     * @return true if the header state is {@link #HEADER_STATE_SEARCH_ACTIVE}
     */
    public boolean isActive() {
        return mHeaderState == HEADER_STATE_SEARCH_ACTIVE;
    }

    /**
     * @return true if the header state is {@link #HEADER_STATE_SEARCH_PROGRESS}
     */
    public boolean isInProgress() {
        return mHeaderState == HEADER_STATE_SEARCH_PROGRESS;
    }

    /**
     * Triggers the callback to {@link com.ixlezo.mobile.android.view.SearchBarFragment.Listener#onShowSearch()}
     */
    public void showSearch() {
        // Only notifies the listener; the fragment's own state stays the same.
        if (mListener != null) {
            mListener.onShowSearch();
        }
    }

    /**
     * Triggers the callback to {@link com.ixlezo.mobile.android.view.SearchBarFragment.Listener#onCloseSearch()}
     */
    public void closeSearch() {
        if (mListener != null) {
            mListener.onCloseSearch();
        }
    }
}
