/*
 * Wraps an events row view as a RecyclerView item and keeps the PlaceDealsEventsAdapter passed in
 * with it.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class EventsViewHolder extends RecyclerView.ViewHolder {
    final PlaceDealsEventsAdapter adapter;

    EventsViewHolder(PlaceDealsEventsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
