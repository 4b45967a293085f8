/*
 * Looks up the country row's four views by id (the letter label, title, subtitle and flag) and
 * casts each to its field's type, so a missing id or a view of the wrong kind fails with a message
 * naming the field. unbind nulls the same four fields, so the holder stops referencing the row's
 * views.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineCountryViewHolder$$ViewBinder<T extends com.ixlezo.mobile.android.view.offline.OfflineCountryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.char_label, "field 'mCharLabel'");
    target.mCharLabel = finder.castView(view, R.id.char_label, "field 'mCharLabel'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitle'");
    target.mSubtitle = finder.castView(view, R.id.subtitle, "field 'mSubtitle'");
    view = finder.findRequiredView(source, R.id.flag, "field 'mFlag'");
    target.mFlag = finder.castView(view, R.id.flag, "field 'mFlag'");
  }

  @Override public void unbind(T target) {
    target.mCharLabel = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mFlag = null;
  }
}
