/*
 * Wires DropPinView to its inflated layout. bind looks up each required view by id, stores the
 * category field and recycler in the target's fields, and attaches listeners that pass a
 * category-area click and each finished name edit to the target's package-private handlers. unbind
 * clears only the two fields; the listeners stay on their views.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class DropPinView$$ViewBinder<T extends DropPinView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_field, "field 'mCategoryField'");
    target.mCategoryField = finder.castView(view, R.id.category_field, "field 'mCategoryField'");
    view = finder.findRequiredView(source, R.id.category_recycler_view, "field 'mCategoryRecycler'");
    target.mCategoryRecycler = finder.castView(view, R.id.category_recycler_view, "field 'mCategoryRecycler'");
    view = finder.findRequiredView(source, R.id.category_touch_wrapper, "method 'onCategoryClick'");
    // The debouncing listener collapses rapid repeated taps, so onCategoryClick runs once per
    // burst of clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCategoryClick(
            p0
          );
        }
      });
    // The name view is never stored on the target; it is looked up only to attach the watcher.
    view = finder.findRequiredView(source, R.id.name, "method 'onTextChanged'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // Only afterTextChanged forwards anything, which matches the AFTER_TEXT_CHANGED callback
        // declared on the target method.
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void afterTextChanged(Editable p0) {
          target.onTextChanged(
            (CharSequence) finder.<CharSequence>castParam(p0, "afterTextChanged", 0, "onTextChanged", 0)
          );
        }
      });
  }

  /**
   * The listeners stay attached here, so a later click or edit can still reach the target.
   */
  @Override public void unbind(T target) {
    target.mCategoryField = null;
    target.mCategoryRecycler = null;
  }
}
