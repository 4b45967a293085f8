/*
 * Binds the search fragment's views and event handlers to its fields. bind looks up each required
 * view by id in the source and stores it on the target. It wires the back and clear buttons to
 * debounced click handlers and forwards each text change in the search field to the target's text
 * handler. unbind clears the five view fields again.
 */
package com.ixlezo.mobile.android.view.directions;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class DirectionsSearchFragment$$ViewBinder<T extends DirectionsSearchFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method, so a failed lookup can say which binding
    // needs this id.
    view = (View) finder.findRequiredView(source, R.id.search_back_button, "field 'mBackButton' and method 'onBackClicked'");
    target.mBackButton = (View) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.search_clear_button, "field 'mClearButton' and method 'onClearClicked'");
    target.mClearButton = (View) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.main_search_edittext, "field 'mSearchBarField' and method 'onSearchTextChanged'");
    // castView checks that the view has the field's declared type before it is stored.
    target.mSearchBarField = (EditText) finder.castView(view, R.id.main_search_edittext, "field 'mSearchBarField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded, passing just the new text; the before and after callbacks
      // do nothing.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged(p0);
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.pre_search, "field 'mPresearchView'");
    target.mPresearchView = (DirectionsPresearchView) finder.castView(view, R.id.pre_search, "field 'mPresearchView'");
    view = (View) finder.findRequiredView(source, R.id.autocomplete, "field 'mAutocompleteView'");
    target.mAutocompleteView = (DirectionsAutocompleteView) finder.castView(view, R.id.autocomplete, "field 'mAutocompleteView'");
  }

  /**
   * Only the field references are cleared; the listeners attached in bind stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mBackButton = null;
    target.mClearButton = null;
    target.mSearchBarField = null;
    target.mPresearchView = null;
    target.mAutocompleteView = null;
  }
}
