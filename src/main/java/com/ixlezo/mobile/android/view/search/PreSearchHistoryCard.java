/*
 * Shows recent searches in a card, one inflated row per SearchResult with an icon and the result's
 * name. setHistoryItems replaces the stored items and keeps only TAG, CATEGORY and CHAIN results
 * while the device is offline. It then rebuilds the card's single vertical LinearLayout child.
 * With no items left, the card and the optional title view are hidden. A tapped row logs an
 * analytics event and then passes its SearchResult to the listener. The listener is read at click
 * time, but the title view is only shown or hidden on the next setHistoryItems call.
 */
package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PreSearchHistoryCard extends CardView {
    /**
     * Owned by the card and refilled on every setHistoryItems call, so the caller's list is never
     * kept.
     */
    private final List<SearchResult> mHistoryItems = new ArrayList<SearchResult>();
    /**
     * Package-private so the nested click listener can read it at click time; while it is null,
     * taps only log analytics.
     */
    OnSearchClickListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    // Used to hide header when there are no history items
    private View mTitleView;

    /**
     * Static, with an explicit card reference, so each row's listener holds both its own
     * SearchResult and the card whose current listener it notifies.
     */
    static class OnSearchHistoryClickListener implements View.OnClickListener {
        final PreSearchHistoryCard card;
        final SearchResult mSearch;

        OnSearchHistoryClickListener(PreSearchHistoryCard card, SearchResult search) {
            this.card = card;
            this.mSearch = search;
        }

        private void reportAnalytics() {
            // The label falls back to an empty string for a null result; the value 1 marks history
            // taps, while suggestion taps send 2.
            String label = mSearch != null ? mSearch.getName() : "";
            AnalyticsManager.trackEvent(card.getContext(), "search", "search-suggested", label, 1, "");
        }

        @Override public void onClick(View v) {
            reportAnalytics();
            if (card.mListener != null) {
                card.mListener.onSearchClick(mSearch);
            }
        }
    }

    public PreSearchHistoryCard(Context context) {
        super(context);
        init(context);
    }

    public PreSearchHistoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreSearchHistoryCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View addSearchChild(SearchResult search) {
        // Inflated with attachToRoot false, so the card only supplies layout params; the caller
        // adds the row to the vertical layout.
        View view = mInflater.inflate(R.layout.search_item, this, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_time));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(search.getName());
        view.setOnClickListener(new OnSearchHistoryClickListener(this, search));
        return view;
    }

    private int getNumChildren() {
        return mHistoryItems.size();
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setUseCompatPadding(true);
    }

    private void setSearchHistoryChildren() {
        // Clearing first stops repeated calls from stacking layouts; an empty LinearLayout is
        // still added when there are no items.
        removeAllViews();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        int numChildren = getNumChildren();

        if (numChildren < 1) {
            setVisibility(View.GONE);
            if (mTitleView != null) {
                mTitleView.setVisibility(View.GONE);
            }
        }
        else {
            setVisibility(View.VISIBLE);
            if (mTitleView != null) {
                mTitleView.setVisibility(View.VISIBLE);
            }

            // Loop through set of history items.
            for (SearchResult search : mHistoryItems) {
                layout.addView(addSearchChild(search));
            }
        }

        addView(layout);
    }

    /**
     * The list is cleared before the connectivity check, so an empty or fully filtered input
     * leaves the card hidden.
     */
    public void setHistoryItems(List<SearchResult> items) {
        // Clean out pre-search items
        mHistoryItems.clear();
        // Add selected items
        if (NetworkConnectivity.getInstance().isOnline()) {
            // A null items list throws here, because addAll needs a collection.
            mHistoryItems.addAll(items);
        }
        else {
            // If offline there are only TAG, CHAIN and CATEGORY in search history
            mHistoryItems.addAll(CollectionUtils.filter(items, new CollectionUtils.Filter<SearchResult>() {
                @Override
                public boolean filter(SearchResult s) {
                    // Returns true only for TAG, CATEGORY and CHAIN types and false for every
                    // other type; a null type makes the switch throw a NullPointerException.
                    boolean isHistoryOffline;
                    switch (s.getType()) {
                        case TAG:
                        case CATEGORY:
                        case CHAIN:
                            isHistoryOffline = true;
                            break;
                        default:
                            isHistoryOffline = false;
                            break;
                    }
                    return isHistoryOffline;
                }
            }));
        }
        setSearchHistoryChildren();
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mListener = listener;
    }

    /**
     * Call this before setHistoryItems, because visibility is only applied while the rows are
     * rebuilt.
     */
    public void setTitleView(View view) {
        mTitleView = view;
    }
}
