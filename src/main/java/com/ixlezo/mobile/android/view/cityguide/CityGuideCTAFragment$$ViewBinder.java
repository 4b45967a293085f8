/*
 * Wires the fragment's three view fields to views found by id in the given source and clears them
 * again on unbind. The lookups use findRequiredView, and the title switcher view is also cast to
 * TextSwitcher before it is stored.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.view.View;
import android.widget.TextSwitcher;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideCTAFragment$$ViewBinder<T extends CityGuideCTAFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.city_guide_text_container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.touch_wrapper, "field 'mTouchWrapper'");
    target.mTouchWrapper = view;
    view = finder.findRequiredView(source, R.id.city_guide_title_switcher, "field 'mTextSwitcher'");
    target.mTextSwitcher = (TextSwitcher) finder.castView(view, R.id.city_guide_title_switcher, "field 'mTextSwitcher'");
  }

  @Override
  public void unbind(T target) {
    // After unbind all three fields are null, so fragment code that touches them must only run
    // between bind and unbind.
    target.mContainer = null;
    target.mTouchWrapper = null;
    target.mTextSwitcher = null;
  }
}
