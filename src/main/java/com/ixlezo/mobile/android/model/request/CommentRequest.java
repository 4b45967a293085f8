/*
 * Builds Volley requests that add, delete or fetch one comment. Each factory takes the environment
 * from the session to build the endpoint URL. Each successful reply is parsed in
 * processParsedNetworkResponse, which unwraps the comment from the "comment" member through
 * CommentWrapper. Only addComment sends a body. deleteComment turns the parsed comment into a
 * plain true for its caller.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The response type is a single Comment. TYPE is the Gson type that both constructors pass to the
 * superclass.
 */
public class CommentRequest extends IxlezoGsonRequest<Comment>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new TypeToken<Comment>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    private CommentRequest(int method, String url, Type classType, Response.Listener<Comment> listener, Response.ErrorListener errorListener)
    {
        // This form has no headers or body and is used by getComment and deleteComment.
        super(method, url, classType, listener, errorListener);
    }

    private CommentRequest(int method, String url, Type type, Map<String, String> headers, Object body, Response.Listener<Comment> listener,
            Response.ErrorListener errorListener)
    {
        // This form carries a body and is used by addComment to send its JSON object.
        super(method, url, type, headers, body, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    public static CommentRequest addComment(Context context, String objectId, IxlezoObject.ObjectType objectType, String text,
            String imageId, Response.Listener<Comment> listener, Response.ErrorListener errorListener)
    {
        // The current user is read only for its id, which goes out as user_id.
        User user = SessionManager.getInstance(context).getCurrentUser();
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url;
        // Places use the business endpoint and collections use the map endpoint. Activities, tips
        // and markers share the reply endpoint. Any other type throws IllegalArgumentException
        // before a request is built.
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

        JsonObject body = new JsonObject();
        // image_ids is sent only for a non-empty imageId, as a one-element array, so imageId "abc"
        // gives "image_ids":["abc"].
        if (!StringUtils.isEmpty(imageId)) {
            com.google.gson.JsonArray images = new com.google.gson.JsonArray();
            images.add(imageId);
            body.add("image_ids", images);
        }
        body.addProperty("object_id", objectId);
        body.addProperty("user_id", user.getId());
        body.addProperty("note", text);

        // The comment is created with PUT, with no extra headers and the JSON object as its body.
        return new CommentRequest(Method.PUT, url, TYPE, null, body, listener, errorListener);
    }

    public static CommentRequest deleteComment(Context context, String commentId, final Response.Listener<Boolean> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.COMMENT_DELETE, commentId);

        // The parsed Comment is dropped, so the caller's listener gets true on each successful
        // reply. Failures still reach errorListener unchanged.
        return new CommentRequest(Method.DELETE, url, TYPE, new Response.Listener<Comment>()
        {
            @Override
            public void onResponse(Comment response)
            {
                listener.onResponse(true);
            }
        }, errorListener);
    }

    public static CommentRequest getComment(Context context, String commentId, Response.Listener<Comment> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.COMMENT_GET, commentId);

        // A plain GET whose reply is unwrapped like the others.
        return new CommentRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    @Override
    protected Response<Comment> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject)
    {
        // The comment is taken from the "comment" member. If that member is absent, getData
        // returns null and a success with a null comment is delivered.
        Comment parsedComment = getGson().fromJson(rootObject, CommentWrapper.class).getData();
        // The cache entry comes straight from the response headers.
        return Response.success(parsedComment, HttpHeaderParser.parseCacheHeaders(response));
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class CommentWrapper extends ResultSuccess<Comment>
    {
        /**
         * Gson fills this from the "comment" key of the reply.
         */
        @SerializedName("comment")
        private Comment mComment;

        @Override
        public Comment getData()
        {
            return mComment;
        }
    }
}
