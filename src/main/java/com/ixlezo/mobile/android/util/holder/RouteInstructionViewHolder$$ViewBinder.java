/*
 * Connects each field of a RouteInstructionViewHolder to its view in a row. bind looks up seven
 * ids in the source, casts each view to its field's type and stores it on the target. unbind drops
 * those seven references. The field names and ids match the @Bind annotations on the holder.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class RouteInstructionViewHolder$$ViewBinder<T extends RouteInstructionViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is missing from the source.
   * castView fails the same way when the view is not the field's type, so a broken layout stops
   * binding at the first bad field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_text, "field 'mIconText'");
    target.mIconText = finder.<TextView>castView(view, R.id.icon_text, "field 'mIconText'");
    view = finder.findRequiredView(source, R.id.icon_image, "field 'mIconImage'");
    target.mIconImage = finder.<ImageView>castView(view, R.id.icon_image, "field 'mIconImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitle'");
    target.mSubtitle = finder.<TextView>castView(view, R.id.subtitle, "field 'mSubtitle'");
    view = finder.findRequiredView(source, R.id.transit_line_top, "field 'mTransitLineTop'");
    target.mTransitLineTop = finder.<ImageView>castView(view, R.id.transit_line_top, "field 'mTransitLineTop'");
    view = finder.findRequiredView(source, R.id.transit_line_bottom, "field 'mTransitLineBottom'");
    target.mTransitLineBottom = finder.<ImageView>castView(view, R.id.transit_line_bottom, "field 'mTransitLineBottom'");
    view = finder.findRequiredView(source, R.id.transit_line_whole, "field 'mTransitLineWhole'");
    target.mTransitLineWhole = finder.<ImageView>castView(view, R.id.transit_line_whole, "field 'mTransitLineWhole'");
  }

  /**
   * Nulling each field releases the views so the target holds no references to the row after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mIconText = null;
    target.mIconImage = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mTransitLineTop = null;
    target.mTransitLineBottom = null;
    target.mTransitLineWhole = null;
  }
}
