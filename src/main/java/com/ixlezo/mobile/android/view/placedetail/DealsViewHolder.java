/*
 * Wraps a deals row view as a RecyclerView item and keeps the PlaceDealsEventsAdapter passed in
 * with it.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DealsViewHolder extends RecyclerView.ViewHolder {
    final PlaceDealsEventsAdapter adapter;

    DealsViewHolder(PlaceDealsEventsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }
}
