/*
 * Binds the places header's sort spinner, the wrapper view around it and the title text by id. The
 * wrapper is stored without a cast because its field is a plain View. unbind sets all three fields
 * back to null.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuidePlaceHeaderViewHolder$$ViewBinder<T extends CityGuidePlaceHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner_sort_method, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.spinner_sort_method, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.spinner_touch_wrapper, "field 'mTouchWrapper'");
    target.mTouchWrapper = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mSpinner = null;
    target.mTouchWrapper = null;
    target.mTitle = null;
  }
}
