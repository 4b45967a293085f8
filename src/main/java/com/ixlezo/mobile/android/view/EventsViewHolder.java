/*
 * Holds one event card's child views so EventsAdapter can fill them on each bind.
 */
package com.ixlezo.mobile.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.widget.SmartImageView;

/**
 * Basic implementation of a view holder for the events adapter
 */
class EventsViewHolder extends RecyclerView.ViewHolder {

    final EventsFrameLayout eventsFrameLayout;
    /**
     * Public and non-final so EventsAdapter.onCreateViewHolder can assign them after construction.
     * They are null until it does.
     */
    public TextView mDealTextView;
    public TextView mDayTextView;
    public TextView mMonthTextView;
    public TextView mHourTextView;
    public SmartImageView mPoweredByImageView;
    public TextView mPoweredByLabel;

    public EventsViewHolder(EventsFrameLayout eventsFrameLayout, View itemView) {
        super(itemView);
        this.eventsFrameLayout = eventsFrameLayout;
    }
}
