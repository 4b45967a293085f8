/*
 * Shows a vertical list of search results inside a frame layout and reports the one the user taps.
 * Every constructor inflates the layout, binds its views and wires a nested adapter to the list.
 * Callers push results through setData and receive picks through setListener. A tap goes from the
 * row's click handler, which reads the row position from the view tag, through the adapter's
 * listener to this view's listener. A scroll listener shows the drop shadow only while the list is
 * scrolled away from its top.
 */
package com.ixlezo.mobile.android.view.directions;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailAutocompleteHolder;

import java.util.ArrayList;
import java.util.List;

public class DirectionsAutocompleteView extends FrameLayout {
    /**
     * Adapter that keeps its own list of results and draws each row according to the result's
     * concrete type.
     */
    public static class PlacesAdapter extends RecyclerView.Adapter<ListTitleDetailAutocompleteHolder> {
        public interface Listener {
            public void onItemClick(SearchResult result);
        }

        /**
         * Owned by the adapter. setData refills it in place rather than keeping the caller's list,
         * so later changes to that list do not reach the adapter.
         */
        final List<SearchResult> mResults = new ArrayList<>();
        Listener mListener;

        public void setListener(Listener listener) {
            mListener = listener;
        }

        /**
         * Clears and refills the list, then redraws every row. An empty list shows no rows; a null
         * list throws from addAll.
         */
        public void setData(List<SearchResult> results) {
            mResults.clear();
            mResults.addAll(results);
            notifyDataSetChanged();
        }

        @Override
        public ListTitleDetailAutocompleteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListTitleDetailAutocompleteHolder holder = ListTitleDetailAutocompleteHolder.create(parent.getContext(), parent);
            // Each created holder gets one click handler. Because holders are recycled, the
            // handler reads the current position from the tag set in onBindViewHolder instead of
            // capturing a position here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        int position = (int) view.getTag();
                        // Ignores a tag left over from before setData shrank the list; for
                        // example, a tag of 5 is ignored once the list holds only 3 items.
                        if (position >= 0 && position < mResults.size()) {
                            mListener.onItemClick(mResults.get(position));
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ListTitleDetailAutocompleteHolder holder, int position) {
            final Context context = holder.itemView.getContext();

            // Stores the position as an Integer tag so the click handler created in
            // onCreateViewHolder can find the matching result.
            holder.itemView.setTag(position);

            SearchResult result = mResults.get(position);
            holder.setTitleText(result.getName());
            // Default colour for every row; the place branch below overrides it.
            holder.setTitleTextColor(ContextCompat.getColor(context, R.color.text_primary));
            String title = result.getName();
            String subtitle = "";
            // Places get their formatted address as subtitle, the primary colour and no icon or
            // distance. Locations get their stored address and a search icon. Any other result
            // type keeps an empty subtitle.
            if (result instanceof SearchResultPlace) {
                subtitle = ((SearchResultPlace) result).convertToPlace().getFormattedAddressString(context);
                holder.setTitleTextColor(ContextCompat.getColor(context, R.color.color_primary));
                holder.setIconDrawable(null);
                holder.getDistanceView().setVisibility(View.GONE);
            } else if (result instanceof SearchResultLocation) {
                holder.getDistanceView().setVisibility(View.GONE);
                SearchResultLocation location = (SearchResultLocation) result;
                title = location.getName();
                subtitle = location.mAddress;
                holder.setIconResource(R.drawable.icon_search_grey);
            }

            // The title is set again here because the location branch may have replaced it.
            holder.setTitleText(title);
            holder.setSubtitleText(subtitle);
        }

        @Override
        public int getItemCount() {
            return mResults.size();
        }
    }

    public static interface Listener {
        public void onItemSelected(SearchResult result);
    }

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.drop_shadow)
    View mDropShadow;

    private final PlacesAdapter mPlacesAdapter = new PlacesAdapter();

    /**
     * Outer listener, null until setListener is called; mAdapterListener drops taps that arrive
     * before then.
     */
    Listener mListener = null;

    public DirectionsAutocompleteView(Context context) {
        super(context);
        inflate();
    }

    public DirectionsAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public DirectionsAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DirectionsAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate();
    }

    /**
     * Called from every constructor. It inflates the layout into this frame and binds
     * mRecyclerView and mDropShadow, and only then configures the list, because both fields are
     * null before binding.
     */
    void inflate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_directions_autocomplete, this);
        ButterKnife.bind(this);
        mRecyclerView.setAdapter(mPlacesAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // mScrollListener and mAdapterListener are field initialisers, which run before the
        // constructor body, so both are already set when inflate uses them.
        mRecyclerView.addOnScrollListener(mScrollListener);
        mPlacesAdapter.setListener(mAdapterListener);
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically(-1) is true while content lies above the viewport, so the shadow
            // appears once the first row scrolls out of view. INVISIBLE keeps the shadow's layout
            // space.
            if (recyclerView.canScrollVertically(-1)) {
                mDropShadow.setVisibility(View.VISIBLE);
            } else {
                mDropShadow.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Passes adapter clicks on to this view's listener. The listener is read at click time, so
     * setListener may be called after inflation.
     */
    private PlacesAdapter.Listener mAdapterListener = new PlacesAdapter.Listener() {
        @Override
        public void onItemClick(SearchResult result) {
            if (mListener != null) {
                mListener.onItemSelected(result);
            }
        }
    };

    /**
     * Replaces all rows with the given results; PlacesAdapter.setData covers null and empty input.
     */
    public void setData(List<SearchResult> results) {
        mPlacesAdapter.setData(results);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
