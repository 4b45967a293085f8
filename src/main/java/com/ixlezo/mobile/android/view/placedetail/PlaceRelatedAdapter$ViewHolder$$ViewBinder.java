/*
 * Wires PlaceRelatedAdapter.ViewHolder for ButterKnife: bind finds the required
 * related_recyclerview view, failing if it is absent, and casts it into mRecyclerView; unbind sets
 * that field back to null.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class PlaceRelatedAdapter$ViewHolder$$ViewBinder<T extends PlaceRelatedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.related_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.related_recyclerview, "field 'mRecyclerView'");
  }
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
