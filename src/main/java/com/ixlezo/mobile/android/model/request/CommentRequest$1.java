/*
 * Gson TypeToken that carries the Comment type for deserializing responses.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.reflect.TypeToken;

final class CommentRequest$1 extends TypeToken<Comment> {
	
}
