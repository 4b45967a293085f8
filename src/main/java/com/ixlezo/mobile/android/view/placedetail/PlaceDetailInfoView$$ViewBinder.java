/*
 * Connects a PlaceDetailInfoView's view fields and click handlers to the views of its inflated
 * layout, and later releases them. bind looks up each view by resource id through the supplied
 * finder, casts it to the field's type where the field is narrower than View, and stores it on the
 * target. It also attaches debounced click listeners and one long-click listener that forward to
 * the target's handler methods, and it reads a color resource into mLightPriceColor. unbind nulls
 * the same fifteen view fields so the target no longer holds its views, leaving the color int
 * untouched.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

/**
 * The type parameter lets one binder serve PlaceDetailInfoView and any subclass, since every
 * access goes through the target's fields and handler methods.
 */
public class PlaceDetailInfoView$$ViewBinder<T extends PlaceDetailInfoView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses the required variant, so a layout missing any of these ids fails binding
   * instead of leaving a null field; the quoted description names the field and handler methods in
   * that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One reusable local holds each looked-up view before it is cast, stored and given listeners.
    View view;
    view = (View) finder.findRequiredView(source, R.id.empty_state, "field 'mEmptyState'");
    target.mEmptyState = view;
    view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    target.mContentContainer = view;
    view = (View) finder.findRequiredView(source, R.id.place_name, "field 'mTitleView'");
    // castView checks the widget type against the field, so a layout that puts a different widget
    // under this id fails here with the same description.
    target.mTitleView = (TextView) finder.castView(view, R.id.place_name, "field 'mTitleView'");
    view = (View) finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = (RatingBar) finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
    view = (View) finder.findRequiredView(source, R.id.place_category_price, "field 'mCategoryPriceView'");
    target.mCategoryPriceView = (TextView) finder.castView(view, R.id.place_category_price, "field 'mCategoryPriceView'");
    view = (View) finder.findRequiredView(source, R.id.place_phrases, "field 'mPhrasesView'");
    target.mPhrasesView = (TextView) finder.castView(view, R.id.place_phrases, "field 'mPhrasesView'");
    view = (View) finder.findRequiredView(source, R.id.place_opentable, "field 'mOpentable'");
    target.mOpentable = (TextView) finder.castView(view, R.id.place_opentable, "field 'mOpentable'");
    // The address view carries a field plus both a click and a long-click handler, so its
    // description lists all three.
    view = (View) finder.findRequiredView(source, R.id.place_address, "field 'mAddress', method 'onAddressClicked', and method 'onAddressLongPress'");
    target.mAddress = (TextView) finder.castView(view, R.id.place_address, "field 'mAddress'");
    // The debouncing listener ignores clicks that arrive in quick succession after one is handled,
    // so a double tap does not start the handler's activity twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddressClicked(p0);
        }
      });
    // The handler's boolean is returned as is; true marks the long press as consumed, so Android
    // does not also deliver a click to onAddressClicked.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          return target.onAddressLongPress(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.place_phone, "field 'mPhone' and method 'onPhoneClicked'");
    target.mPhone = (TextView) finder.castView(view, R.id.place_phone, "field 'mPhone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPhoneClicked(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.place_price, "field 'mPrice'");
    target.mPrice = (TextView) finder.castView(view, R.id.place_price, "field 'mPrice'");
    view = (View) finder.findRequiredView(source, R.id.more_info_separator, "field 'mMoreInfoSeparator'");
    // Separators, the private-notes row and the add button are declared as plain View, so no cast
    // is needed.
    target.mMoreInfoSeparator = view;
    view = (View) finder.findRequiredView(source, R.id.more_information, "field 'mViewMoreInfoBtn' and method 'onMoreInfoClick'");
    target.mViewMoreInfoBtn = (Button) finder.castView(view, R.id.more_information, "field 'mViewMoreInfoBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onMoreInfoClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.private_notes_separator, "field 'mPrivateNotesSeparator'");
    target.mPrivateNotesSeparator = view;
    view = (View) finder.findRequiredView(source, R.id.private_notes, "field 'mPrivateNotes' and method 'onPrivateNoteClicked'");
    target.mPrivateNotes = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPrivateNoteClicked(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.add_button, "field 'mAddButton' and method 'onAddClick'");
    target.mAddButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddClick(p0);
        }
      });
    // The color is resolved once from the source's context resources; bindView later turns it into
    // a hex string for the price markup.
    target.mLightPriceColor = finder.getContext(source).getResources().getColor(R.color.text_light_gray);
  }

  @Override public void unbind(T target) {
    // Only view references are cleared; handler listeners stay on the views, and mLightPriceColor
    // keeps its value.
    target.mEmptyState = null;
    target.mContentContainer = null;
    target.mTitleView = null;
    target.mRatingBar = null;
    target.mCategoryPriceView = null;
    target.mPhrasesView = null;
    target.mOpentable = null;
    target.mAddress = null;
    target.mPhone = null;
    target.mPrice = null;
    target.mMoreInfoSeparator = null;
    target.mViewMoreInfoBtn = null;
    target.mPrivateNotesSeparator = null;
    target.mPrivateNotes = null;
    target.mAddButton = null;
  }
}
