/*
 * Gson-mapped success body whose JSON "comments" array becomes the List of Comment returned as its
 * data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsRequest$CommentsWrapper extends IxlezoGsonRequest$ResultSuccess<List<Comment>> {
    @SerializedName("comments")
    private List<Comment> mComments;

    @Override
    public List<Comment> getData() {
        // Null if the JSON has no "comments" member, while an empty array gives an empty list.
        return this.mComments;
    }
}
