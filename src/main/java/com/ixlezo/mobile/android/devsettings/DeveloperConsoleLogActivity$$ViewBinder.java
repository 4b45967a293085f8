/*
 * Wires the activity's RecyclerView field to the recycler_view id on bind and nulls it on unbind.
 */
package com.ixlezo.mobile.android.devsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DeveloperConsoleLogActivity$$ViewBinder<T extends com.ixlezo.mobile.android.devsettings.DeveloperConsoleLogActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
