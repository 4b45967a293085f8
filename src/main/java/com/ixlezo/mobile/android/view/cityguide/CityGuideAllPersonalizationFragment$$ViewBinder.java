/*
 * Binds the toolbar and recycler_view views into the fragment's mToolbar and mRecyclerview.
 * findRequiredView makes both required, so a layout missing either one fails at bind time. unbind
 * nulls both, so the fragment no longer holds its old views once they are released.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideAllPersonalizationFragment$$ViewBinder<T extends CityGuideAllPersonalizationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field names appear in the error message when a view is missing.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.recycler_view, "field 'mRecyclerview'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerview = null;
  }
}
