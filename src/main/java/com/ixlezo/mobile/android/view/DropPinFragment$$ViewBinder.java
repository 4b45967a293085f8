/*
 * Copies the four views the fragment needs out of an inflated layout into its fields, and clears
 * them again. bind finds each view by id and casts it to the field's type, and unbind nulls the
 * same fields.
 */
package com.ixlezo.mobile.android.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.view.contentcreation.DropPinView;
import com.ixlezo.mobile.android.view.contentcreation.PinImageView;

public class DropPinFragment$$ViewBinder<T extends com.ixlezo.mobile.android.view.DropPinFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails with a message naming the field instead of
   * leaving the field null. The quoted string passed with each call is that field name for the
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapcontainer, "field 'mMapViewContainer'");
    target.mMapViewContainer = (MapViewContainer) finder.castView(view, R.id.mapcontainer, "field 'mMapViewContainer'");
    view = finder.findRequiredView(source, R.id.dropped_pin, "field 'mDroppedPin'");
    target.mDroppedPin = (PinImageView) finder.castView(view, R.id.dropped_pin, "field 'mDroppedPin'");
    view = finder.findRequiredView(source, R.id.dropped_pin_name, "field 'mDroppedPinTextView'");
    target.mDroppedPinTextView = (TextView) finder.castView(view, R.id.dropped_pin_name, "field 'mDroppedPinTextView'");
    view = finder.findRequiredView(source, R.id.drop_pin_view, "field 'mDropPinView'");
    target.mDropPinView = (DropPinView) finder.castView(view, R.id.drop_pin_view, "field 'mDropPinView'");
  }

  @Override public void unbind(final T target) {
    target.mMapViewContainer = null;
    target.mDroppedPin = null;
    target.mDroppedPinTextView = null;
    target.mDropPinView = null;
  }
}
