/*
 * Is one section of a sectioned RecyclerView adapter that lists a filter category's collections
 * for a region. Its rows are a header with the filter name and a view-all link, then one row with
 * either a horizontal card list or a loading placeholder. bindData turns a ListStore's state into
 * the mLoading and mHidden flags, converts its results into UserCollection items for the shared
 * inner CollectionsAdapter, and refreshes both adapters. A hidden section reports no rows. Card
 * taps, the view-all link and the first horizontal scroll of each list row are sent to analytics.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.CollectionsAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.util.holder.LoadingStateHolder;
import com.ixlezo.mobile.android.view.cards.ExploreCardView;
import com.ixlezo.mobile.android.view.cards.UserCollectionCardView;

import java.util.ArrayList;
import java.util.List;

public class CityGuideCollectionsSection extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {

    static final int COLLECTION_HEADER_TYPE = 0;
    static final int COLLECTION_RECYCLERVIEW_TYPE = 1;
    static final int COLLECTION_LOADER_TYPE = 2;

    /**
     * Set by bindData; while true, row 1 is the loader instead of the card list.
     */
    private boolean mLoading = false;
    /**
     * True with no store, a failed store, or a loaded but empty one; the section then has zero
     * rows.
     */
    private boolean mHidden = false;

    final CityGuideFilter mFilter;
    final Region mRegion;
    /**
     * One adapter shared by every card-list row this section creates, so bindData updates all of
     * them at once.
     */
    private CollectionsAdapter mCollectionsAdapter;

    public CityGuideCollectionsSection(Context context, CityGuideFilter filter, Region region) {
        mFilter = filter;
        mRegion = region;

        mCollectionsAdapter = new CollectionsAdapter(context);
        // Tapping a card logs it with the collection id and name, then opens that collection's
        // screen.
        mCollectionsAdapter.setOnCardClickListener(new ExploreCardView.OnCardClickListener<UserCollectionCardView>() {
            @Override
            public void onCardClick(UserCollectionCardView view) {
                AnalyticsManager.trackEvent(view.getContext(),
                        "explore",
                        "explore-featured-map",
                        view.getData().getId(),
                        view.getData().getName());
                Intent intent = IntentUtils.getCollectionIntent(view.getContext(), view.getData().getId());
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Binds the collections store to the view.
     *
     * @param collectionsStore Store for {@link SearchResultCollection}
     */
    public void bindData(ListStore<SearchResultCollection> collectionsStore) {

        // Example: a store still loading that has not failed gives mLoading true and mHidden
        // false, so row 1 shows the loader.
        mLoading = collectionsStore != null && collectionsStore.loading();
        // A null store counts as hidden, and the get() below is only reached when it is not
        // hidden.
        mHidden = collectionsStore == null || collectionsStore.failed() || (collectionsStore.loaded() && collectionsStore.size() == 0);

        if (!mHidden) {
            List<UserCollection> collections = CollectionUtils.transform(collectionsStore.get(), new CollectionUtils.Transformer<SearchResultCollection, UserCollection>() {
                @Override
                public UserCollection transform(SearchResultCollection input) {
                    return input.toUserCollection();
                }
            });
            mCollectionsAdapter.setData(collections);

        } else {
            // A hidden section clears the cards rather than keeping ones from an earlier store.
            mCollectionsAdapter.setData(new ArrayList<UserCollection>());
        }
        // The adapter's setData leaves refreshing its list to the caller.
        mCollectionsAdapter.notifyDataSetChanged();

        // Refreshes this section's own rows, whose count and types depend on the flags just set.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewTypeCount() {
        // Header, card list and loader.
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case COLLECTION_HEADER_TYPE: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_city_guide_collection_header, parent, false);
                return new RecyclerView.ViewHolder(itemView) {};
            }
            case COLLECTION_RECYCLERVIEW_TYPE: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_collections_recycler, parent, false);
                RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);

                // Nested scrolling is turned off so this horizontal list does not join the outer
                // list's scrolling.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));

                recyclerView.setAdapter(mCollectionsAdapter);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    // Kept per created row, so each new row holder logs its first swipe once.
                    private boolean mSent = false;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Only horizontal movement counts, so callbacks with dx of 0 log nothing.
                        if (!mSent && dx != 0) {
                            mSent = true;
                            AnalyticsManager.trackEvent(recyclerView.getContext(), "explore", "explore-swipe");
                        }
                    }
                });

                return new RecyclerView.ViewHolder(itemView) {};
            }
            case COLLECTION_LOADER_TYPE: {
                return LoadingStateHolder.create(parent.getContext(), parent);
            }
            default:
                // Unknown view types give no holder.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rowItem, int viewType) {
        Context context = holder.itemView.getContext();
        switch (viewType) {
            case COLLECTION_HEADER_TYPE: {
                TextView label = (TextView) holder.itemView.findViewById(R.id.title);
                label.setText(context.getString(R.string.format_category_maps, mFilter.name));
                View viewMore = holder.itemView.findViewById(R.id.view_more);

                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsManager.trackEvent(view.getContext(), "explore", "explore-viewall");
                        // View all opens the full collections screen for this section's region and
                        // filter.
                        view.getContext().startActivity(CityGuideAllCollectionsActivity.getIntent(view.getContext(), mRegion, mFilter));
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header and row 1 the list or loader; other positions fall back to the
        // header, though getItemCount never goes above 2.
        switch (position) {
            case 0:
                return COLLECTION_HEADER_TYPE;
            case 1:
                return mLoading ? COLLECTION_LOADER_TYPE : COLLECTION_RECYCLERVIEW_TYPE;
            default:
                return COLLECTION_HEADER_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // The section has either no rows or exactly two.
        if (mHidden) {
            return 0;
        }

        return 2;
    }
}
