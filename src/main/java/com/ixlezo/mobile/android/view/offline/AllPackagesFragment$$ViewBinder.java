/*
 * Binds the all-packages layout's recycler view and submit upsell view to the fragment's fields,
 * failing with a message naming the field if either id is missing, and clears both on unbind so
 * the views are not held after the fragment's view is destroyed.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

// Generated code from Butter Knife. Do not modify!
public class AllPackagesFragment$$ViewBinder<T extends com.ixlezo.mobile.android.view.offline.AllPackagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mList'");
    target.mList = finder.castView(view, R.id.recycler_view, "field 'mList'");
    view = finder.findRequiredView(source, R.id.submit_upsell, "field 'mSubmitUpsell'");
    target.mSubmitUpsell = view;
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mSubmitUpsell = null;
  }
}
