/*
 * Builds a place-detail collections row that holds a horizontally scrolling nested list and a maps
 * count label. create inflates the row, the constructor binds both views and sets up the list, and
 * then setAdapter and setData fill it in.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Locale;

public final class PlaceDetailCollectionsAdapter$ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.pad_recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.pad_maps_count) TextView mCountView;

    public static PlaceDetailCollectionsAdapter$ViewHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false leaves attaching to the RecyclerView, and parent is used only for layout
        // params.
        View view = inflater.inflate(R.layout.item_place_detail_collections, parent, false);
        return new PlaceDetailCollectionsAdapter$ViewHolder(view);
    }

    public PlaceDetailCollectionsAdapter$ViewHolder(View itemView) {
        super(itemView);

        // This must run first because it fills mRecyclerView and mCountView, which the next lines
        // use.
        ButterKnife.bind(this, itemView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setNestedScrollingEnabled(true);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setData(int mapsCount) {
        // Locale.US keeps the digits in ASCII whatever the device locale is, so 12 shows as "12".
        mCountView.setText(String.format(Locale.US, "%d", mapsCount));
    }
}
