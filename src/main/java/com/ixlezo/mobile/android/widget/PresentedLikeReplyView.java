/*
 * Shows a row with a like toggle, a like count, a comments button and an overflow button,
 * separated by two dot views. Every constructor inflates the layout into the view itself and binds
 * the child fields. Callers then push state through setData and the visibility setters, each of
 * which stores the value and reruns bindData to redraw every dependent view from the stored
 * fields. Clicks are handed to a Presenter, which must be set before the user can tap.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;

public class PresentedLikeReplyView extends FrameLayout {

    @Bind(R.id.like_button)
    TextView mLikeButton;

    @Bind(R.id.dot_1)
    View mDotOne;

    @Bind(R.id.num_likes)
    TextView mLikeCountView;

    @Bind(R.id.dot_2)
    View mDotTwo;

    @Bind(R.id.comments_button)
    TextView mCommentsButton;

    @Bind(R.id.overflow_button)
    View mOverflowButton;

    /**
     * All three click handlers call this without a null check, so setPresenter must run before the
     * row is clickable.
     */
    private Presenter mPresenter;
    private boolean mLikeActionVisible = true;
    private boolean mCommentActionVisible = true;
    private boolean mLiked = false;
    private int mLikesCount = 0;
    private int mCommentsCount = 0;

    public PresentedLikeReplyView(Context context) {
        super(context);
        init(context);
    }

    public PresentedLikeReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PresentedLikeReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PresentedLikeReplyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout, where ButterKnife.bind then finds them by id.
        LayoutInflater.from(context).inflate(R.layout.view_like_reply_content, this);
        ButterKnife.bind(this);
    }

    public void setPresenter(Presenter presenter) {
        mPresenter = presenter;
    }

    @OnClick(R.id.like_button) void onLikeButtonClicked(View v) {
        mPresenter.onLikeClicked(this);
    }

    @OnClick(R.id.comments_button) void onCommentsButtonClicked(View v) {
        mPresenter.onCommentClicked(this);
    }

    @OnClick(R.id.overflow_button) void onOverflowButtonClicked(View v) {
        mPresenter.onOverflowClicked(this, v);
    }

    /**
     * Only the enabled state changes, and it is not stored in a field, so bindData never overrides
     * it.
     */
    public void setLikeActionEnabled(boolean likeActionEnabled) {
        mLikeButton.setEnabled(likeActionEnabled);
    }

    public void setLikeActionVisible(boolean likeActionVisible) {
        this.mLikeActionVisible = likeActionVisible;
        bindData();
    }

    public void setCommentActionVisible(boolean commentActionVisible) {
        this.mCommentActionVisible = commentActionVisible;
        bindData();
    }

    /**
     * Applies visibility directly rather than through bindData, so later rebinds leave the
     * overflow button as set here.
     */
    public void setOverflowVisible(boolean overflowVisible) {
        mOverflowButton.setVisibility(overflowVisible ? View.VISIBLE : View.GONE);
    }

    public void setData(boolean liked, int likeCount, int commentCount) {
        mLiked = liked;
        mLikesCount = likeCount;
        mCommentsCount = commentCount;
        bindData();
    }

    /**
     * Derives each view's appearance from the five stored fields, so it can be rerun after any
     * single change. Until setData or a visibility setter first calls it, the views show whatever
     * the layout defines.
     */
    private void bindData() {
        mLikeButton.setText(mLiked ? R.string.liked : R.string.action_like);
        int likeButtonTextColor = mLiked ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.like_reply_grey);
        mLikeButton.setSelected(mLiked);
        mLikeButton.setTextColor(likeButtonTextColor);
        mLikeButton.setVisibility(mLikeActionVisible ? View.VISIBLE : View.GONE);

        // The count and its leading dot appear only when there is at least one like and the like
        // action is shown. With 0 likes both are hidden, although the text is still set.
        mLikeCountView.setVisibility((mLikesCount > 0 && mLikeActionVisible) ? View.VISIBLE : View.GONE);
        mLikeCountView.setText(getResources().getQuantityString(R.plurals.activity_likes, mLikesCount, mLikesCount));

        mDotOne.setVisibility(mLikeCountView.getVisibility());
        mDotTwo.setVisibility(mCommentActionVisible ? View.VISIBLE : View.GONE);
        mCommentsButton.setVisibility(mCommentActionVisible ? View.VISIBLE : View.GONE);

        // Zero comments shows the plain comment label. Otherwise the plural resource is formatted
        // with the count, so 3 picks the plural form for 3 and inserts 3.
        if (mCommentsCount == 0) {

            mCommentsButton.setText(getResources().getString(R.string.comment));
        } else {

            mCommentsButton.setText(getResources().getQuantityString(R.plurals.like_reply_comments_count, mCommentsCount, mCommentsCount));
        }
    }

    /**
     * Each callback receives the row as the source of the click; the overflow callback also
     * receives the tapped overflow view.
     */
    public interface Presenter {
        void onLikeClicked(PresentedLikeReplyView v);
        void onCommentClicked(PresentedLikeReplyView v);
        void onOverflowClicked(PresentedLikeReplyView v, View anchorView);
    }

}
