package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * User collections requests.
 */
public class UserCollectionsRequest extends IxlezoGsonRequest<List<UserCollection>> {
    /**
     * Gson type token for the list payload that every request in this class returns.
     */
    private static final Type TYPE = new TypeToken<List<UserCollection>>() {
    }.getType();

    /**
     * The list endpoints carry all their arguments in the URL, so every factory passes null
     * headers and a null body.
     */
    private UserCollectionsRequest(int method, final String url, final Map<String, String> headers, final Map<String, String> body, final Response.Listener<List<UserCollection>> listener, final Response.ErrorListener errorListener) {
        super(method, url, TYPE, headers, body, listener, errorListener);
    }

    /**
     * Get a list of collections for user
     *
     * @param context      App Context
     * @param userId       user id to get collections for
     * @param start        Offset of first item in the list
     * @param pageSize     Number of items to return.
     * @param listener     the listener.
     * @param errorListener the errorListener.
     * @return the UserCollectionsRequest
     */
    public static UserCollectionsRequest getCollectionsForUser(final Context context, final String userId, int start, final int pageSize, final Response.Listener<List<UserCollection>> listener, final Response.ErrorListener errorListener) {
        return getCollectionsForUser(context, userId, start, pageSize, null, listener, errorListener);
    }

    /**
     * Get a list of collections for user
     *
     * @param context      App Context
     * @param userId       the userId.
     * @param start        Offset of first item in the list
     * @param pageSize     Number of items to return.
     * @param excludeCollectionBid  Excludes the provided collection bid
     * @param listener     the listener.
     * @param errorListener the errorListener.
     * @return the UserCollectionsRequest
     */
    public static UserCollectionsRequest getCollectionsForUser(final Context context, final String userId, int start, final int pageSize, final String excludeCollectionBid, final Response.Listener<List<UserCollection>> listener, final Response.ErrorListener errorListener) {
        final Environment env = SessionManager.getInstance(context).getEnvironment();
        final String url;
        // A null or empty excludeCollectionBid selects the plain endpoint. Otherwise that
        // collection is left out of the results.
        if(TextUtils.isEmpty(excludeCollectionBid)) {
            url = env.buildUrlString(Endpoint.Type.COLLECTIONS_FOR_USER,
                    userId, start, pageSize);
        }else{
            url = env.buildUrlString(Endpoint.Type.COLLECTIONS_FOR_USER_EXCLUDE_BID,
                    userId, start, pageSize, excludeCollectionBid);
        }

        return new UserCollectionsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    /**
     * Get a list of collections for place
     *
     * @param context      App Context
     * @param placeId      place id to get collections for
     * @param start        Offset of first item in the list
     * @param pageSize     Number of items to return.
     * @param listener     the listener.
     * @param errorListener the errorListener.
     * @return the UserCollectionsRequest
     */
    public static UserCollectionsRequest getCollectionsForPlace(final Context context, final String placeId, int start, final int pageSize, final Response.Listener<List<UserCollection>> listener, final Response.ErrorListener errorListener) {
        final Environment env = SessionManager.getInstance(context).getEnvironment();
        final String url = env.buildUrlString(Endpoint.Type.COLLECTIONS_FOR_PLACE,
                placeId, start, pageSize);

        return new UserCollectionsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    /**
     * Get a list of collections the user follows
     *
     * @param context      App Context
     * @param userId       user id to get followed collections for
     * @param start        Offset of first item in the list
     * @param pageSize     Number of items to return.
     * @param listener     the listener.
     * @param errorListener the errorListener.
     * @return the UserCollectionsRequest
     */
    public static UserCollectionsRequest getCollectionsUserFollows(final Context context, final String userId, int start, final int pageSize, final Response.Listener<List<UserCollection>> listener, final Response.ErrorListener errorListener) {
        final Environment env = SessionManager.getInstance(context).getEnvironment();
        // Arguments are given as pageSize then start here, the reverse of the other list calls in
        // this class.
        final String url = env.buildUrlString(Endpoint.Type.COLLECTIONS_USER_FOLLOWS,
                userId, pageSize, start);

        return new UserCollectionsRequest(Method.GET, url, null, null, listener, errorListener);
    }


    @Override
    protected Response<List<UserCollection>> processParsedNetworkResponse(final NetworkResponse response, final JsonObject parsed) {
        // The list is read from the "maps" key of the response wrapper.
        final UserCollectionsWrapper wrapper = getGson().fromJson(parsed, UserCollectionsWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class UserCollectionsWrapper extends IxlezoGsonRequest.ResultSuccess<List<UserCollection>>{
        @SerializedName("maps")
        private List<UserCollection> mUserCollections;

        @Override
        public List<UserCollection> getData() {
            return mUserCollections;
        }
    }
}
