/*
 * Connects a PresentedLikeReplyView to the views inside its source. Each of the six fields is
 * looked up by id and assigned, with a cast to the field's type where the field is not a plain
 * View. The like, comments and overflow views also get click listeners that forward to the
 * matching handler on the target. unbind only clears the six fields.
 */
package com.ixlezo.mobile.android.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class PresentedLikeReplyView$$ViewBinder<T extends PresentedLikeReplyView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every one of
    // these ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.like_button, "field 'mLikeButton' and method 'onLikeButtonClicked'");
    target.mLikeButton = finder.castView(view, R.id.like_button, "field 'mLikeButton'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, and the target handler receives
    // the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLikeButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dot_1, "field 'mDotOne'");
    target.mDotOne = view;
    view = finder.findRequiredView(source, R.id.num_likes, "field 'mLikeCountView'");
    target.mLikeCountView = finder.castView(view, R.id.num_likes, "field 'mLikeCountView'");
    view = finder.findRequiredView(source, R.id.dot_2, "field 'mDotTwo'");
    target.mDotTwo = view;
    view = finder.findRequiredView(source, R.id.comments_button, "field 'mCommentsButton' and method 'onCommentsButtonClicked'");
    target.mCommentsButton = finder.castView(view, R.id.comments_button, "field 'mCommentsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommentsButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.overflow_button, "field 'mOverflowButton' and method 'onOverflowButtonClicked'");
    target.mOverflowButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOverflowButtonClicked(p0);
      }
    });
  }

  /**
   * Listeners set in bind stay attached to the views; only the target's references are dropped.
   */
  @Override public void unbind(T target) {
    target.mLikeButton = null;
    target.mDotOne = null;
    target.mLikeCountView = null;
    target.mDotTwo = null;
    target.mCommentsButton = null;
    target.mOverflowButton = null;
  }
}
