/*
 * Shows place cards built from PlaceCardData. Each card is bound with its place, its activity item
 * and the user location captured when the adapter was created. Taps and long taps go to the
 * optional OnItemClickListener, and a tap with no listener falls back to opening the place screen.
 * When a bulk-add listener is set, it is passed to each card at bind time and plain taps do
 * nothing, while long taps are still handled.
 */
package com.ixlezo.mobile.android.util.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PlaceCardData;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;

import java.util.List;

/**
 * Creates and binds holders of PlaceCardViews for the given Places.
 */
public class PlaceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnItemClickListener {
    void onClick(PlaceCardView placeCardView);

    boolean onLongClick(PlaceCardView placeCardView);
  }

  private List<PlaceCardData> mData;
  /**
   * Read once from MapState in the constructor and never refreshed, so it stays null if no map
   * state existed at that time.
   */
  private LonLat mUserLocation;
  OnItemClickListener mOnItemClickListener;
  OnBulkAddBusinessListener mOnBulkAddListener = null;

  public PlaceCardAdapter() {
    MapState mapState = MapState.getCurrentState();
    if (null != mapState) {
      mUserLocation = mapState.getUserLocation();
    }
  }

  public List<PlaceCardData> getData() {
    return mData;
  }

  public void setData(List<PlaceCardData> data) {
    mData = data;
    notifyDataSetChanged();
  }

  /**
   * Converts raw places with PlaceCardData.from, then replaces and notifies exactly as setData
   * does.
   */
  public void setPlaces(List<Place> places) {
    setData(PlaceCardData.from(places));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new RecyclerView.ViewHolder(new PlaceCardView(parent.getContext())) {
    };
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PlaceCardView placeCardView = (PlaceCardView) holder.itemView;
    PlaceCardData cardData = mData.get(position);
    placeCardView.setPlace(cardData.mPlace,
        cardData.mActivityItem,
        mUserLocation);
    placeCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context c = v.getContext();
        PlaceCardView placeCardView = (PlaceCardView) v;
        // Plain taps are ignored while a bulk-add listener is set. The field is checked at tap
        // time, not at bind time.
        if (null == mOnBulkAddListener) {
          if (null != mOnItemClickListener) {
            mOnItemClickListener.onClick(placeCardView);
          } else {
            c.startActivity(
                    IntentUtils.getPlaceIntent(
                            c,
                            placeCardView.getPlace().getId()));
          }
        }
      }
    });
    placeCardView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returns false when there is no listener, so the long press is not consumed.
        return null != mOnItemClickListener && mOnItemClickListener.onLongClick((PlaceCardView) v);
      }
    });
    placeCardView.setOnBulkAddListener(mOnBulkAddListener);
  }

  public void setOnBulkAddListener(OnBulkAddBusinessListener onBulkAddListener) {
    // Does not notify, so cards that are already bound keep their previous bulk-add listener until
    // they are rebound, although the tap check above sees the new value at once.
    mOnBulkAddListener = onBulkAddListener;
  }

  @Override
  public int getItemCount() {
    // Zero until setData has been called.
    return null != mData ? mData.size() : 0;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClick) {
    mOnItemClickListener = onItemClick;
  }
}
