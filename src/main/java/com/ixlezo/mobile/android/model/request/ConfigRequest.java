package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Config;

/**
 * This request loads the client configuration.
 */
public class ConfigRequest extends GsonRequest<Config>
{
    // ==================================================
    // Constructors
    // ==================================================

    private ConfigRequest(int method, String url, Response.Listener<Config> listener, Response.ErrorListener errorListener)
    {
        // Unlike the Ixlezo requests, this extends GsonRequest and maps the response straight
        // onto Config.class, with no wrapper type.
        super(method, url, Config.class, null, null, false, listener, errorListener);

    }

    // ==================================================
    // Other Methods
    // ==================================================

    /**
     * Creates a request for the client configuration.
     * 
     * @param context
     *            The context.
     * @return A request to make the call to the server.
     */
    public static ConfigRequest newGetRequest(Context context, Response.Listener<Config> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        final String url = environment.buildUrlString(Endpoint.Type.CONFIG);
        // Cache-busting parameter
        String currentMillis = Long.toString(System.currentTimeMillis());
        // appendQueryParameter keeps any query already on the endpoint URL and encodes the value.
        // Two calls within the same millisecond still share a URL.
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("cb", currentMillis).build();

        return new ConfigRequest(Method.GET, uri.toString(), listener, errorListener);
    }
}
