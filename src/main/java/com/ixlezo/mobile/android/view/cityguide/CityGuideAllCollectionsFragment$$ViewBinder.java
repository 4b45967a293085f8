/*
 * Binds the view with id recycler_view to the fragment's mRecyclerView and clears that field again
 * on unbind.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideAllCollectionsFragment$$ViewBinder<T extends CityGuideAllCollectionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing; the quoted field name appears in that error.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
