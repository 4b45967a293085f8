/*
 * Binds the write-tip button field of a tips header holder by looking up action_write_tip under
 * the source, failing if it is absent; unbind nulls the field.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class PlaceDetailTipsAdapter$HeaderViewHolder$$ViewBinder<T extends PlaceDetailTipsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    target.mWriteTipButton = (View)finder.findRequiredView(source, R.id.action_write_tip, "field 'mWriteTipButton'");
  }

  @Override
  public void unbind(T target) {
    target.mWriteTipButton = null;
  }
}
