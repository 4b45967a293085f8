/*
 * Turns comment user actions into dispatcher events, either by publishing a completion action at
 * once or by queuing a Volley request whose callbacks publish the action and then tell an optional
 * CompletionListener. A listener may be null, and every callback checks for that. A failed request
 * publishes nothing and only calls the listener's onActionFailed, so stores hear only about
 * changes the server accepted or already had.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.action.CommentActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.model.request.CommentRequest;

public class CommentActionCreator
{

    /**
     * Publishes CreateCommentComplete for a comment that already exists, with no network request.
     */
    public static void tempBroadcastCommentCreated(final Comment item) {
        Dispatcher.getInstance().publish(new CommentActions.CreateCommentComplete().item(item));
    }

    /**
     * The new state is the opposite of item.mLiked, so mLiked true sends an unlike request. The
     * state and id are copied into finals before queuing, and both callbacks report those copies
     * rather than re-reading item.
     */
    public static void toggleCommentLike(final Context context, final Comment item, final CompletionListener listener) {
        final boolean newLikeState = item.mLiked == false;
        final String commentId = item.mCommentId;

        VolleyManager.getInstance(context).getRequestQueue().add(ActivityItemRequest.newLikeCommentRequest(context, commentId, newLikeState, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                // The Integer body is ignored; success is reported with the captured target state.
                Dispatcher.getInstance().publish(new CommentActions.LikeUnlikeCommentComplete().commentId(commentId).isLiked(newLikeState));
                if (listener != null) {
                    listener.onActionSucceeded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is null when no HTTP reply arrived, such as a timeout or no
                // connection, so it is checked before reading the status code.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 409) {
                    // instances where status is 409 indicates that we want the
                    // intended state (isLiked = true -> liked / isLiked = false -> unliked)
                    Dispatcher.getInstance().publish(new CommentActions.LikeUnlikeCommentComplete().commentId(commentId).isLiked(newLikeState));
                    if (listener != null) {
                        listener.onActionSucceeded();
                    }
                } else {
                    // For every other error the stores are left as they were and only the listener
                    // learns of the failure.
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                }
            }
        }));
    }

    /**
     * Builds the request first and queues it last. On success it publishes the whole Comment
     * rather than just its id, and the Boolean body is ignored.
     */
    public static void deleteComment(final Context context, final Comment item, final CompletionListener listener) {
        CommentRequest request = CommentRequest.deleteComment(context, item.mCommentId, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean o) {
                Dispatcher.getInstance().publish(new CommentActions.DeleteCommentComplete().item(item));
                if (listener != null) {
                    listener.onActionSucceeded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onActionFailed();
                }
            }
        });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Each queued request ends with one call to one of these methods, made after any success
     * action has been published.
     */
    public interface CompletionListener
    {
        public void onActionFailed();
        public void onActionSucceeded();
    }

}
