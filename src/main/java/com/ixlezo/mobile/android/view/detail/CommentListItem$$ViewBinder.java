/*
 * Connects a CommentListItem to the views of its inflated layout. bind looks up each required view
 * by id, casts it into the matching field of the target, and attaches debounced click listeners
 * that call the target's onUserClicked or onContentClicked. It then reads two dimension resources
 * as pixel sizes. unbind sets the six view fields back to null, while the size fields and the
 * click listeners stay in place.
 */
package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.PresentedLikeReplyView;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class CommentListItem$$ViewBinder<T extends com.ixlezo.mobile.android.view.detail.CommentListItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The avatar and the name view both get a listener that calls onUserClicked, so a tap on
    // either reports the user. The description string names the field and method this view serves.
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatarView' and method 'onUserClicked'");
    target.mAvatarView = finder.castView(view, R.id.avatar, "field 'mAvatarView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUserClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ago, "field 'mAgoView'");
    target.mAgoView = finder.castView(view, R.id.ago, "field 'mAgoView'");
    view = finder.findRequiredView(source, R.id.username, "field 'mNameView' and method 'onUserClicked'");
    target.mNameView = finder.castView(view, R.id.username, "field 'mNameView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUserClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tip_text, "field 'mTipView'");
    target.mTipView = finder.castView(view, R.id.tip_text, "field 'mTipView'");
    view = finder.findRequiredView(source, R.id.tip_photo, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.tip_photo, "field 'mPhotoView'");
    view = finder.findRequiredView(source, R.id.like_reply_view, "field 'mLikeReplyView'");
    target.mLikeReplyView = finder.castView(view, R.id.like_reply_view, "field 'mLikeReplyView'");
    // content_container is looked up only to attach its click listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.content_container, "method 'onContentClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContentClicked(p0);
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // These pixel sizes replace the field defaults of 40 and 200 as soon as binding runs.
    target.mAvatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_mini);
    target.mPhotoSize = res.getDimensionPixelSize(R.dimen.tip_photo_size);
  }

  @Override public void unbind(T target) {
    target.mAvatarView = null;
    target.mAgoView = null;
    target.mNameView = null;
    target.mTipView = null;
    target.mPhotoView = null;
    target.mLikeReplyView = null;
  }
}
