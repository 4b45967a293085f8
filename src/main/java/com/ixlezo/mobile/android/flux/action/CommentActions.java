/*
 * Declares comment-related action types as static nested classes; most carry a Comment through
 * SingleItemAction, and the reply and like types add their own public fields with setters that
 * return this so calls can chain.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.Comment;

public class CommentActions {

    public static final class CommentReplyDeleted extends SingleItemAction<Comment> {
        /**
         * Public and unset until parentCommentId(...) is called or the field is assigned, so it
         * may be null.
         */
        public String parentCommentId;

        public CommentReplyDeleted parentCommentId(String parentCommentId) {
            this.parentCommentId = parentCommentId;
            return this;
        }
    }

    public static final class CommentReplyComplete extends SingleItemAction<Comment> {
        public String parentCommentId;

        public CommentReplyComplete parentCommentId(String parentCommentId) {
            this.parentCommentId = parentCommentId;
            return this;
        }
    }

    public static final class LikeUnlikeCommentComplete extends Action {
        /**
         * Defaults to false when isLiked(...) is never called.
         */
        public boolean isLiked;
        public String commentId;

        public LikeUnlikeCommentComplete commentId(String commentId) {
            this.commentId = commentId;
            return this;
        }

        public LikeUnlikeCommentComplete isLiked(boolean isLiked) {
            this.isLiked = isLiked;
            return this;
        }
    }

    /**
     * Each of these three adds nothing to SingleItemAction, so only the type tells them apart.
     */
    public static final class EditCommentComplete extends SingleItemAction<Comment> {}
    public static final class DeleteCommentComplete extends SingleItemAction<Comment> {}
    public static final class CreateCommentComplete extends SingleItemAction<Comment> {}
}
