/*
 * Wraps a PlaceDetailInfoView built in code as a RecyclerView row. create builds that view from a
 * Context, and setData and setListener pass the Place and the listener straight on to it.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.model.Place;

public final class PlaceDetailInfoAdapter$ViewHolder extends RecyclerView.ViewHolder {

    PlaceDetailInfoView mInfoView;

    public static PlaceDetailInfoAdapter$ViewHolder create(Context context, ViewGroup parent) {
        PlaceDetailInfoView view = new PlaceDetailInfoView(context);
        return new PlaceDetailInfoAdapter$ViewHolder(view);
    }

    public PlaceDetailInfoAdapter$ViewHolder(PlaceDetailInfoView itemView) {
        super(itemView);
        // The view is kept with its own type so that the forwarding calls need no cast of
        // itemView.
        mInfoView = itemView;
    }

    public void setData(Place place) {
        mInfoView.setPlace(place);
    }

    public void setListener(PlaceDetailInfoView$Listener listener) {
        mInfoView.setListener(listener);
    }
}
