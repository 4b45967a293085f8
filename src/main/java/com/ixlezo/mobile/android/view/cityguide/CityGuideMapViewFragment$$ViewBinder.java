/*
 * Binds the map view fragment's two views. It looks up the map container and the toolbar by id in
 * the given source and assigns them to the fragment's fields, and unbind sets both fields back to
 * null so the fragment no longer refers to those views.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;

public class CityGuideMapViewFragment$$ViewBinder<T extends CityGuideMapViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing or wrongly typed view can be
    // reported by field name.
    view = finder.findRequiredView(source, R.id.mapcontainer, "field 'mMapContainer'");
    target.mMapContainer = finder.castView(view, R.id.mapcontainer, "field 'mMapContainer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mMapContainer = null;
    target.mToolbar = null;
  }
}
