/*
 * Builds a PUT request that asks the server to import a user's Foursquare lists, and reports how
 * many maps were updated. The factory puts the user id and access token into the URL and sends the
 * options as form parameters. The request is an anonymous subclass that overrides
 * parseNetworkResponse, so it reads the count from the raw reply itself.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * T is the result type handed to the listener; the import factory uses Integer.
 */
public class DataImportRequest<T> extends IxlezoGsonRequest<T>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new TypeToken<List<FoursquareList>>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    DataImportRequest(int method, String url, Map<String, String> headers, Map<String, String> params, Response.Listener<T> listener,
            Response.ErrorListener errorListener)
    {
        // Only the parameter map is passed as the body.
        super(method, url, TYPE, headers, params, false, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    public static IxlezoGsonRequest<Integer> importFoursquareListsRequest(Context context, String userId, String accessToken,
            boolean importVenueLikes, List<String> lists, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // Both the user id and the Foursquare access token go into the endpoint URL.
        String url = environment.buildUrlString(Endpoint.Type.USER_FOURSQUARE_IMPORT, userId, accessToken);

        // TreeMap keeps parameters ordered by key, so import_venue_likes comes before list_ids.
        Map<String, String> params = new TreeMap<String, String>();
        // The flag is sent as "1" or "0".
        params.put("import_venue_likes", Integer.toString(importVenueLikes ? 1 : 0));
        // list_ids is added only when the list has entries, joined with commas, so ["a","b"]
        // becomes "a,b".
        if (CollectionUtils.size(lists) > 0) {
            params.put("list_ids", StringUtils.join(lists, ','));
        }

        return new DataImportRequest<Integer>(Method.PUT, url, null, params, listener, errorListener)
                {
                    @Override
                    protected Response<Integer> parseNetworkResponse(NetworkResponse response)
                    {
                        // The body is decoded with the platform default charset and parsed before
                        // the try. Only failures while reading the count become a ParseError.
                        String jsonString = new String(response.data);
                        JsonObject rootElement = (JsonObject) new JsonParser().parse(jsonString);

                        Response<Integer> volleyResult = null;

                        try {
                            // A reply of {"map_update_count": 3} yields success(3). A missing
                            // member makes get return null, and the exception from that null is
                            // caught below.
                            int count = rootElement.get("map_update_count").getAsInt();

                            volleyResult = Response.success(count, HttpHeaderParser.parseCacheHeaders(response));
                        }
                        catch (Exception e) {
                            // A missing or invalid count yields an error result.
                            volleyResult = Response.error(new ParseError(e));
                        }

                        return volleyResult;
                    }
                };
    }
}
