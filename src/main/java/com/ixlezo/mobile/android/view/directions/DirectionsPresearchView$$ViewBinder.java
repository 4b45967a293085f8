/*
 * Wires a DirectionsPresearchView to its inflated layout. bind looks up the drop shadow, the
 * scroll view and the history list by id and stores them in the view's fields. It then attaches
 * click listeners that forward taps on the my-location and choose-on-map views to the view's
 * handler methods. unbind clears the three fields and leaves the click listeners in place.
 */
package com.ixlezo.mobile.android.view.directions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class DirectionsPresearchView$$ViewBinder<T extends DirectionsPresearchView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted text names the field
    // in that failure message.
    view = finder.findRequiredView(source, R.id.drop_shadow, "field 'mDropShadow'");
    target.mDropShadow = view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.search_history_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.search_history_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.my_location, "method 'myLocationClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap reaches
    // myLocationClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.myLocationClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.choose_on_map, "method 'chooseOnMapClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.chooseOnMapClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mDropShadow = null;
    target.mScrollView = null;
    target.mRecyclerView = null;
  }
}
