/*
 * Groups the views and adapters of one stream tab; ActivityAdapter.onDataChanged reaches
 * activityList, emptyState and nextPageAdapter through the activity's mTabHolders array by tab
 * index.
 */
package com.ixlezo.mobile.android.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class StreamTabHolder
{
    final StreamActivity mActivity;

    public View root;
    public SwipeRefreshLayout refresher;
    public RecyclerView activityList;
    public View emptyState;
    public ActivityAdapter adapter;
    public ActivityNextPageAdapter nextPageAdapter;

    StreamTabHolder(StreamActivity activity)
    {
        super();
        mActivity = activity;
    }
}
