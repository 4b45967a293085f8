/*
 * Binds the view with id mapcontainer to the activity's mMapContainer field, failing if it is
 * absent or of the wrong type, and sets the field back to null on unbind.
 */
package com.ixlezo.mobile.android.view.directions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;

public class DirectionsActivity$$ViewBinder<T extends DirectionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapcontainer, "field 'mMapContainer'");
    target.mMapContainer = finder.castView(view, R.id.mapcontainer, "field 'mMapContainer'");
  }

  @Override public void unbind(T target) {
    target.mMapContainer = null;
  }
}
