package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.android.volley.toolbox.e;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.a.c_2;
import com.google.gson.b.a_2;
import com.google.gson.r;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Builds the add, delete and get calls for a single comment. Every response is read from its
 * "comment" field.
 */
public class CommentRequest extends IxlezoGsonRequest<Comment>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new a_2<Comment>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    private CommentRequest(int method, String url, Type classType, m.b_2<Comment> listener, m.a_2 errorListener)
    {
        super(method, url, classType, listener, errorListener);
    }

    private CommentRequest(int method, String url, Type type, Map<String, String> headers, Object body, m.b_2<Comment> listener,
            m.a_2 errorListener)
    {
        super(method, url, type, headers, body, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    public static CommentRequest addComment(Context context, String objectId, IxlezoObject.ObjectType objectType, String text,
            String imageId, m.b_2<Comment> listener, m.a_2 errorListener)
    {
        // The current user's ID is sent as user_id, so a user must be signed in before this is
        // called.
        User user = SessionManager.getInstance(context).getCurrentUser();
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url;
        // ACTIVITY, TIP and MARKER share the reply endpoint. Any other type throws before a body
        // is built, including constants added to ObjectType later. A null type throws
        // NullPointerException from the switch.
        switch (objectType) {
        case PLACE:
            url = environment.buildUrlString(Endpoint.Type.COMMENT_BUSINESS_ADD, objectId);
            break;
        case COLLECTION:
            url = environment.buildUrlString(Endpoint.Type.COMMENT_MAP_ADD, objectId);
            break;
        case ACTIVITY:
        case TIP:
        case MARKER:
            url = environment.buildUrlString(Endpoint.Type.COMMENT_REPLY_ADD, objectId);
            break;
        default:
            throw new IllegalArgumentException("Wrong object type given to addComment");
        }

        r body = new r();
        // image_ids is sent only for a non-empty imageId, as an array holding just that one ID.
        if (!StringUtils.isEmpty(imageId)) {
            com.google.gson.m images = new com.google.gson.m();
            images.a(imageId);
            body.a("image_ids", images);
        }
        // objectId is sent in both the URL and the body.
        body.a("object_id", objectId);
        body.a("user_id", user.getId());
        body.a("note", text);

        return new CommentRequest(2, url, TYPE, null, body, listener, errorListener);
    }

    /**
     * The caller receives true only on success, and the parsed Comment is dropped. Failures reach
     * only errorListener, so false is never delivered from here.
     */
    public static CommentRequest deleteComment(Context context, String commentId, final m.b_2<Boolean> listener, m.a_2 errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.COMMENT_DELETE, commentId);

        return new CommentRequest(3, url, TYPE, new m.b_2<Comment>()
        {
            @Override
            public void onResponse(Comment response)
            {
                listener.onResponse(true);
            }
        }, errorListener);
    }

    public static CommentRequest getComment(Context context, String commentId, m.b_2<Comment> listener, m.a_2 errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.COMMENT_GET, commentId);

        return new CommentRequest(0, url, TYPE, listener, errorListener);
    }

    @Override
    protected m<Comment> processParsedNetworkResponse(NetworkResponse response, r rootObject)
    {
        // If the response has no "comment" key, the field stays null and the result carries null
        // data.
        Comment parsedComment = ((CommentWrapper) getGson().a(rootObject, CommentWrapper.class)).getData();
        return m.a(parsedComment, e.a(response));
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class CommentWrapper extends ResultSuccess<Comment>
    {
        @c_2(a = "comment")
        private Comment mComment;

        @Override
        public Comment getData()
        {
            return mComment;
        }
    }
}
