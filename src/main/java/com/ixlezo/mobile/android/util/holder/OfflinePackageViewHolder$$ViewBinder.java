/*
 * Connects an OfflinePackageViewHolder to the title, subtitle and update-dot views found in the
 * row passed as source. ButterKnife calls bind to fill the three fields and unbind to set them
 * back to null, so the holder keeps no view references.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class OfflinePackageViewHolder$$ViewBinder<T extends OfflinePackageViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleView'");
    target.mSubtitleView = finder.castView(view, R.id.subtitle, "field 'mSubtitleView'");
    // The dot is stored as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.update_available_dot, "field 'mUpdateDot'");
    target.mUpdateDot = view;
  }

  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mUpdateDot = null;
  }
}
