/*
 * Connects a collections view holder to its layout. bind looks up the recycler view and the count
 * text view by id, failing with the named field if either is missing, and casts them into the
 * holder's fields. unbind clears both fields again.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.view.View;

import com.ixlezo.mobile.android.R;

public class PlaceDetailCollectionsAdapter$ViewHolder$$ViewBinder<T extends com.ixlezo.mobile.android.view.placedetail.PlaceDetailCollectionsAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.num_collections, "field 'mCountView'");
    target.mCountView = finder.castView(view, R.id.num_collections, "field 'mCountView'");
  }

  @Override public void unbind(final T target) {
    target.mRecyclerView = null;
    target.mCountView = null;
  }
}
