/*
 * Builds a GET request for a Foursquare user's lists and turns the JSON reply into a List of
 * FoursquareList. The static factory takes the base URL from the session's environment. It appends
 * limit, offset, an optional group filter and an optional OAuth token as query parameters, then
 * hands the URL to the private constructor. When the reply arrives, processParsedNetworkResponse
 * maps the JSON onto the nested ListsWrapper classes and returns only response.lists.items, with
 * cache headers taken from the HTTP reply.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class FoursquareListsRequest extends GsonRequest<List<FoursquareList>> {

    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String LIMIT = "limit";
    private static final String OFFSET = "offset";
    /**
     * Result type handed to the parent request; the parsing override below reads the reply through
     * ListsWrapper rather than through this type.
     */
    private static final Type TYPE = new ListsTypeToken().getType();
    private static final String GROUP = "group";

    /**
     * Filter sent as the group query parameter; each constant's toString gives the value put on
     * the URL, and NONE's empty value means no group parameter is sent.
     */
    public static enum Group {
        NONE(""),
        CREATED("created"),
        EDITED("edited"),
        FOLLOWED("followed"),
        FRIENDS("friends"),
        SUGGESTED("suggested");

        private final String mValue;
        Group(String value) {
            mValue = value;
        }
        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Mirrors the JSON shape meta and response.lists.items so Gson can fill the fields by their
     * serialized names; the private fields are read only from the outer class.
     */
    public static class ListsWrapper {
        public static final String META = "meta";
        @SerializedName(META)
        private Meta mMeta;

        public static class Meta {
            public static final String CODE = "code";
            @SerializedName(CODE)
            private int mCode;
        }

        public static final String RESPONSE = "response";
        @SerializedName(RESPONSE)
        private Response mResponse;

        public static class Response {
            public static final String LISTS = "lists";
            @SerializedName(LISTS)
            private Lists mLists;

            public static class Lists {
                public static final String ITEMS = "items";
                public static final String COUNT = "count";

                @SerializedName(COUNT)
                private int mCount;
                @SerializedName(ITEMS)
                private List<FoursquareList> mItems;
            }
        }

    }

    /**
     * Fetches the lists of the user with userId on Foursquare.
     * @param context the context this request originated from
     * @param userId the Foursquare user ID
     * @param oauthToken the Foursquare OAuth token for the user (optional, only sent if not empty)
     * @param offset number to start fetching lists
     * @param limit number of lists to return
     * @param group the filter for the lists
     * @param listener callback when the request has completed successfully
     * @param errorListener callback when an error has occurred in the request
     * @return the configured FoursquareListsRequest
     */
    public static FoursquareListsRequest getFoursquareListsRequest(final Context context,
                                                                   String userId,
                                                                   String oauthToken,
                                                                   int offset,
                                                                   int limit,
                                                                   Group group,
                                                                   final Response.Listener<List<FoursquareList>> listener,
                                                                   final Response.ErrorListener errorListener) {
        // The base URL for the user-lists endpoint comes from the environment held by the session
        // for this context; every step below only appends query parameters to it.
        String urlString = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.FOURSQUARE_GET_USER_LISTS,
                                userId,
                                "20141209",
                                "YOUR_FOURSQUARE_CLIENT_ID",
                                "YOUR_FOURSQUARE_CLIENT_SECRET");
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        // Limit and offset are always sent, so offset 0 and limit 20 add limit=20&offset=0 after
        // any query the base URL already has; Uri.Builder encodes each value.
        builder.appendQueryParameter(LIMIT, String.valueOf(limit));
        builder.appendQueryParameter(OFFSET, String.valueOf(offset));
        // A null group is treated the same as NONE and adds no parameter; CREATED, for example,
        // adds group=created.
        if (group != null && group != Group.NONE) {
            builder.appendQueryParameter(GROUP, group.toString());
        }
        // TextUtils.isEmpty is true for both null and an empty string, so the token is added only
        // when it has characters.
        if (!TextUtils.isEmpty(oauthToken)) {
            builder.appendQueryParameter(OAUTH_TOKEN, oauthToken);
        }
        // No headers or body parameters are sent.
        return new FoursquareListsRequest(Method.GET, builder.toString(), null, null, listener, errorListener);
    }

    private FoursquareListsRequest(int method, String url, Map<String, String> headerMap,
            Map<String, String> paramsMap, Response.Listener<List<FoursquareList>> listener,
            Response.ErrorListener errorListener) {
        super(method, url, TYPE, headerMap, paramsMap, false, listener, errorListener);
    }

    @Override
    protected Response<List<FoursquareList>> processParsedNetworkResponse(NetworkResponse response, JsonObject jsonElement) {
        try {
            // A missing response or lists object makes this chain dereference null and throw the
            // NullPointerException caught below; a missing items array alone yields a null list
            // passed to success.
            List<FoursquareList> lists = getGson().fromJson(jsonElement, ListsWrapper.class)
                    .mResponse.mLists.mItems;
            return Response.success(lists, HttpHeaderParser.parseCacheHeaders(response));
        } catch (NullPointerException ex) {
            // Wrapping the raw NetworkResponse in the VolleyError lets the error listener see the
            // status and body of the reply that failed to map.
            return Response.error(new VolleyError(response));
        }
    }
}
