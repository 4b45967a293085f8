/*
 * Shows quick filter bubbles built from the quick_filters.json asset. onCreate parses the asset
 * into mRawItems, and onViewCreated adds an Everything bubble plus one TextView per item. bindData
 * hides items that do not work offline while the device is offline. It runs on resume, on network
 * changes and on authenticated-user broadcasts, which are registered only between onResume and
 * onPause. Bubble clicks go to the Listener only while the fragment is active.
 */
package com.ixlezo.mobile.android.view.main;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.view.quickfilter.QuickFilterItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuickFilterBubblesFragment extends Fragment {

    Listener mListener;
    /**
     * Parsed once in onCreate and read by both onViewCreated and bindData.
     */
    QuickFilterGsonHolder mRawItems;

    // Content
    @Bind(R.id.item_container) LinearLayout mItemContainer;
    /**
     * Kept parallel to mRawItems.items by index, and bindData depends on that order.
     */
    private final ArrayList<TextView> mItemViews = new ArrayList<>();

    private BroadcastReceiver mAuthUserListener = new AuthUserChangedReceiver(this);
    private NetworkConnectivity.Listener mNetworkConnectivityListener = new NetworkStatusListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRawItems = JSONUtils.fromJson(AssetUtils.readAsset(getContext(), "quick_filters.json"), QuickFilterGsonHolder.class);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_quickfilter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        mItemViews.clear();

        // Add 'Everything' bubble
        mItemContainer.addView(inflater.inflate(R.layout.view_quickfilter_everything_bubble, mItemContainer, false));

        // Add filter bubbles
        for (final QuickFilterItem item : mRawItems.items) {
            TextView textView = (TextView) inflater.inflate(R.layout.view_quickfilter_bubble, mItemContainer, false);
            mItemContainer.addView(textView);
            textView.setText(item.getName(getActivity()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterSelected(item);
                }
            });
            mItemViews.add(textView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkConnectivity.getInstance().addListener(mNetworkConnectivityListener);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAuthUserListener, new IntentFilter(SessionManager.ACTION_AUTHENTICATED_USER_CHANGED));
        // Connectivity or the user may have changed while paused, so visibility is recomputed at
        // once.
        bindData();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkConnectivity.getInstance().removeListener(mNetworkConnectivityListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAuthUserListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean active() {
        // Clicks are ignored unless the fragment is resumed, visible and not being removed.
        return isResumed() && isVisible() && !isRemoving();
    }

    public void onFilterSelected (QuickFilterItem quickFilter) {
        if (mListener != null && active()) {
            AnalyticsManager.trackEvent(getContext(), "search",
                    "search-filter", quickFilter.getName(getActivity()), 1, null);
            // Filters that do not need authentication pass straight through; an authenticated one
            // reaches the listener only when presentIfNeeded returns false.
            if (!quickFilter.isAuthenticated() || !UpsellDialog.presentIfNeeded(getContext())) {
                mListener.onFilterSelected(quickFilter);
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onFilterSelected(QuickFilterItem quickFilter);
    }

    /* package */ final void bindData() {
        boolean offline = NetworkConnectivity.getInstance().isOffline();
        for (int i = 0; i < mRawItems.items.size(); i++) {
            QuickFilterItem item = mRawItems.items.get(i);
            // Example: while offline, an item whose isOffline is false is set to GONE; while
            // online every item is VISIBLE.
            boolean shown = (!offline || item.isOffline());
            mItemViews.get(i).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gson target for the asset, which maps the quick_filters JSON array onto items.
     */
    public class QuickFilterGsonHolder {
        @SerializedName("quick_filters")
        ArrayList<QuickFilterItem> items;
    }
}
