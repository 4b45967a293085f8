/*
 * Shows the directions pre-search panel: two actions, use my location and choose on map, a list of
 * past search results, and a drop shadow shown whenever the scroll view is away from its top.
 * Every constructor inflates the layout, binds its views and hooks up the list adapter. A tapped
 * row, like either action, is reported to the single outer Listener given to setListener. Callers
 * push history through setData, which replaces the adapter's whole list. The shadow's scroll
 * listener is added on attach and removed on detach.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DirectionsPresearchView extends FrameLayout {
    @Bind(R.id.drop_shadow) View mDropShadow;
    @Bind(R.id.scrollView) ScrollView mScrollView;
    @Bind(R.id.search_history_recyclerview) RecyclerView mRecyclerView;

    /**
     * Null until setListener is called, and every callback checks it, so events before then are
     * dropped.
     */
    Listener mListener = null;
    private final SearchHistoryAdapter mAdapter = new SearchHistoryAdapter();

    /**
     * Fires for scrolls anywhere in the window's view tree, not only mScrollView, so it re-reads
     * the offset each time: a getScrollY of 40 shows the shadow and 0 hides it. INVISIBLE keeps
     * the shadow's layout space, unlike GONE.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            //Show or hide drop shadow
            if (mScrollView.getScrollY() != 0) {
                mDropShadow.setVisibility(VISIBLE);
            } else {
                mDropShadow.setVisibility(INVISIBLE);
            }
        }
    };

    public DirectionsPresearchView(Context context) {
        super(context);
        inflate();
    }

    public DirectionsPresearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public DirectionsPresearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DirectionsPresearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate();
    }

    /**
     * Called by every constructor. Binding must follow inflation so the bound ids exist among this
     * view's children, and the recycler setup needs the bound mRecyclerView.
     */
    void inflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_directions_presearch, this);
        ButterKnife.bind(this);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter listener is fixed once here, but mListener is read at click time, so a
        // listener set later still receives row taps.
        mAdapter.setListener(new SearchHistoryAdapter.Listener() {
            @Override
            public void onItemClick(SearchResult result) {
                if (mListener != null) {
                    mListener.onItemSelected(result);
                }
            }
        });
    }

    @OnClick(R.id.my_location)
    public void myLocationClick(View v) {
        if (mListener != null) {
            mListener.userLocationSelected();
        }
    }

    @OnClick(R.id.choose_on_map)
    public void chooseOnMapClick(View v) {
        if (mListener != null) {
            mListener.findOnMapSelected();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // The scroll listener lives on the window's tree observer only while this view is attached.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    /**
     * The items are copied into the adapter, so later changes to data stay hidden until setData is
     * called again. A null list fails in addAll.
     */
    public void setData(List<SearchResult> data) {
        mAdapter.setData(data);
    }

    /**
     * The private constructor means only the enclosing view creates it, and it holds its own copy
     * of the results.
     */
    static final class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryViewHolder> {
        public interface Listener {
            void onItemClick(SearchResult result);
        }

        private final List<SearchResult> mItems = new ArrayList<>();
        Listener mListener = null;

        private SearchHistoryAdapter() {
        }

        /**
         * Clearing before adding makes this a full replace, not an append, and
         * notifyDataSetChanged redraws every row.
         */
        public void setData(List<SearchResult> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        public void setListener(Listener listener) {
            mListener = listener;
        }

        @Override
        public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return SearchHistoryViewHolder.create(parent.getContext(), parent);
        }

        @Override
        public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
            // The item is captured in a final local, so a recycled holder's new click listener
            // reports the row it now shows. Each bind replaces the holder's previous listener.
            final SearchResult item = mItems.get(position);
            holder.setData(item);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    public static final class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon) ImageView mIcon;
        @Bind(R.id.title) TextView mTitle;

        /**
         * Inflates with attachToRoot false so RecyclerView attaches the row itself, while root
         * still supplies the layout params.
         */
        public static SearchHistoryViewHolder create(Context context, ViewGroup root) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            return new SearchHistoryViewHolder(
                    inflater.inflate(R.layout.view_pre_search_item, root, false)
            );
        }

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(SearchResult data) {
            // Every row gets the same history icon, and only the title comes from the result.
            mIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_search_history));
            mTitle.setText(data.getName());
        }
    }

    /**
     * Receives the user's three choices. Each is called on a click, from one of the two action
     * views or from a history row.
     */
    public interface Listener {
        void findOnMapSelected();
        void userLocationSelected();
        void onItemSelected(SearchResult result);
    }
}
