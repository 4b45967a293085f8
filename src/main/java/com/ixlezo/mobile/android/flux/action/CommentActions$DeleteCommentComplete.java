/*
 * Action built on SingleItemAction typed to Comment, adding no fields.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.Comment;

public final class CommentActions$DeleteCommentComplete extends SingleItemAction<Comment> {}
