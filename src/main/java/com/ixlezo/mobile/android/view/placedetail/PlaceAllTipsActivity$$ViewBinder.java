/*
 * Binds an activity's views once its layout is set. It finds the required list and button views by
 * id, casts the list, sends button clicks to the activity's handler through a debouncing listener,
 * and reads the bottom offset dimension in pixels. unbind clears only the two view references.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class PlaceAllTipsActivity$$ViewBinder<T extends PlaceAllTipsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method in the error that findRequiredView raises
    // when the id is missing from the layout.
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFABClick'");
    target.mFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onFABClick(p0);
      }
    });
    // The dimension is read from the context's resources, not from a view, so it is a plain int.
    target.mBottomPadding = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.list_bottom_fab_offset);
  }

  @Override
  public void unbind(T target) {
    // mBottomPadding is a primitive and is left as it is.
    target.mRecyclerView = null;
    target.mFab = null;
  }
}
