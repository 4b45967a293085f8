/*
 * Looks up the view with id recycler_view in the given source and stores it, cast, in the target
 * fragment's mRecyclerView; unbind sets that field back to null.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideFilteredContentFragment$$ViewBinder<T extends CityGuideFilteredContentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what ButterKnife uses to name the field if the required view
    // is absent.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
