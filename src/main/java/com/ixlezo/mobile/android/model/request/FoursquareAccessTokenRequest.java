package com.ixlezo.mobile.android.model.request;

import com.android.volley.Response;
import com.ixlezo.mobile.android.model.foursquare.FoursquareAccessToken;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Exchanges a Foursquare authorization code for an access token. The URL is Foursquare's and is
 * not built from the Environment.
 */
public class FoursquareAccessTokenRequest extends GsonRequest<FoursquareAccessToken>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new TypeToken<FoursquareAccessToken>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    private FoursquareAccessTokenRequest(String url, Response.Listener<FoursquareAccessToken> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, TYPE, null, null, false, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    /**
     * Gets an access token for the given code. NOTE: Please replace the client
     * ID and client secret with your own.
     * 
     * @param code
     *            The code issued by Foursquare.
     * @return A request to make the call to the server.
     */
    public static FoursquareAccessTokenRequest newAccessTokenRequest(String code,
            Response.Listener<FoursquareAccessToken> listener, Response.ErrorListener errorListener)
    {
        final String clientId = "YOUR_FOURSQUARE_CLIENT_ID";
        final String clientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";
        // redirect_uri must equal the one sent when the code was requested, or the exchange is
        // rejected.
        final String callback = "ixlezo://foursquareauth";

        StringBuilder sb = new StringBuilder();
        sb.append("https://foursquare.com/oauth2/access_token?");
        sb.append("client_id=");
        sb.append(clientId);
        sb.append("&client_secret=");
        sb.append(clientSecret);
        sb.append("&grant_type=");
        sb.append("authorization_code");
        sb.append("&redirect_uri=");
        sb.append(callback);
        sb.append("&code=");
        // An authorization code can be exchanged only once, so retrying with the same code fails.
        sb.append(code);
        final String url = sb.toString();

        return new FoursquareAccessTokenRequest(url, listener, errorListener);
    }
}
