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
import com.ixlezo.mobile.android.model.foursquare.FoursquareResponse;
import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Fetches one Foursquare user. The body is read through the FoursquareResponse envelope and only
 * the user is handed on.
 */
public class FoursquareUserRequest extends GsonRequest<FoursquareUser> {

    private static final Type TYPE = new UserTypeToken().getType();
    private static final Type RESPONSE_TYPE = new UserResponseTypeToken().getType();
    private static final String OAUTH_TOKEN = "oauth_token";

    /**
     * Generates a FoursquareUserRequest which will fetch a user from Foursquare.
     * @param context the context this request originated from
     * @param userId the ID on Foursquare of the user
     * @param oauthToken the OAuth token of the current user, optional, only sent if not empty
     * @param listener the successful callback of the request to run
     * @param errorListener the unsuccessful callback of the request to run
     * @return the configured FoursquareUserRequest
     */
    public static FoursquareUserRequest getUserRequest(Context context,
                                                       String userId,
                                                       String oauthToken,
                                                       Response.Listener<FoursquareUser> listener,
                                                       Response.ErrorListener errorListener) {
        String urlString = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.FOURSQUARE_GET_USER,
                                userId,
                                "20141209",
                                "YOUR_FOURSQUARE_CLIENT_ID",
                                "YOUR_FOURSQUARE_CLIENT_SECRET");
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        // The token is appended only when non-empty, so callers may pass null or an empty string
        // to leave it off.
        if (!TextUtils.isEmpty(oauthToken)) {
            builder.appendQueryParameter(OAUTH_TOKEN, oauthToken);
        }
        return new FoursquareUserRequest(builder.toString(), listener, errorListener);
    }

    private FoursquareUserRequest(String url, Response.Listener<FoursquareUser> listener, Response.ErrorListener errorListener) {
        // No headers or body parameters are sent.
        super(Method.GET, url, TYPE, null, null, false, listener, errorListener);
    }

    @Override
    protected Response<FoursquareUser> processParsedNetworkResponse(NetworkResponse response, JsonObject jsonElement) {
        try {
            // Reads with RESPONSE_TYPE, the enveloped type, not the TYPE given to the base class.
            // A missing envelope or response becomes a VolleyError; a missing user passes on as
            // null.
            FoursquareResponse<FoursquareUser.Wrapper> userResponse = getGson().fromJson(jsonElement, RESPONSE_TYPE);
            return Response.success(userResponse.response.user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (NullPointerException ex) {
            return Response.error(new VolleyError(response));
        }
    }
}
