/*
 * Finds the icon and title views inside one search-history row by id and stores them in the row
 * holder's fields, and unbind nulls both again.
 */
package com.ixlezo.mobile.android.view.directions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DirectionsPresearchView$SearchHistoryViewHolder$$ViewBinder<T extends DirectionsPresearchView.SearchHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids must exist in the row layout, or findRequiredView fails and names the missing
    // field.
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mTitle = null;
  }
}
