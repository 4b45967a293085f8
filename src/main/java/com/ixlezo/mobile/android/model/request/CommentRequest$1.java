package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.b.a_2;

/**
 * Empty subclass whose type argument, Comment, is read once into CommentRequest.TYPE.
 */
final class CommentRequest$1 extends a_2<Comment> {
	
}
