/*
 * Wires the four views of a log row into DevLogViewHolder's fields by resource id, and clears
 * those fields again on unbind.
 */
package com.ixlezo.mobile.android.devsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DevLogViewHolder$$ViewBinder<T extends com.ixlezo.mobile.android.devsettings.DevLogViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the row, quoting the field name in its
    // error; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleView'");
    target.mSubtitleView = finder.castView(view, R.id.subtitle, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the holder's references to the row's views.
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mTime = null;
    target.mImageView = null;
  }
}
