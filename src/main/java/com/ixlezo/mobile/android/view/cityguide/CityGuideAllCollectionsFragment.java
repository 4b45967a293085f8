/*
 * Shows a two-column grid of featured collections for one region and filter, paged through a
 * FeaturedCollectionsStore. The RecyclerView's adapter is a PagedAdapter that wraps the
 * CollectionsAdapter and asks mNextPageAdapter whether to load more, which leads to
 * requestNextPage. Requests go through SearchActionCreator tagged with the store's id. The store
 * then calls onChange, which converts the results and refreshes the grid. The store is registered
 * only between onResume and onPause. setData must run before any page request, because
 * requestNextPage reads mRegion and mFilter.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.CollectionsAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.SearchActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.FeaturedCollectionsStore;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.view.cards.ExploreCardView;
import com.ixlezo.mobile.android.view.cards.UserCollectionCardView;

import java.util.List;

public class CityGuideAllCollectionsFragment extends Fragment implements Store.OnChangeListener
{
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    CollectionsAdapter mAdapter;
    PagedAdapter.NextPageAdapter mNextPageAdapter;

    Region mRegion;
    CityGuideFilter mFilter;
    FeaturedCollectionsStore mStore;

    /**
     * Only sends a request when the store reports more data and nothing in flight, so repeated
     * paging callbacks during a load do not send duplicate requests.
     */
    final void requestNextPage()
    {
        if(mStore.hasMore() && !mStore.loading())
        {
            // The search radius comes from the region's bounding box and is narrowed to float for
            // the request.
            double radius = MapUtils.getBoundsRadius(mRegion.boundingBox());
            SearchActionCreator.requestFeaturedCollections(
                    getContext(),
                    mStore.storeId(),
                    mRegion.center(),
                    (float)radius,
                    mFilter.collectionIds,
                    mStore.offset(),
                    mStore.limit());
        }
    }

    public void setData(Region region, CityGuideFilter filter)
    {
        mRegion = region;
        mFilter = filter;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The store is created once per fragment instance, with 0 and 20 passed to its
        // constructor; its offset and limit feed requestNextPage.
        mStore = new FeaturedCollectionsStore(0, 20);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_city_guide_all_collections, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Cards are laid out two per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new CollectionsAdapter(getActivity());
        mAdapter.setOnCardClickListener(new ExploreCardView.OnCardClickListener<UserCollectionCardView>()
        {
            @Override public void onCardClick(UserCollectionCardView cardView)
            {
                // Each tap is tracked with the collection's id and name before the collection
                // screen opens.
                AnalyticsManager.trackEvent(
                        cardView.getContext(),
                        "explore",
                        "explore-featured-map-viewall",
                        cardView.getData().getId(),
                        cardView.getData().getName());

                Intent intent = IntentUtils.getCollectionIntent(
                        cardView.getContext(), cardView.getData().getId());
                cardView.getContext().startActivity(intent);
            }
        });
        // Answers PagedAdapter's paging questions from the store's state and routes page requests
        // to requestNextPage.
        mNextPageAdapter = new PagedAdapter.NextPageAdapter()
        {
            @Override
            public boolean isLoading()
            {
                return mStore.loading();
            }

            @Override
            public void retrieveNextPage()
            {
                requestNextPage();
            }

            @Override
            public boolean hasMoreData()
            {
                return mStore.hasMore();
            }
        };
        // The RecyclerView gets the paging wrapper, not mAdapter, which is why onChange notifies
        // through getAdapter().
        mRecyclerView.setAdapter(new PagedAdapter(getActivity(), mAdapter, mNextPageAdapter));
    }

    @Override public void onResume()
    {
        super.onResume();
        // The store receives results and notifies this fragment only while it is resumed; onPause
        // undoes both steps.
        mStore.register();
        mStore.addOnChangeListener(this);
    }

    @Override public void onPause()
    {
        super.onPause();
        mStore.unregister();
        mStore.removeOnChangeListener(this);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // The store is dropped after onDestroy; onPause has already removed the listener.
        mStore = null;
    }

    @Override public void onChange()
    {
        // Changes that arrive before the store reports loaded leave the grid as it is.
        if(mStore.loaded())
        {
            // Each result is converted with toUserCollection, and the converted list replaces the
            // adapter's data instead of being appended.
            List<UserCollection> transformed = CollectionUtils.transform(
                    mStore.get(),
                    new CollectionUtils.Transformer<SearchResultCollection, UserCollection>()
                    {
                        @Override
                        public UserCollection transform(SearchResultCollection input)
                        {
                            return input.toUserCollection();
                        }
                    });
            mAdapter.setData(transformed);
            // The wrapper is notified, so the paging row and the cards are redrawn together.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
