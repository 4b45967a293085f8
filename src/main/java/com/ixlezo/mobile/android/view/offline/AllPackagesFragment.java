/*
 * Lists the offline packages available for one country region as a paged list headed by the
 * region's name. onCreate builds a store for the region's country code, and the fragment listens
 * to it only between onResume and onPause, refreshing the adapter on each change. A PagedAdapter
 * wraps the row adapter and uses the next-page callbacks to fetch further pages through the action
 * creator, using the store's limit and offset. Tapping a package opens its detail screen.
 */
package com.ixlezo.mobile.android.view.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageAvailableStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.holder.ListSectionHeaderHolder;
import com.ixlezo.mobile.android.util.holder.OfflinePackageViewHolder;

public class AllPackagesFragment extends Fragment {
    private static final String KEY_REGION = "region";
    @Bind(R.id.recycler_view)
    RecyclerView mList = null;
    @Bind(R.id.submit_upsell) View mSubmitUpsell;
    OfflineRegion mRegion;
    OfflinePackageAvailableStore mDataStore;
    OfflinePackageSubmitNewViewHolder mSubmitNewViewHolder;

    /**
     * The region travels in the arguments bundle so it survives fragment recreation; onCreate
     * rejects a missing one.
     */
    public static AllPackagesFragment newInstance(OfflineRegion region) {
        AllPackagesFragment frag = new AllPackagesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_REGION, region);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRegion = getArguments().getParcelable(KEY_REGION);
        if (mRegion == null) {
            throw new IllegalArgumentException("Region cannot be null in AllPackagesFragment");
        }
        // Each fragment gets its own store keyed by country code, registered here and unregistered
        // in onDestroy.
        mDataStore = new OfflinePackageAvailableStore(mRegion.getCountryCode());
        mDataStore.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataStore.removeOnChangeListener(mStoreListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume because store changes made during the pause were not heard.
        mDataStore.addOnChangeListener(mStoreListener);
        notifyDataChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDataStore.unregister();
        mDataStore = null;
    }

    /**
     * Posts to the view so the refresh runs on the UI thread; it does nothing while the fragment
     * has no view, such as before onViewCreated or after onDestroyView.
     */
    public void notifyDataChanged() {
        if ((getView() != null)) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mAllAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            // The callback is moved to the main looper before touching the view, whatever thread
            // the store notifies on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    };

    /**
     * Callbacks handed to PagedAdapter: the loading state and whether more pages exist come from
     * the store, and a next-page request asks for limit rows from the store's current offset for
     * this country.
     */
    private final PagedAdapter.NextPageAdapter mNextAvailablePage = new PagedAdapter.NextPageAdapter() {


        @Override
        public boolean isLoading() {
            return mDataStore.loading();
        }

        @Override
        public void retrieveNextPage() {
            OfflineActionCreator.requestAvailablePackages(getActivity(), mDataStore.limit(), mDataStore.offset(), mRegion.getCountryCode());
        }

        @Override
        public boolean hasMoreData() {
            return mDataStore.hasMore();
        }
    };

    /**
     * Row 0 is the section header with the region name, and row n is package n - 1 from the store;
     * with three loaded packages the count is 4 and row 2 shows package index 1.
     */
    final RecyclerView.Adapter mAllAdapter = new RecyclerView.Adapter() {

        private static final int TYPE_HEADER = 1;
        private static final int TYPE_PACKAGE = 2;

        private OfflinePackage availablePackageForPosition(int position) {
            return mDataStore.get().get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The view type from getItemViewType picks the holder, so onBindViewHolder can
                // cast by position.
                return viewType == TYPE_HEADER ? ListSectionHeaderHolder.create(parent.getContext(), parent) : OfflinePackageViewHolder.create(parent.getContext(), parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                ((ListSectionHeaderHolder)holder).setTitleText(mRegion.getName());
            } else {
                OfflinePackage op = availablePackageForPosition(position - 1);
                bindPackage((OfflinePackageViewHolder)holder, op);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_PACKAGE;
            }
        }

        @Override
        public int getItemCount() {
            return mDataStore.size() + 1;
        }
    };

    /**
     * The update flag comes from the shared updates store at bind time, and the click listener is
     * reset on every bind so a recycled row opens the package it now shows.
     */
    final void bindPackage(OfflinePackageViewHolder holder, final OfflinePackage op) {
        holder.setData(op, OfflinePackageUpdatesStore.getInstance().hasUpdate(op.packageId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OfflinePackageDetailActivity.getIntent(v.getContext(), op));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_packages_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The list is vertical, not reversed, with overscroll effects off.
        mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setAdapter(new PagedAdapter(getContext(), mAllAdapter, mNextAvailablePage));
        mSubmitNewViewHolder = new OfflinePackageSubmitNewViewHolder(mSubmitUpsell);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mList and mSubmitUpsell so the destroyed view is not kept alive while
        // the fragment lives on.
        ButterKnife.unbind(this);
    }
}
