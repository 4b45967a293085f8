/*
 * Binds a QuickfilterButton's two child views, the floating action button and the title text, by
 * id with a type cast, failing with the quoted description if either is missing. unbind clears
 * both references.
 */
package com.ixlezo.mobile.android.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class QuickfilterButton$$ViewBinder<T extends QuickfilterButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.quickfilter_fab, "field 'mFab'");
    target.mFab = finder.castView(view, R.id.quickfilter_fab, "field 'mFab'");
    view = finder.findRequiredView(source, R.id.quickfilter_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.quickfilter_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mFab = null;
    target.mTitle = null;
  }
}
