package com.ixlezo.mobile.android.model.request;

import com.android.volley.Response;
import com.ixlezo.mobile.android.model.Comment;

/**
 * Reports a successful delete as true to the wrapped listener
 */
final class CommentRequest$2 implements Response.Listener<Comment> {
    final Response.Listener<Boolean> listener;

    CommentRequest$2(Response.Listener<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Comment response) {
        // The Comment argument is ignored, so false is never reported.
        listener.onResponse(true);
    }
}
