/*
 * Presents a place's user collections as a single-row section. The row holds a horizontal, paged
 * list of collections and a count label. setData stores the place and items and sends the matching
 * insert, remove or change notice for row 0. Binding wires one shared CollectionsAdapter, wrapped
 * in one PagedAdapter that uses the supplied next-page adapter, into the row's inner recycler
 * view.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.CollectionsAdapter;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceDetailCollectionsAdapter
        extends SectionedAdapter.SectionAdapter<PlaceDetailCollectionsAdapter.ViewHolder> {

    /**
     * Supplied by the caller and handed to the PagedAdapter when that adapter is first built.
     */
    private final PagedAdapter.NextPageAdapter mNextPageAdapter;
    private final List<UserCollection> mCollections = new ArrayList<UserCollection>();
    private Place mPlace = null;
    /**
     * Created lazily on first bind from the holder's context and reused by every later bind.
     */
    private CollectionsAdapter mAdapter;
    private PagedAdapter mPagedAdapter = null;

    public PlaceDetailCollectionsAdapter(final PagedAdapter.NextPageAdapter nextPageAdapter) {
        mNextPageAdapter = nextPageAdapter;
    }

    public void setData(final Place place, final List<UserCollection> items) {
        mPlace = place;
        // The sizes before and after the swap decide the notice. Going from 0 to 3 inserts row 0,
        // from 3 to 0 removes it, from 3 to 5 changes it, and from 0 to 0 sends nothing.
        final int oldSize = mCollections.size();
        mCollections.clear();
        // items must not be null. Its elements are copied, so later changes to the caller's list
        // are not seen here.
        mCollections.addAll(items);
        final int newSize = mCollections.size();

        if (oldSize == 0 && newSize > 0) {
            notifyItemInserted(0);
        } else if (oldSize > 0 && newSize == 0) {
            notifyItemRemoved(0);
        } else if (oldSize > 0 && newSize > 0) {
            notifyItemChanged(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        // Both inner adapters are built once, on first bind, and then shared by every later bind
        // and holder.
        if (mAdapter == null) {
            mAdapter = new CollectionsAdapter(holder.itemView.getContext());
        }

        if (mPagedAdapter == null) {
            mPagedAdapter = new PagedAdapter(holder.itemView.getContext(), mAdapter,
                    mNextPageAdapter, false);
        }

        // Refreshes the inner data, then notifies through the paged wrapper so the horizontal list
        // redraws.
        mAdapter.setData(mCollections);
        holder.setAdapter(mPagedAdapter);
        mPagedAdapter.notifyDataSetChanged();
        // mPlace is non-null here because getItemCount reports a row only when a place is set. The
        // label shows the place's maps count, not the size of mCollections.
        holder.setData(mPlace.mMapsCount);
    }

    @Override
    public int getItemCount() {
        // The row needs both a place and at least one collection.
        return (mPlace != null && mCollections.size() != 0 ? 1 : 0);
    }

    /**
     * Holder for the single row. Its two views are bound by id, and the inner list is set to
     * scroll horizontally, left to right.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.num_collections)
        TextView mCountView;
        @Bind(R.id.recycler_view)
        RecyclerView mRecyclerView;

        public static ViewHolder create(final Context context, final ViewGroup parent) {
            final View rootView = LayoutInflater.from(context)
                    .inflate(R.layout.view_place_tips_collections_recycler, parent, false);
            return new ViewHolder(rootView);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setNestedScrollingEnabled(true);
        }

        public void setAdapter(final RecyclerView.Adapter adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void setData(final int num) {
            // Locale.US keeps the digits in ASCII form whatever the device locale is.
            mCountView.setText(String.format(Locale.US, "%d", num));
        }
    }
}
