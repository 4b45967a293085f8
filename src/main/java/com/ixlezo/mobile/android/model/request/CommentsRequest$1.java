package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.b.a_2;

import java.util.List;

/**
 * Empty subclass whose type argument, List of Comment, is read once into CommentsRequest.TYPE.
 */
final class CommentsRequest$1 extends a_2<List<Comment>> {
	
}
