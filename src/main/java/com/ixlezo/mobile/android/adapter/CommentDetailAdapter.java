/*
 * Shows one comment and its replies as rows of a RecyclerView. bindData stores the comment and
 * copies the replies, and getItemCount, getItemViewType and onBindViewHolder all read those two
 * fields, so a non-null comment adds a hero row that shifts every reply index by one. Row views
 * report clicks to two internal forwarding listeners made once per adapter. These look up the
 * caller's listener at click time, so setOnTipListener and setOnReplyListener can be called before
 * or after rows exist.
 */
package com.ixlezo.mobile.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.view.CommentDetailHeroView;
import com.ixlezo.mobile.android.view.CommentReplyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter position 0 is the hero row for the comment, and each later position p shows reply p - 1.
 * Without a comment there is no hero row, and position p shows reply p.
 */
public class CommentDetailAdapter extends RecyclerView.Adapter<CommentDetailAdapter.ViewHolder> {

    private static final int VIEW_TYPE_COMMENT = 0;
    private static final int VIEW_TYPE_REPLY = 1;

    private Comment mComment;
    private final List<Comment> mReplies = new ArrayList<>();

    /**
     * Passing null replies leaves an empty reply list, and notifyDataSetChanged makes every
     * visible row rebind against the new fields.
     */
    public void bindData(Comment comment, List<Comment> replies) {
        mComment = comment;
        // Clearing first makes each call replace the previous replies instead of appending to
        // them.
        mReplies.clear();
        if (replies != null) {
            // The elements go into the adapter's own list, so later adds or removes on the
            // caller's list do not change the row count.
            mReplies.addAll(replies);
        }
        notifyDataSetChanged();
    }

    /**
     * While this is null, clicks on the hero row are dropped by the forwarding listener below.
     */
    CommentDetailHeroView.Listener mOnTipListener = null;
    /**
     * This one object is set on every hero view in onCreateViewHolder. Because it reads
     * mOnTipListener on each click, a listener set later still receives clicks from rows created
     * earlier.
     */
    private final CommentDetailHeroView.Listener mDefaultOnTipListener = new CommentDetailHeroView.Listener() {
        @Override
        public void onUserAvatarClick(User user) {
            if (mOnTipListener != null) {
                mOnTipListener.onUserAvatarClick(user);
            }
        }

        @Override
        public void onPhotoClick(List<PhotoItem> photos) {
            if (mOnTipListener != null) {
                mOnTipListener.onPhotoClick(photos);
            }
        }

        @Override
        public void onDeleteComment(Comment comment) {
            if (mOnTipListener != null) {
                mOnTipListener.onDeleteComment(comment);
            }
        }

        @Override
        public void onToggleLike(Comment comment) {
            if (mOnTipListener != null) {
                mOnTipListener.onToggleLike(comment);
            }
        }
    };

    /**
     * @param l Listener for initiated Tip interactions
     */
    public void setOnTipListener(CommentDetailHeroView.Listener l) {
        mOnTipListener = l;
    }

    /**
     * Reply rows forward clicks the same way. The reply listener interface has no onToggleLike, so
     * only avatar, photo and delete events pass through here.
     */
    CommentReplyView.OnTipListener mOnReplyListener = null;
    private final CommentReplyView.OnTipListener mDefaultOnReplyListener = new CommentReplyView.OnTipListener() {


        @Override
        public void onUserAvatarClick(User user) {
            if (mOnReplyListener != null) {
                mOnReplyListener.onUserAvatarClick(user);
            }
        }

        @Override
        public void onPhotoClick(List<PhotoItem> photos) {
            if (mOnReplyListener != null) {
                mOnReplyListener.onPhotoClick(photos);
            }
        }

        @Override
        public void onDeleteComment(Comment comment) {
            if (mOnReplyListener != null) {
                mOnReplyListener.onDeleteComment(comment);
            }
        }
    };

    /**
     * @param l Listener for initiated Tip interactions
     */
    public void setOnReplyListener(CommentReplyView.OnTipListener l) {
        mOnReplyListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the hero type only while a comment is set.
        return position == 0 && mComment != null ? VIEW_TYPE_COMMENT : VIEW_TYPE_REPLY;
    }

    @Override
    public CommentDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, and each gets its forwarding listener here
        // once, not on every bind.
        FrameLayout view = null;
        switch (viewType) {
            case VIEW_TYPE_COMMENT: {
                CommentDetailHeroView commentRowView = new CommentDetailHeroView(parent.getContext());
                commentRowView.setOnTipListener(mDefaultOnTipListener);
                view = commentRowView;
            }
            break;
            case VIEW_TYPE_REPLY: {
                CommentReplyView replyRowView = new CommentReplyView(parent.getContext());
                replyRowView.setOnTipListener(mDefaultOnReplyListener);
                view = replyRowView;
            }
            break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentDetailAdapter.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the cast below matches the view that
        // onCreateViewHolder built for that same type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_COMMENT: {
                CommentDetailHeroView commentRowView = (CommentDetailHeroView)holder.itemView;
                commentRowView.bind(mComment);
            }
            break;
            case VIEW_TYPE_REPLY: {
                // For example, with a comment set, position 3 shows reply 2. With no comment,
                // position 3 shows reply 3.
                CommentReplyView replyRowView = (CommentReplyView)holder.itemView;
                // Subtract one when the hero row takes position 0.
                replyRowView.bind(mReplies.get(mComment == null ? position : position -1));
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // For example, a comment with four replies gives 5 rows, while a null comment with no
        // replies gives 0.
        int result = (mComment == null ? 0 : 1);
        return result + mReplies.size();
    }

    /**
     * The holder keeps only the row view. The row kind comes from getItemViewType, not from the
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
}
