/*
 * Reply-deletion action on SingleItemAction typed to Comment, whose fluent parentCommentId setter
 * returns this for chaining.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.Comment;

public final class CommentActions$CommentReplyDeleted extends SingleItemAction<Comment> {

    public String parentCommentId;

    public CommentActions$CommentReplyDeleted parentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
        return this;
    }

}
