/*
 * Connects SearchRefinementFragment to its inflated layout. It finds each view by resource id,
 * stores it in the fragment's package-visible fields, and attaches listeners that pass events on
 * to the fragment's handlers. The fragment triggers bind through ButterKnife.bind in
 * onViewCreated. Seven compound buttons report check changes to onCheckedChanged. Six labels
 * report debounced clicks to onClick, and the apply button reports them to applyClicked. The
 * section containers and selector views are only stored, and unbind sets the eighteen stored
 * fields back to null.
 */
package com.ixlezo.mobile.android.view.search;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class SearchRefinementFragment$$ViewBinder<T extends SearchRefinementFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every step reuses the single view variable, so each lookup's result is used before the next
   * lookup overwrites it. findRequiredView throws when an id is absent, so the first missing id
   * stops binding and leaves the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the member in the error raised when the id is absent. The two section
    // containers are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.search_refinement_sort_section, "field 'mSortSection'");
    target.mSortSection = view;
    view = finder.findRequiredView(source, R.id.search_refinement_filter_section, "field 'mFilterSection'");
    target.mFilterSection = view;
    // This description names both a field and a handler because one view serves both: it is cast
    // into the field, then reused to attach the listener.
    view = finder.findRequiredView(source, R.id.radio_button_best, "field 'mRadioButtonBest' and method 'onCheckedChanged'");
    // castView converts the view to the field's declared type and reports the quoted field name if
    // the layout holds a different widget type.
    target.mRadioButtonBest = finder.castView(view, R.id.radio_button_best, "field 'mRadioButtonBest'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // All seven forwarding listeners call the same target.onCheckedChanged, which tells the
        // buttons apart by id. Each listener captures target, so it holds a reference to the
        // fragment for as long as the view keeps the listener.
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.radio_button_distance, "field 'mRadioButtonDistance' and method 'onCheckedChanged'");
    target.mRadioButtonDistance = finder.castView(view, R.id.radio_button_distance, "field 'mRadioButtonDistance'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.radio_button_alphabetical, "field 'mRadioButtonAlphabetical' and method 'onCheckedChanged'");
    target.mRadioButtonAlphabetical = finder.castView(view, R.id.radio_button_alphabetical, "field 'mRadioButtonAlphabetical'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.check_box_my_places, "field 'mCheckBoxMyPlaces' and method 'onCheckedChanged'");
    target.mCheckBoxMyPlaces = finder.castView(view, R.id.check_box_my_places, "field 'mCheckBoxMyPlaces'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.check_box_friend_places, "field 'mCheckBoxFriendPlaces' and method 'onCheckedChanged'");
    target.mCheckBoxFriendPlaces = finder.castView(view, R.id.check_box_friend_places, "field 'mCheckBoxFriendPlaces'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.check_box_has_deals, "field 'mCheckBoxHasDeals' and method 'onCheckedChanged'");
    target.mCheckBoxHasDeals = finder.castView(view, R.id.check_box_has_deals, "field 'mCheckBoxHasDeals'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    view = finder.findRequiredView(source, R.id.check_box_has_opentable, "field 'mCheckBoxHasOpentable' and method 'onCheckedChanged'");
    target.mCheckBoxHasOpentable = finder.castView(view, R.id.check_box_has_opentable, "field 'mCheckBoxHasOpentable'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // The best-sort label is only stored in a field; this binder attaches no click listener to it.
    view = finder.findRequiredView(source, R.id.text_view_best, "field 'mTextViewBest'");
    target.mTextViewBest = finder.castView(view, R.id.text_view_best, "field 'mTextViewBest'");
    view = finder.findRequiredView(source, R.id.text_view_distance, "field 'mTextViewDistance' and method 'onClick'");
    target.mTextViewDistance = finder.castView(view, R.id.text_view_distance, "field 'mTextViewDistance'");
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // runs the re-enable step it posts. A rapid double tap therefore yields one doClick, which
    // passes on the clicked view so onClick can switch on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.text_view_alphabetical, "field 'mTextViewAlphabetical' and method 'onClick'");
    target.mTextViewAlphabetical = finder.castView(view, R.id.text_view_alphabetical, "field 'mTextViewAlphabetical'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.text_view_my_places, "field 'mTextViewMyPlaces' and method 'onClick'");
    target.mTextViewMyPlaces = finder.castView(view, R.id.text_view_my_places, "field 'mTextViewMyPlaces'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.text_view_friend_places, "field 'mTextViewFriendPlaces' and method 'onClick'");
    target.mTextViewFriendPlaces = finder.castView(view, R.id.text_view_friend_places, "field 'mTextViewFriendPlaces'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.text_view_has_deals, "field 'mTextViewHasDeals' and method 'onClick'");
    target.mTextViewHasDeals = finder.castView(view, R.id.text_view_has_deals, "field 'mTextViewHasDeals'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.text_view_has_opentable, "field 'mTextViewHasOpentable' and method 'onClick'");
    target.mTextViewHasOpentable = finder.castView(view, R.id.text_view_has_opentable, "field 'mTextViewHasOpentable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    // The price and rating selectors get no listener because the fragment only reads their state
    // when apply is pressed.
    view = finder.findRequiredView(source, R.id.price_selector_view, "field 'mPriceSelectorView'");
    target.mPriceSelectorView = finder.castView(view, R.id.price_selector_view, "field 'mPriceSelectorView'");
    view = finder.findRequiredView(source, R.id.rating_selector_view, "field 'mRatingSelectorView'");
    target.mRatingSelectorView = finder.castView(view, R.id.rating_selector_view, "field 'mRatingSelectorView'");
    // The apply button is looked up only to attach its listener and has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.apply_button, "method 'applyClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.applyClicked(clicked);
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views. The
   * fragment's handlers dereference these fields, so they would fail if they ran before a fresh
   * bind.
   */
  @Override public void unbind(T target) {
    target.mSortSection = null;
    target.mFilterSection = null;
    target.mRadioButtonBest = null;
    target.mRadioButtonDistance = null;
    target.mRadioButtonAlphabetical = null;
    target.mCheckBoxMyPlaces = null;
    target.mCheckBoxFriendPlaces = null;
    target.mCheckBoxHasDeals = null;
    target.mCheckBoxHasOpentable = null;
    target.mTextViewBest = null;
    target.mTextViewDistance = null;
    target.mTextViewAlphabetical = null;
    target.mTextViewMyPlaces = null;
    target.mTextViewFriendPlaces = null;
    target.mTextViewHasDeals = null;
    target.mTextViewHasOpentable = null;
    target.mPriceSelectorView = null;
    target.mRatingSelectorView = null;
  }
}
