/*
 * Binds a SearchResultsListView's view fields to child views found by resource id in the source,
 * and routes clicks on the filter view to the target's onFilterClicked. Each lookup goes through
 * findRequiredView, so bind expects the layout to contain every one of these ids. unbind clears
 * the five field references again.
 */
package com.ixlezo.mobile.android.view.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class SearchResultsListView$$ViewBinder<T extends SearchResultsListView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only names the field or method in the error raised when the id cannot
    // be found.
    view = finder.findRequiredView(source, R.id.place_count, "field 'mPlacesCount'");
    target.mPlacesCount = finder.<TextView>castView(view, R.id.place_count, "field 'mPlacesCount'");
    view = finder.findRequiredView(source, R.id.sort_button, "field 'mSortButton'");
    // mSortButton and mNotFound are declared as plain View, so they need no castView step.
    target.mSortButton = view;
    view = finder.findRequiredView(source, R.id.search_results_not_found, "field 'mNotFound'");
    target.mNotFound = view;
    view = finder.findRequiredView(source, R.id.loader, "field 'mLoader'");
    target.mLoader = finder.<ProgressBar>castView(view, R.id.loader, "field 'mLoader'");
    view = finder.findRequiredView(source, R.id.results_recycler_view, "field 'mResultsList'");
    target.mResultsList = finder.<RecyclerView>castView(view, R.id.results_recycler_view, "field 'mResultsList'");
    view = finder.findRequiredView(source, R.id.filter, "method 'onFilterClicked'");
    // The debouncing listener passes one click through and ignores repeats that arrive straight
    // after it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped here; the click listener set on the filter view in
    // bind stays attached.
    target.mPlacesCount = null;
    target.mSortButton = null;
    target.mNotFound = null;
    target.mLoader = null;
    target.mResultsList = null;
  }
}
