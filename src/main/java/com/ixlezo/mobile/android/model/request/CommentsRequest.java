package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Comment;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Builds paged list requests for comments, photos and replies. Each response is read from its
 * "comments" field.
 */
public class CommentsRequest extends IxlezoGsonRequest<List<Comment>>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new TypeToken<List<Comment>>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    private CommentsRequest(int method, String url, Type classType, Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener)
    {
        super(method, url, classType, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    /**
     * Gets the comments for the given place.
     * 
     * @param context
     * @param placeId
     *            The ID of the place.
     * @param offset
     *            The number of comments to skip.
     * @param limit
     *            The number of comments to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getCommentsForBusiness(Context context, String placeId, int offset, int limit,
            Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // offset and limit go straight into the URL, so offset 40 with limit 20 asks for the third
        // page of 20. No range check is done here.
        String url = environment.buildUrlString(Endpoint.Type.COMMENTS_BUSINESS, placeId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * Gets the offline comments for the given business.
     * 
     * @param context
     * @param placeId
     *            The ID of the place.
     * @param offset
     *            The number of comments to skip.
     * @param limit
     *            The number of comments to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getOfflineCommentsForBusiness(Context context, String placeId, int offset, int limit,
            Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // Paging works as in getCommentsForBusiness; only the endpoint differs.
        String url = environment.buildUrlString(Endpoint.Type.COMMENTS_BUSINESS_OFFLINE, placeId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * Gets the comments for the given map.
     * 
     * @param context
     * @param mapId
     *            The ID of the map.
     * @param offset
     *            The number of comments to skip.
     * @param limit
     *            The number of comments to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getCommentsForMap(Context context, String mapId, int offset, int limit,
            Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // The ID is the map's, not a place's, and it goes to the map endpoint.
        String url = environment.buildUrlString(Endpoint.Type.COMMENTS_MAP, mapId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * Gets the photo comments for the given place.
     * 
     * @param context
     * @param placeId
     *            The ID of the place.
     * @param offset
     *            The number of comments to skip.
     * @param limit
     *            The number of comments to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getPhotosForBusiness(Context context, String placeId, int offset, int limit,
            Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // Photos come back as Comment objects, parsed through the same "comments" wrapper as text
        // comments.
        String url = environment.buildUrlString(Endpoint.Type.COMMENTS_BUSINESS_PHOTOS, placeId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * Gets the photo comments for the given user.
     * 
     * @param context
     * @param userId
     *            The ID of the user.
     * @param offset
     *            The number of comments to skip.
     * @param limit
     *            The number of comments to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getPhotosForUser(Context context, String userId, int offset, int limit, Response.Listener<List<Comment>> listener,
            Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // This is keyed by user rather than by place; paging is the same.
        String url = environment.buildUrlString(Endpoint.Type.COMMENTS_USER_PHOTOS, userId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * Gets the replies for the given comment.
     * 
     * @param context
     * @param commentId
     *            The ID of the comment.
     * @param offset
     *            The number of replies to skip.
     * @param limit
     *            The number of replies to retrieve.
     * @return A request to make the call to the server.
     */
    public static CommentsRequest getReplies(Context context, String commentId, int offset, int limit, Response.Listener<List<Comment>> listener,
            Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // Replies are Comment objects themselves, paged under the parent commentId.
        String url = environment.buildUrlString(Endpoint.Type.COMMENT_REPLIES, commentId, offset, limit);

        return new CommentsRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    @Override
    protected Response<List<Comment>> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject)
    {
        // A missing "comments" key leaves the field null, so listeners can receive null rather
        // than an empty list.
        List<Comment> parsedComments = getGson().fromJson(rootObject, CommentsWrapper.class).getData();

        return Response.success(parsedComments, HttpHeaderParser.parseCacheHeaders(response));
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class CommentsWrapper extends ResultSuccess<List<Comment>>
    {
        @SerializedName("comments")
        private List<Comment> mComments;

        @Override
        public List<Comment> getData()
        {
            return mComments;
        }
    }
}
