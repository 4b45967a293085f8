/*
 * Looks up each of the thirteen views that PlaceCardHorizontalHolder needs in the card layout and
 * assigns each to its matching field. unbind clears the same thirteen fields. Every lookup is
 * required, so the layout must contain all thirteen ids.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class PlaceCardHorizontalHolder$$ViewBinder<T extends PlaceCardHorizontalHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * source is the view passed to ButterKnife.bind. Each id is found and then cast to the field's
   * declared type, and the quoted field name describes the field in the error if a lookup or cast
   * fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // The wrapper, rating icon, divider and activity container are plain View fields, so they are
    // assigned without a cast.
    view = finder.findRequiredView(source, R.id.category_rating_wrapper, "field 'mCategoryRatingWrapper'");
    target.mCategoryRatingWrapper = view;
    view = finder.findRequiredView(source, R.id.category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.category, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.rating_icon, "field 'mRatingIcon'");
    target.mRatingIcon = view;
    view = finder.findRequiredView(source, R.id.rating, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.rating, "field 'mRating'");
    view = finder.findRequiredView(source, R.id.detail_line_1, "field 'mDetail1'");
    target.mDetail1 = finder.castView(view, R.id.detail_line_1, "field 'mDetail1'");
    view = finder.findRequiredView(source, R.id.phrases, "field 'mPhrases'");
    target.mPhrases = finder.castView(view, R.id.phrases, "field 'mPhrases'");
    // The cover image and the avatar below are cast to SmartImageView, which has the URL-loading
    // methods the holder calls.
    view = finder.findRequiredView(source, R.id.cover_image, "field 'mCoverImage'");
    target.mCoverImage = finder.castView(view, R.id.cover_image, "field 'mCoverImage'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.activity_container, "field 'mActivityContainer'");
    target.mActivityContainer = view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.activity_text, "field 'mActivityText'");
    target.mActivityText = finder.castView(view, R.id.activity_text, "field 'mActivityText'");
  }

  /**
   * unbind must clear exactly the fields that bind sets, so a field added to one method must be
   * added to the other as well.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mCategoryRatingWrapper = null;
    target.mCategory = null;
    target.mRatingIcon = null;
    target.mRating = null;
    target.mDetail1 = null;
    target.mPhrases = null;
    target.mCoverImage = null;
    target.mDivider = null;
    target.mActivityContainer = null;
    target.mAvatar = null;
    target.mUsername = null;
    target.mActivityText = null;
  }
}
