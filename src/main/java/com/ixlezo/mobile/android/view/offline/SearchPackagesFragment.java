/*
 * Shows offline package search results from a store owned by this fragment, followed by a final
 * row that offers to submit a new package. onQueryChange starts a search for non-empty text and
 * records the query for the rows. The store reports changes through a listener attached only while
 * resumed, and the adapter redraws on the main thread. The store is created and registered in
 * onCreate and unregistered in onDestroy. Scrolling or touching the list hides the soft keyboard.
 */
package com.ixlezo.mobile.android.view.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageSearchStore;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.OfflinePackageSearchViewHolder;

public class SearchPackagesFragment extends Fragment {

    @Bind(R.id.recycler_view)
    RecyclerView mList = null;

    private OfflinePackageSearchStore mSearchStore;

    public static SearchPackagesFragment newInstance() {
        return new SearchPackagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment builds its own store; the register here is paired with the unregister in
        // onDestroy.
        mSearchStore = new OfflinePackageSearchStore();
        mSearchStore.register();
    }

    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            // The redraw is posted to the main looper, so it runs on the UI thread whichever
            // thread calls onChange.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        mSearchStore.removeOnChangeListener(mStoreListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed. Results that arrive while paused are picked up by the
        // refresh below.
        mSearchStore.addOnChangeListener(mStoreListener);
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchStore.unregister();
        // The adapter reads mSearchStore directly, so it must not be asked for items after this
        // point.
        mSearchStore = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_package_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills mList and wires the touch handler, so it must run before mList is used below.
        ButterKnife.bind(this, view);
        mList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setAdapter(mSearchAdapter);
        mList.addOnScrollListener(mScrollListener);
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only vertical movement hides the keyboard; scroll events with a dy of 0 leave it
            // open.
            if (dy != 0) {
                CommonUtils.hideSoftKeyboard(getActivity());
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Done before unbind because unbind sets mList to null.
        mList.removeOnScrollListener(mScrollListener);
        ButterKnife.unbind(this);
    }

    /*
     * Adapter
     */
    public void notifyDataChanged() {
        // getView is null before onCreateView and after the view is destroyed, so the change is
        // dropped then; onResume refreshes anyway.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mSearchAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    SearchAdapter mSearchAdapter = new SearchAdapter();

    class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_PACKAGE = 1;
        private static final int TYPE_SUBMIT_NEW = 2;

        /**
         * Starts empty and then holds the last non-empty query from onQueryChange, which every
         * package row receives.
         */
        private String mQuery;

        {
            this.setHasStableIds(true);
            mQuery = "";
        }

        public void setQuery(String query) {
            mQuery = query;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_PACKAGE:
                    holder = OfflinePackageSearchViewHolder.create(parent.getContext(), parent);
                    break;

                case TYPE_SUBMIT_NEW:
                    holder = OfflinePackageSubmitNewViewHolder.create(parent.getContext(), parent);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case TYPE_PACKAGE:
                    // Only positions before the last are TYPE_PACKAGE, so position is a valid
                    // store index here. The submit row needs no binding.
                    final OfflinePackage op = mSearchStore.get().get(position);
                    ((OfflinePackageSearchViewHolder) holder).setData(op, mQuery);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the whole package object to the detail screen, while the
                            // saved list passes only its id.
                            startActivity(OfflinePackageDetailActivity.getIntent(v.getContext(), op));
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Always one more than the results. With 3 results, positions 0 to 2 are packages and
            // 3 is the submit row; with none, only the submit row remains.
            return mSearchStore.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == getItemCount() - 1 ? TYPE_SUBMIT_NEW : TYPE_PACKAGE;
        }

        @Override
        public long getItemId(int position) {
            // The submit row's id is 0, and packages use the hashCode of their packageId.
            return position == getItemCount() - 1 ? 0 : mSearchStore.get().get(position).packageId.hashCode();
        }
    }

    @OnTouch(R.id.recycler_view)
    boolean onListTouch(View view) {
        CommonUtils.hideSoftKeyboard(getActivity());
        // Returning false leaves the event to the list, so scrolling and clicks still work.
        return false;
    }

    public void onQueryChange(String query) {
        // An empty query is ignored, so clearing the text keeps the previous results and query.
        if (!StringUtils.isEmpty(query) && query.length() >= 1) {
            OfflineActionCreator.searchPackages(getActivity(), query);
            // setQuery redraws at once with the current results, and the new results redraw again
            // through the store listener.
            mSearchAdapter.setQuery(query);
        }
    }
}
