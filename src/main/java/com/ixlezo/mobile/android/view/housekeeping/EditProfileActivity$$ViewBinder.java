/*
 * Wires EditProfileActivity's views and click handlers for ButterKnife. bind looks up each
 * required view by id in source, casts it into the matching field on target, and attaches click
 * listeners to the two pick buttons that call the activity's handlers. unbind nulls the eleven
 * view fields again, so bind must run before those fields are read.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field so ButterKnife's error, raised when the id is missing
    // from source, says which binding failed; every lookup here is required.
    view = finder.findRequiredView(source, R.id.cover_image, "field 'mCoverImage'");
    target.mCoverImage = finder.castView(view, R.id.cover_image, "field 'mCoverImage'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.first_name, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.last_name, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.website, "field 'mWebsite'");
    target.mWebsite = finder.castView(view, R.id.website, "field 'mWebsite'");
    view = finder.findRequiredView(source, R.id.location, "field 'mLocation'");
    target.mLocation = finder.castView(view, R.id.location, "field 'mLocation'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = finder.castView(view, R.id.state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.bio, "field 'mBio'");
    target.mBio = finder.castView(view, R.id.bio, "field 'mBio'");
    // The pick buttons are not stored in any field; the view is used only to attach the listener,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.pick_avatar, "method 'chooseAvatarClicked'");
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseAvatarClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pick_coverphoto, "method 'chooseCoverphotoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseCoverphotoClicked(p0);
      }
    });
  }

  /**
   * Only the view fields are nulled; the listeners stay attached to the views, which still hold a
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.mCoverImage = null;
    target.mUserAvatar = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mUsername = null;
    target.mWebsite = null;
    target.mLocation = null;
    target.mCity = null;
    target.mState = null;
    target.mCountry = null;
    target.mBio = null;
  }
}
