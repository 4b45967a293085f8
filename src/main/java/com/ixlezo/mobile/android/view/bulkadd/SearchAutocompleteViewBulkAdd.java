/*
 * Autocomplete list for the bulk-add search, holding the current results and query in fields that
 * PlacesAdapter reads by reference. onFinishInflate creates an empty list and attaches the adapter
 * to the vertical RecyclerView with id results. setSearchResults then swaps in a filtered list and
 * asks for a full refresh. mPlaces stays null until onFinishInflate runs, so that must happen
 * before the adapter counts items.
 */
package com.ixlezo.mobile.android.view.bulkadd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.view.search.SearchAutocompleteViewBase;

import java.util.ArrayList;
import java.util.List;

public class SearchAutocompleteViewBulkAdd extends SearchAutocompleteViewBase {

    private static final String KEY_RESULTS = "results";
    private static final String KEY_QUERY = "query";
    String mCurrentQuery;
    SearchAutocompleteViewBase.OnResultClickListener mResultClickListener;
    private final RecyclerView.Adapter mPlacesAdapter;
    private static Drawable defaultUserAvatar;
    /**
     * Replaced rather than mutated on each update; the adapter reads this field anew on every
     * call.
     */
    List<SearchResult> mPlaces;

    public SearchAutocompleteViewBulkAdd(Context context) {
        super(context);
        // Each constructor builds the adapter so the final field is always set, whichever
        // inflation path is used.
        mPlacesAdapter = new PlacesAdapter(this);
    }

    public SearchAutocompleteViewBulkAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlacesAdapter = new PlacesAdapter(this);
    }

    public SearchAutocompleteViewBulkAdd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlacesAdapter = new PlacesAdapter(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.results);
        mPlaces = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mPlacesAdapter);
    }

    @Override
    public void setOnResultClickListener(SearchAutocompleteViewBase.OnResultClickListener listener) {
        mResultClickListener = listener;
    }

    @Override
    public void setSearchResults(String query, List<SearchResult> results, boolean isSuggestion) {
        // A fresh list is built instead of clearing the old one.
        mPlaces = new ArrayList<>();
        mCurrentQuery = query;

        for (SearchResult result: results) {
            // Only place, taxonomy and location results are kept, so results of [place, taxonomy,
            // other] leave two rows.
            if (result instanceof SearchResultPlace || result instanceof SearchResultTaxonomy || result instanceof SearchResultLocation) {
                if (mOnBulkAddListener != null && result instanceof SearchResultPlace) {
                    mPlaces.add(result);
                } else {
                    mPlaces.add(result);
                }
            }
        }
        // A full data-set change makes every visible row rebind, which also refreshes the
        // highlighting for the new query.
        mPlacesAdapter.notifyDataSetChanged();
    }
}
