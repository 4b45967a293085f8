/*
 * Shows places as horizontal place cards built by PlaceCardHorizontalHolder, one card per item of
 * the list given to setData. A tap goes to the click listener if one is set; otherwise it opens
 * that place's screen via IntentUtils.
 */
package com.ixlezo.mobile.android.util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.holder.PlaceCardHorizontalHolder;

import java.util.List;

public class NewPlaceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnItemClickListener {
    void onClick(Place place);
  }

  /**
   * The list is kept by reference, not copied, so getData returns the same list the caller passed
   * in.
   */
  private List<Place> mData;
  OnItemClickListener mOnItemClickListener;

  /**
   * When hasStableIds is true, RecyclerView uses getItemId, which derives each id from the
   * hashCode of the place id.
   */
  public NewPlaceCardAdapter(boolean hasStableIds) {
    setHasStableIds(hasStableIds);
  }

  public void setData(List<Place> data) {
    mData = data;
    notifyDataSetChanged();
  }

  public List<Place> getData() {
    return mData;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return PlaceCardHorizontalHolder.create(parent.getContext(), parent);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PlaceCardHorizontalHolder placeCardHorizontalHolder = (PlaceCardHorizontalHolder) holder;
    final Place place = mData.get(position);
    placeCardHorizontalHolder.setPlace(place, null);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is read at tap time, so setting it later also affects cards that are
        // already bound.
        if (null != mOnItemClickListener) {
          mOnItemClickListener.onClick(place);
        } else {
          v.getContext()
              .startActivity(IntentUtils.getPlaceIntent(v.getContext(), place.getId()));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return CollectionUtils.size(mData);
  }

  @Override
  public long getItemId(int position) {
    return mData.get(position).getId().hashCode();
  }

  public void setOnItemClickListener(OnItemClickListener onItemClick) {
    mOnItemClickListener = onItemClick;
  }
}
