/*
 * Feeds one tab's stream items into a RecyclerView, reading them from the activity's data fragment
 * by tab index on every call rather than keeping a list of its own. Each row is an
 * ActivityItemViewHolder bound with the whole Stream plus one item. onDataChanged swaps the list
 * for the tab's empty-state view when there is nothing to show.
 */
package com.ixlezo.mobile.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;

class ActivityAdapter extends RecyclerView.Adapter<ActivityItemViewHolder>
{
    private final int mTab;

    final StreamActivity mActivity;

    public ActivityAdapter(StreamActivity activity, int tab)
    {
        super();
        mActivity = activity;
        mTab = tab;
    }

    @Override
    public int getItemCount()
    {
        // A tab whose data hasn't been set yet reports zero rows instead of failing.
        Stream data = mActivity.mDataFragment.getData(mTab);
        return data != null ? data.mStreamItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ActivityItemViewHolder holder, int position)
    {
        Stream data = mActivity.mDataFragment.getData(mTab);
        holder.setStream(data, data.mStreamItems.get(position));
    }

    @Override
    public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mActivity.getLayoutInflater().inflate(R.layout.list_component_activity, parent, false);
        ActivityItemViewHolder holder = new ActivityItemViewHolder(mActivity, view);
        return holder;
    }

    public void onDataChanged()
    {
        final StreamTabHolder holder = mActivity.mTabHolders[mTab];
        // An empty tab whose pager still reports more data keeps the list visible rather than
        // showing the empty state.
        final boolean showEmptyState = (getItemCount() == 0) && !holder.nextPageAdapter.hasMoreData();
        mActivity.mTabHolders[mTab].activityList.setVisibility(showEmptyState ? View.GONE : View.VISIBLE);
        mActivity.mTabHolders[mTab].emptyState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    public void removeItem(StreamItem streamItem) {
        Stream data = mActivity.mDataFragment.getData(mTab);
        // The lookup uses equals on the shared list, and an item that isn't found is ignored. A
        // removal is announced at the same index before visibility is rechecked.
        int foundItem = data.mStreamItems.indexOf(streamItem);
        if (foundItem >= 0) {
            data.mStreamItems.remove(foundItem);
            notifyItemRemoved(foundItem);
            onDataChanged();
        }
    }
}
