/*
 * Shows a place's info as a section that always holds exactly one row: a PlaceDetailInfoView built
 * in code rather than inflated. The place and the listener are stored separately. Each setter
 * notifies row 0, and binding pushes both current values into the view together.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

public class PlaceDetailInfoAdapter extends SectionedAdapter.SectionAdapter<PlaceDetailInfoAdapter.ViewHolder> {

    private Place mPlace = null;
    private PlaceDetailInfoView.Listener mListener = null;

    public PlaceDetailInfoAdapter() {
    }

    /**
     * Accepts null, in which case the view receives a null place on the next bind.
     */
    public void setData(final Place card) {
        mPlace = card;
        notifyItemChanged(0);
    }

    public void setListener(final PlaceDetailInfoView.Listener listener) {
        mListener = listener;
        notifyItemChanged(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, final int itemType) {
        holder.setData(mPlace);
        holder.setListener(mListener);
    }

    @Override
    public int getItemCount() {
        // The row exists even before a place or listener is set, so it can be bound with nulls.
        return 1;
    }

    /**
     * Wraps the info view it was built around and forwards the place and listener to it.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        PlaceDetailInfoView mInfoView;

        public static ViewHolder create(final Context context, final ViewGroup parent) {
            final PlaceDetailInfoView infoView = new PlaceDetailInfoView(context);
            return new ViewHolder(infoView);
        }

        public ViewHolder(PlaceDetailInfoView itemView) {
            super(itemView);
            mInfoView = itemView;
        }

        public void setData(final Place place) {
            mInfoView.setPlace(place);
        }

        public void setListener(final PlaceDetailInfoView.Listener listener) {
            mInfoView.setListener(listener);
        }
    }
}
