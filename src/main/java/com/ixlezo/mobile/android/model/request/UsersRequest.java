package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.User;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Paged lists of users. Every response is read from its "users" field.
 */
public class UsersRequest extends IxlezoGsonRequest<List<User>> {

    private static final Type TYPE = new TypeToken<List<User>>() {
    }.getType();

    private UsersRequest(String url, Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, TYPE, listener, errorListener);
    }

    /**
     * The users following the given user.
     */
    public static UsersRequest newFollowersRequest(Context context, String userId, int offset, int limit,
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        // This template takes the limit before the offset.
        final String url = getEnvironment(context).buildUrlString(Endpoint.Type.USER_FOLLOWERS, userId, limit, offset);
        return new UsersRequest(url, listener, errorListener);
    }

    /**
     * The users the given user follows.
     */
    public static UsersRequest newFollowingRequest(Context context, String userId, int offset, int limit,
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        final String url = getEnvironment(context).buildUrlString(Endpoint.Type.USER_FOLLOWING, userId, limit, offset);
        return new UsersRequest(url, listener, errorListener);
    }

    /**
     * The users who saved the given collection.
     */
    public static UsersRequest newCollectionFollowersRequest(Context context, String collectionId, int offset, int limit,
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        final String url = getEnvironment(context).buildUrlString(Endpoint.Type.USERS_FOLLOWING_COLLECTION, collectionId, limit, offset);
        return new UsersRequest(url, listener, errorListener);
    }

    /**
     * The users who liked the given object.
     */
    public static UsersRequest newLikesForPlaceRequest(Context context, String id, int offset, int limit,
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        // This template takes the offset before the limit.
        final String url = getEnvironment(context).buildUrlString(Endpoint.Type.USER_LIKES_FOR_PLACE, id, offset, limit);
        return new UsersRequest(url, listener, errorListener);
    }

    /**
     * Users suggested as friends around a position, within radius.
     */
    public static UsersRequest newSuggestedFriendsRequest(Context context, LonLat position, float radius, int offset, int limit,
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        final String url = getEnvironment(context).buildUrlString(Endpoint.Type.USER_SUGGEST_FRIENDS,
                position.longitude, position.latitude, radius, offset, limit);
        return new UsersRequest(url, listener, errorListener);
    }

    private static Environment getEnvironment(Context context) {
        return SessionManager.getInstance(context).getEnvironment();
    }

    @Override
    protected Response<List<User>> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject) {
        // A response without "users" delivers null.
        UsersWrapper wrapper = getGson().fromJson(rootObject, UsersWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class UsersWrapper extends ResultSuccess<List<User>> {
        @SerializedName("users")
        private List<User> mUsers;

        @Override
        public List<User> getData() {
            return mUsers;
        }
    }
}
