/*
 * Binds the R.id.item_container view from the source to the target's mItemContainer, looking it up
 * as a required view, and unbind sets that field back to null.
 */
package com.ixlezo.mobile.android.view.main;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class QuickFilterBubblesFragment$$ViewBinder<T extends QuickFilterBubblesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_container, "field 'mItemContainer'");
    target.mItemContainer = finder.castView(view, R.id.item_container, "field 'mItemContainer'");
  }

  @Override public void unbind(T target) {
    target.mItemContainer = null;
  }
}
