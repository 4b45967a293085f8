package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.foursquare.FoursquareTip;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Builds a request for a Foursquare user's tips; the three public overloads differ only in which
 * paging parameters reach the URL.
 */
public class FoursquareTipsRequest extends GsonRequest<List<FoursquareTip>> {

    private static final String GROUP = "group";
    private static final String LIMIT = "limit";
    private static final String OFFSET = "offset";
    private static final Type TYPE = new TipsTypeToken().getType();

    /**
     * The group value is appended only when non-null and not NONE, so NONE's empty string is never
     * sent.
     */
    public static enum Group {
        NONE(""),
        OTHERS("others");

        private final String mValue;
        private Group(String group) {
            mValue = group;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Mirrors the JSON envelope; only response.tips.items is read, and meta.code and count are not
     * consulted.
     */
    public static class TipsWrapper {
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
            public static final String TIPS = "tips";
            @SerializedName(TIPS)
            private Tips mTips;
            public static class Tips {
                public static final String COUNT = "count";
                @SerializedName(COUNT)
                private int mCount;

                public static final String ITEMS = "items";
                @SerializedName(ITEMS)
                private List<FoursquareTip> mItems;
            }
        }
    }

    /**
     * Generate a list of Foursquare tips for a user with the given limit
     * @param context the context this request is generated from
     * @param userId the user to fetch tips of
     * @param limit the amount to fetch
     * @param listener the callback when fetch completes successfully
     * @param errorListener the callback when an error occurs in fetch
     * @return the FoursquareTipsRequest instance
     */
    public static FoursquareTipsRequest getFoursquareTipsRequest(Context context, String userId, int limit, Response.Listener<List<FoursquareTip>> listener, Response.ErrorListener errorListener) {
        // Sends the limit only; the offset is left off, e.g. limit 10 adds "limit=10".
        return getFoursquareTipsRequest(context, userId, false, 0, true, limit, null, listener, errorListener);
    }

    /**
     * Generate a list of Foursquare tips for a user since the given offset
     * @param context the context this request is generated from
     * @param userId the user to fetch tips of
     * @param offset the position to start fetching from
     * @param limit the amount to fetch
     * @param listener the callback when fetch completes successfully
     * @param errorListener the callback when an error occurs in fetch
     * @return the FoursquareTipsRequest instance
     */
    public static FoursquareTipsRequest getFoursquareTipsRequest(Context context, String userId, int offset, int limit, Response.Listener<List<FoursquareTip>> listener, Response.ErrorListener errorListener) {
        // Sends both paging values, e.g. offset 30 and limit 10 add "limit=10&offset=30".
        return getFoursquareTipsRequest(context, userId, true, offset, true, limit, null, listener, errorListener);
    }

    /**
     * Generate a list of Foursquare tips for a user without offset or limit
     * @param context the context this request is generated from
     * @param userId the user to fetch tips of
     * @param listener the callback when fetch completes successfully
     * @param errorListener the callback when an error occurs in fetch
     * @return the FoursquareTipsRequest instance
     */
    public static FoursquareTipsRequest getFoursquareTipsRequest(Context context, String userId, Response.Listener<List<FoursquareTip>> listener, Response.ErrorListener errorListener) {
        // Sends neither limit nor offset, so the zeros passed here never reach the URL.
        return getFoursquareTipsRequest(context, userId, false, 0, false, 0, null, listener, errorListener);
    }

    /**
     * The has flags decide whether each value is appended, so a zero limit or offset is sent only
     * when its flag is true.
     */
    private static FoursquareTipsRequest getFoursquareTipsRequest(Context context,
                                                                  String userId,
                                                                  boolean hasOffset,
                                                                  int offset,
                                                                  boolean hasLimit,
                                                                  int limit,
                                                                  Group group,
                                                                  Response.Listener<List<FoursquareTip>> listener,
                                                                  Response.ErrorListener errorListener) {
        String urlString = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.FOURSQUARE_GET_TIPS,
                                userId,
                                "20141209",
                                "YOUR_FOURSQUARE_CLIENT_ID",
                                "YOUR_FOURSQUARE_CLIENT_SECRET");
        Uri.Builder builder = Uri.parse(urlString).buildUpon();

        // Limit is appended before offset, the same order as the lists request.
        if (hasLimit) {
            builder.appendQueryParameter(LIMIT, String.valueOf(limit));
        }
        if (hasOffset) {
            builder.appendQueryParameter(OFFSET, String.valueOf(offset));
        }
        if (group != null && group != Group.NONE) {
            builder.appendQueryParameter(GROUP, group.toString());
        }
        // No headers or body parameters are sent.
        return new FoursquareTipsRequest(Method.GET, builder.toString(), null, null, listener, errorListener);
    }

    private FoursquareTipsRequest(int method, String url, Map<String, String> headerMap, Map<String, String> paramsMap,
                                  Response.Listener<List<FoursquareTip>> listener, Response.ErrorListener errorListener) {
        super(method, url, TYPE, headerMap, paramsMap, false, listener, errorListener);
    }

    @Override
    protected Response<List<FoursquareTip>> processParsedNetworkResponse(NetworkResponse response, JsonObject jsonElement) {
        try {
            // A missing response or tips object throws here and is reported as a VolleyError
            // instead. A tips object without items passes on a null list.
            List<FoursquareTip> tips = getGson().fromJson(jsonElement, TipsWrapper.class)
                                                .mResponse.mTips.mItems;
            return Response.success(tips, HttpHeaderParser.parseCacheHeaders(response));
        } catch (NullPointerException ex) {
            return Response.error(new VolleyError(response));
        }
    }
}
