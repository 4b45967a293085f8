/*
 * Gson TypeToken that keeps the List<Comment> element type, which erasure would otherwise drop at
 * runtime.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class CommentsRequest$1 extends TypeToken<List<Comment>> {
	
}
