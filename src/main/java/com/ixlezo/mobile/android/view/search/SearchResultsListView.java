/*
 * Shows place search results in one of three states: a loader, a not-found view, or a vertical
 * list of place cards. showResults stores a raw copy of the places. Every update copies that raw
 * list into mSortedPlaceResults, sorts the copy by the current sort method and then notifies the
 * adapter. The adapter reads mSortedPlaceResults and mSuppressActivity directly. Filter clicks and
 * card taps are passed to an optional Listener.
 */
package com.ixlezo.mobile.android.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.comparator.PlaceComparatorDistance;
import com.ixlezo.mobile.android.util.comparator.PlaceComparatorName;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsListView extends FrameLayout {

    /**
     * These fields are filled by ButterKnife.bind inside init, which every constructor calls, so
     * they are set before any public method runs.
     */
    @Bind(R.id.place_count) TextView mPlacesCount;
    @Bind(R.id.sort_button) View mSortButton;
    @Bind(R.id.search_results_not_found) View mNotFound;
    @Bind(R.id.loader) ProgressBar mLoader;
    @Bind(R.id.results_recycler_view) RecyclerView mResultsList;

    /**
     * The adapter reads the outer fields directly, so any change to them must be followed by
     * notifyDataSetChanged; updatePlacesList and suppressActivity both do this.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mResultsListAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a PlaceCardView built in code rather than inflated. The empty anonymous
            // subclass exists because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new PlaceCardView(getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaceCardView view = (PlaceCardView) holder.itemView;
            final Place place = mSortedPlaceResults.get(position);
            // With activity suppressed the card gets null instead of the place's activity item.
            // The user location is read from MapState at bind time, so a row reflects the location
            // from when it was last bound.
            view.setPlace(place, mSuppressActivity ? null : place.mActivityItem, MapState.getCurrentState().getUserLocation());
            // The listener is replaced on every bind, so a recycled card reports the place it now
            // shows, captured in the final local.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlaceSelected(place);
                }
            });
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(mSortedPlaceResults);
        }
    };

    /**
     * Holds the places exactly as showResults last received them and is never sorted itself, so
     * the original order survives any change of sort method.
     */
    private final List<Place> mRawPlaceResults = new ArrayList<>();
    final List<Place> mSortedPlaceResults = new ArrayList<>();
    boolean mSuppressActivity = false;
    /**
     * Stays null until setSortMethod is called; while null, rows keep the raw order.
     */
    private SearchFilterOptions.SortMethod mSortMethod;
    /**
     * Optional; while it is null, filter clicks and place taps are dropped.
     */
    private Listener mListener = null;

    public SearchResultsListView(Context context) {
        super(context);
        init(context);
    }

    public SearchResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchResultsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument super constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchResultsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Package-private so the binder can call it when the filter view is clicked.
     */
    @OnClick(R.id.filter)
    void onFilterClicked() {
        if (mListener != null) {
            mListener.onFilterSelected();
        }
    }

    void onPlaceSelected(Place place) {
        if (mListener != null) {
            mListener.onPlaceSelected(place);
        }
    }

    private void init(Context context) {
        // Passing attachToRoot as true makes the layout's views children of this FrameLayout. This
        // must happen before ButterKnife.bind, which looks up the ids among those children.
        LayoutInflater.from(context).inflate(R.layout.view_search_results_list, this, true);
        ButterKnife.bind(this);

        mResultsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mResultsList.setAdapter(mResultsListAdapter);
    }

    /**
     * Rebinds every row, so visible cards drop or regain their activity item at once.
     */
    public void suppressActivity(boolean suppress) {
        mSuppressActivity = suppress;
        mResultsListAdapter.notifyDataSetChanged();
    }

    public void showLoading() {
        mResultsList.setVisibility(GONE);
        mLoader.setVisibility(VISIBLE);
        mNotFound.setVisibility(GONE);
    }

    public void showNoResults() {
        mResultsList.setVisibility(GONE);
        mLoader.setVisibility(GONE);
        mNotFound.setVisibility(VISIBLE);
    }

    /**
     * An empty result switches to the not-found state without touching the stored lists. The
     * previous places stay in the adapter, only hidden.
     */
    public void showResults(List<Place> results) {
        if (CollectionUtils.isEmpty(results)) {
            showNoResults();
        } else {
            // Copies the elements into this view's own list, so later changes to the caller's list
            // do not reach the rows.
            mRawPlaceResults.clear();
            mRawPlaceResults.addAll(results);
            updatePlacesList();

            mResultsList.setVisibility(VISIBLE);
            mLoader.setVisibility(GONE);
            mNotFound.setVisibility(GONE);
        }
    }

    /**
     * Can be called before any results arrive; it then sorts an empty list and refreshes
     * harmlessly.
     */
    public void setSortMethod(SearchFilterOptions.SortMethod sortMethod) {
        mSortMethod = sortMethod;
        updatePlacesList();
    }

    private void updatePlacesList() {
        sortResults();
        mResultsListAdapter.notifyDataSetChanged();
    }

    /**
     * Sorting always starts from the raw copy. For example, switching to DISTANCE and then back to
     * null restores the order that showResults received.
     */
    private void sortResults() {
        mSortedPlaceResults.clear();
        mSortedPlaceResults.addAll(mRawPlaceResults);

        if (mSortMethod != null) {
            // A sort method with no matching case leaves the raw order, because the switch has no
            // default.
            switch(mSortMethod) {
                case DISTANCE:
                    // The comparator captures the user location at sort time. Later location
                    // changes do not reorder the rows until the next updatePlacesList.
                    Collections.sort(mSortedPlaceResults, new PlaceComparatorDistance(MapState.getCurrentState().getUserLocation()));
                    break;
                case ALPHABETICAL:
                    Collections.sort(mSortedPlaceResults, new PlaceComparatorName());
                    break;
            }
        }
    }

    public interface Listener {
        void onFilterSelected();
        void onPlaceSelected(Place place);
    }
}
