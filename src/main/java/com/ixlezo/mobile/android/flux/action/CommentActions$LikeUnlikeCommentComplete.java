/*
 * Plain action holding a commentId and an isLiked flag, each set through a fluent setter that
 * returns this so both can be chained.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

public final class CommentActions$LikeUnlikeCommentComplete extends Action {

    public String commentId;
    public boolean isLiked;

    public CommentActions$LikeUnlikeCommentComplete commentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public CommentActions$LikeUnlikeCommentComplete isLiked(boolean isLiked) {
        this.isLiked = isLiked;
        return this;
    }

}
