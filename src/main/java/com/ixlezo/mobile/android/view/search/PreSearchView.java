/*
 * Shows a pre-search screen built from one inflated layout holding a search history card, a
 * suggestions card, their titles, a scroll view and a drop shadow. The constructors inflate the
 * layout into this view. onFinishInflate then looks up the children, wires the scroll shadow and
 * the clear-history click, and hands the stored click listener to both cards. Suggestions that
 * arrive before the suggestions card is found wait in mPendingFilters and are applied in
 * onFinishInflate. The listener is pushed to the cards both when it is set and when the children
 * are found, so either order of setup reaches them.
 */
package com.ixlezo.mobile.android.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.model.Filter;
import com.ixlezo.mobile.android.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PreSearchView extends LinearLayout {

    PreSearchHistoryCard mPreSearchHistoryCard;
    private PreSearchSuggestionsCard mPreSearchSuggestionsCard;
    ScrollView mScrollView;
    private OnSearchClickListener mListener;
    /**
     * Suggestions passed in before the suggestions card was looked up; null means nothing is
     * waiting.
     */
    private ArrayList<Filter> mPendingFilters = null;
    View mDropShadow;
    private TextView mSuggestionsTitle;
    View mRecentSearchTitle;

    public PreSearchView(Context context) {
        super(context);
        init();
    }

    public PreSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates view_pre_search with this view as parent and attaches it, so the layout's views
     * become children of this LinearLayout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pre_search, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPreSearchHistoryCard = (PreSearchHistoryCard) findViewById(R.id.history_card);
        mPreSearchSuggestionsCard = (PreSearchSuggestionsCard) findViewById(R.id.suggestions_card);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mSuggestionsTitle = (TextView) findViewById(R.id.suggestions_title);
        mDropShadow = findViewById(R.id.drop_shadow);
        mRecentSearchTitle = findViewById(R.id.recent_searches_title);

        mPreSearchHistoryCard.setTitleView(mRecentSearchTitle);

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged()
            {
                // The shadow is hidden only at scroll position 0: scrolling down one pixel shows
                // it, and scrolling back to the top hides it. INVISIBLE keeps the shadow's space
                // in the layout, so the content does not shift.
                if (mScrollView.getScrollY() == 0)
                {
                    mDropShadow.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mDropShadow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Applies suggestions stored by setSearchSuggestions while the card was still null, then
        // clears them so they are not applied a second time.
        if (mPendingFilters != null && mPreSearchSuggestionsCard != null)
        {
            mPreSearchSuggestionsCard.setSearchSuggestions(mPendingFilters);
            mPreSearchSuggestionsCard.setTitleOnTextView(mSuggestionsTitle);
            mPendingFilters = null;
        }

        mRecentSearchTitle.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears the stored history through the action creator, then hides both the card
                // and its title; nothing in this view shows them again.
                SearchHistoryActionCreator.clear(getContext());
                mPreSearchHistoryCard.setVisibility(View.GONE);
                mRecentSearchTitle.setVisibility(View.GONE);
            }    
        });

        setListeners();
    }

    /**
     * The null checks cover a listener set before onFinishInflate has found the cards; the later
     * call from onFinishInflate delivers it then. A null mListener is passed on as it is.
     */
    private void setListeners() {
        if (mPreSearchHistoryCard != null) {
            mPreSearchHistoryCard.setOnSearchClickListener(mListener);
        }

        if (mPreSearchSuggestionsCard != null) {
            mPreSearchSuggestionsCard.setOnSearchClickListener(mListener);
        }
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mListener = listener;
        setListeners();
    }

    /**
     * Before the card is found only the latest list is kept, so a second early call replaces the
     * first.
     */
    public void setSearchSuggestions(ArrayList<Filter> filters) {
        if (mPreSearchSuggestionsCard != null)
        {
            mPreSearchSuggestionsCard.setSearchSuggestions(filters);
            mPreSearchSuggestionsCard.setTitleOnTextView(mSuggestionsTitle);
        }
        else
        {
            mPendingFilters = filters;
        }
    }

    /**
     * Unlike suggestions, history items passed in before the card is found are not kept.
     */
    public void setSearchHistoryItems(List<SearchResult> results) {
        if (mPreSearchHistoryCard != null) {
            mPreSearchHistoryCard.setHistoryItems(results);
        }
    }

    public interface OnScrollListener {
        void onScroll(int dy);
    }
}
