/*
 * Shows search result places in a RecyclerView as place cards, in the order chosen by the current
 * sort method. Both setData and setSortMethod store their input, rebuild the sorted copy through
 * applySortMethod, and then notify the view, so binding always reads the sorted list. While a card
 * is bound, the first activity from the map's personalization data for that business, when there
 * is one, replaces the place's own activity. The bulk-add listener given at construction is passed
 * to every bound card.
 */
package com.ixlezo.mobile.android.view.main;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.SearchFilterOptions$SortMethod;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MainFragment$SearchResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchResultPlace> mSearchResults;
    /**
     * Copy of mSearchResults in display order, rebuilt by applySortMethod, so the list passed to
     * setData is never reordered here.
     */
    List<SearchResultPlace> mSortedSearchResults;
    /**
     * BEST leaves results in arrival order, because applySortMethod sorts only for DISTANCE and
     * ALPHABETICAL.
     */
    private SearchFilterOptions$SortMethod mSortMethod = SearchFilterOptions$SortMethod.BEST;
    final /* synthetic */ MainFragment this$0;
    OnBulkAddBusinessListener mOnBulkAddListener = null;


    public MainFragment$SearchResultsListAdapter(MainFragment mainFragment, OnBulkAddBusinessListener listener) {
        this.this$0 = mainFragment;
        this.mOnBulkAddListener = listener;
    }


    @Override
    public int getItemCount() {
        // Counts the unsorted list, which matches the sorted copy because that copy holds the same
        // elements.
        return CollectionUtils.size(mSearchResults);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a new PlaceCardView built on the fragment's activity, and onBindViewHolder
        // casts itemView back to that type.
        return new MainFragment$SearchResultsListAdapter$1(this, new PlaceCardView(this.this$0.getActivity()));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        final PlaceCardView view = (PlaceCardView)holder.itemView;
        // Positions index the sorted list, so row i is the i-th result in the chosen order.
        final SearchResultPlace place = (SearchResultPlace)this.mSortedSearchResults.get(i);
        if (place != null) {

            view.setOnBulkAddListener(this.mOnBulkAddListener);

            ActivityItem activityItem = place.mActivity;

            // Personalization is looked up only when a map view controller exists, and each null
            // check below stops quietly so the place's own activity remains the fallback.
            if (this.this$0.mMapViewController != null) {
                PersonalizationLayer personalizationLayer = this.this$0.mMapViewController.getPersonalizationLayer();
                PersonalizationData personalizationData = null;
                List<ActivityItem> activities = null;

                if(personalizationLayer != null) {
                    personalizationData = personalizationLayer.getPersonalDataForBusiness(place.mBusinessId);
                }

                if(personalizationData != null) {
                    activities = personalizationData.getActivityItems();
                }

                // Only the first personal activity is used, and an empty list keeps the place's
                // own activity.
                if (activities != null) {
                    if (activities.size() > 0) {
                        activityItem = activities.get(0);
                    }
                }
            }

            // The map centre is read from the global map state at bind time, not when the results
            // were set.
            view.setPlace(place.convertToPlace(), activityItem, MapState.getCurrentState().getMapPosition().center);
            // The click listener keeps the bound position i, which indexes the sorted list.
            view.setOnClickListener(new MainFragment$SearchResultsListAdapter$2(this, i));
        }
    }


    public void setData(List<SearchResultPlace> results) {
        this.mSearchResults = results;
        // Sorting must finish before the notify call so that rebinds read the new order.
        applySortMethod();
        notifyDataSetChanged();
    }


    private void applySortMethod() {
        if (this.mSearchResults != null) {
            // A null result list skips the rebuild and leaves the previous sorted copy in place.
            this.mSortedSearchResults = new ArrayList<>(this.mSearchResults);
            if (this.mSortMethod != null) {
                // A null method, or any method other than DISTANCE or ALPHABETICAL, leaves the
                // copy in input order.
                switch (this.mSortMethod) {
                    case DISTANCE:
                        Collections.sort(this.mSortedSearchResults, new MainFragment$SearchResultsListAdapter$3(this));
                        return;
                    case ALPHABETICAL:
                        Collections.sort(this.mSortedSearchResults, new MainFragment$SearchResultsListAdapter$4(this));
                        return;
                    default:
                        return;
                }
            }
        }
    }



    /**
     * Re-sorts the current results at once, while a call before any setData only records the
     * method.
     */
    public void setSortMethod(SearchFilterOptions$SortMethod sortMethod) {
        this.mSortMethod = sortMethod;
        applySortMethod();
        notifyDataSetChanged();
    }
    public SearchFilterOptions$SortMethod getSortMethod() {
        return this.mSortMethod;
    }
}
