package com.ixlezo.mobile.android.model.request;

import com.android.volley.s;
import com.ixlezo.mobile.android.model.Comment;

/**
 * Reports a successful delete as true to the wrapped listener
 */
final class CommentRequest$2 implements s<Comment> {
    final s<Boolean> listener;

    CommentRequest$2(s<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Comment response) {
        // The Comment argument is ignored, so false is never reported.
        listener.onResponse(true);
    }
}
