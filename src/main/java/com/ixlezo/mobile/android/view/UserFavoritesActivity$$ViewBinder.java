/*
 * Links UserFavoritesActivity's mRecyclerView field to the recycler_view view found in the given
 * source, failing if that view is missing, and clears the field on unbind. The string names the
 * field in that failure message.
 */
package com.ixlezo.mobile.android.view;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class UserFavoritesActivity$$ViewBinder<T extends com.ixlezo.mobile.android.view.UserFavoritesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
