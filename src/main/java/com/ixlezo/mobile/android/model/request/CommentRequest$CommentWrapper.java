/*
 * Gson-mapped success body that exposes the single Comment found under the JSON "comment" member
 * as its data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.annotations.SerializedName;

public class CommentRequest$CommentWrapper extends IxlezoGsonRequest$ResultSuccess<Comment> {
    @SerializedName("comment")
    private Comment mComments;

    @Override
    public Comment getData() {
        // Null when the response has no "comment" member.
        return this.mComments;
    }
}
