/*
 * Shows the installed offline packages in a vertical list, optionally preceded by a dismissible
 * row that invites sharing the app. The adapter reads directly from the installed-packages store
 * and the updates store. One shared listener redraws whenever either store changes, and it is
 * attached only between onResume and onPause. Whether the share row shows comes from a default
 * shared preference read in onCreate and set for good by onHideShare; while the row is present,
 * every position lookup shifts by one. The list is hidden while no packages are installed.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.ShareUtils;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.holder.OfflinePackageViewHolder;

public class SavedPackagesFragment extends Fragment {

    private RecyclerView mList;
    private OfflinePackageSubmitNewViewHolder mUpsellViewHolder;

    /**
     * True once the user has dismissed the share row. The adapter's count, view types, ids and
     * position offsets all depend on it, so change it only together with a notifyDataSetChanged.
     */
    public boolean mShareHidden = false;

    public static SavedPackagesFragment newInstance() {
        return new SavedPackagesFragment();
    }

    /**
     * One listener instance is registered with both stores, so the same object can be removed from
     * each in onPause.
     */
    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            notifyDataChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so the share row shows until it is dismissed.
        mShareHidden = SharedPrefUtils.getBoolean(PreferenceManager.getDefaultSharedPreferences(getActivity()), Pref.OFFLINE_PACKAGE_SHARE_APP_HIDDEN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_packages_saved, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (RecyclerView) view.findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(view.getContext(), OrientationHelper.VERTICAL, false));
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mUpsellViewHolder = new OfflinePackageSubmitNewViewHolder(view.findViewById(R.id.submit_upsell));
        // Runs after mList is assigned; any earlier call does nothing because of the null check in
        // updateListVisibility.
        updateListVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the adds in onResume, so the stores do not call back into a paused fragment.
        OfflinePackageInstalledStore.getInstance().removeOnChangeListener(mStoreListener);
        OfflinePackageUpdatesStore.getInstance().removeOnChangeListener(mStoreListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        OfflinePackageInstalledStore.getInstance().addOnChangeListener(mStoreListener);
        OfflinePackageUpdatesStore.getInstance().addOnChangeListener(mStoreListener);

        // Asks for the installed list only when the store reports idle; the result arrives later
        // through the change listener.
        if (OfflinePackageInstalledStore.getInstance().idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
        // Redraws at once with what the store already holds, since changes made while paused were
        // not heard.
        notifyDataChanged();
    }

    final void onHideShare() {
        // The hidden flag is persisted with apply, which writes in the background. The field is
        // also set, so the current adapter drops the share row at once.
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        SharedPrefUtils.putBoolean(prefs, Pref.OFFLINE_PACKAGE_SHARE_APP_HIDDEN, true);
        prefs.apply();

        mShareHidden = true;
        mAdapter.notifyDataSetChanged();
    }

    final void onShareApp() {
        ShareUtils.shareApp(getActivity());
        AnalyticsManager.trackEvent(getActivity(), "downloadmanager", "downloadmanager-share");
    }

    /* -------------------- *
     *   ADAPTER
     * -------------------- */
    private final RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {

        // Item 0 is the share row while it is visible; every other item is a package.
        private static final int TYPE_SHARE = 0;
        private static final int TYPE_PACKAGE = 1;

        {
            this.setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves the holder null.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_SHARE:
                    holder = new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offline_package_share_app, parent, false));
                    break;

                case TYPE_PACKAGE:
                    holder = OfflinePackageViewHolder.create(parent.getContext(), parent);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case TYPE_SHARE:
                    ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                    // Listeners are set again on each bind and replace the ones left on a recycled
                    // row.
                    shareViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onHideShare();
                        }
                    });
                    shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onShareApp();
                        }
                    });
                    break;

                case TYPE_PACKAGE:
                    OfflinePackageViewHolder viewHolder = (OfflinePackageViewHolder) holder;
                    // Turns the adapter position into a store index: with the share row shown,
                    // adapter position 3 is store item 2.
                    if (!mShareHidden) {
                        position--;
                    }
                    // op is final, so the click listener below opens the package that was bound
                    // here.
                    final OfflinePackage op = OfflinePackageInstalledStore.getInstance().get().get(position);
                    viewHolder.setData(op, OfflinePackageUpdatesStore.getInstance().hasUpdate(op.packageId));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(OfflinePackageDetailActivity.getIntent(v.getContext(), op.packageId));
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (!mShareHidden && position == 0) {
                return TYPE_SHARE;
            } else {
                return TYPE_PACKAGE;
            }
        }

        @Override
        public long getItemId(int position) {
            // With the share row shown, position 0 gets id 0. Other positions take the same
            // one-step shift as in binding and then use the hashCode of the package's packageId.
            if (!mShareHidden) {
                if (position == 0) {
                    return 0;
                }
                position--;
            }
            return OfflinePackageInstalledStore.getInstance().get().get(position).packageId.hashCode();
        }

        @Override
        public int getItemCount() {
            final int size = OfflinePackageInstalledStore.getInstance().size();
            // With 4 packages and the row shown the count is 5. With no packages and the row shown
            // it is 1, though the list itself is then hidden.
            return !mShareHidden ? size + 1 : size;
        }
    };

    /**
     * An inner class, so each holder keeps a reference to the fragment. ButterKnife.bind fills
     * both public views from itemView.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.close_button)
        public View closeButton;
        @Bind(R.id.share_button)
        public View shareButton;

        public ShareViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /* -------------------- *
     *   UI
     * -------------------- */
    public void notifyDataChanged() {
        // Refreshes the rows first and then the list visibility, so the list hides as soon as the
        // store becomes empty.
        mAdapter.notifyDataSetChanged();
        updateListVisibility();
    }

    private void updateListVisibility() {
        // mList is null until onViewCreated, so earlier calls only skip the visibility change.
        if (mList != null) {
            final int size = OfflinePackageInstalledStore.getInstance().size();
            mList.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
