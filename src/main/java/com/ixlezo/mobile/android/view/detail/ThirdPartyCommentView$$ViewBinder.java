/*
 * Puts the four child views of a ThirdPartyCommentView into its package-private fields when bound,
 * and clears those fields again on unbind.
 */
package com.ixlezo.mobile.android.view.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class ThirdPartyCommentView$$ViewBinder<T extends com.ixlezo.mobile.android.view.detail.ThirdPartyCommentView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is absent from the source hierarchy, and the quoted field
    // name is used in that error message, so every one of these ids must exist in the inflated
    // layout.
    target.mAvatarView = finder.castView((View) finder.findRequiredView(source, R.id.avatar, "field 'mAvatarView'"), R.id.avatar, "field 'mAvatarView'");
    target.mThirdPartyAttribution = finder.castView((View) finder.findRequiredView(source, R.id.third_party_attribution, "field 'mThirdPartyAttribution'"), R.id.third_party_attribution, "field 'mThirdPartyAttribution'");
    target.mNameView = finder.castView((View) finder.findRequiredView(source, R.id.tip_name, "field 'mNameView'"), R.id.tip_name, "field 'mNameView'");
    target.mTipView = finder.castView((View) finder.findRequiredView(source, R.id.tip_text, "field 'mTipView'"), R.id.tip_text, "field 'mTipView'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, any use of these fields before the next bind sees null.
    target.mAvatarView = null;
    target.mThirdPartyAttribution = null;
    target.mNameView = null;
    target.mTipView = null;
  }
}
