/*
 * Fetches all filters and groups them by category. parseFiltersFromJson walks the "filters"
 * object: each key maps to an array of filter objects, which Gson maps one by one into a list.
 * processParsedNetworkResponse then rewrites the Volley cache entry so a cached copy lasts one
 * minute and is not revalidated with an ETag.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Cache;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Filter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltersRequest extends IxlezoGsonRequest<Map<String, List<Filter>>>
{
    // ==================================================
    // Constructors
    // ==================================================

    private FiltersRequest(int method, String url, Type type, Map<String, String> headers, Map<String, String> body,
            Response.Listener<Map<String, List<Filter>>> listener, Response.ErrorListener errorListener)
    {
        super(method, url, type, headers, body, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    /**
     * Gets the filters.
     * 
     * @param context
     * @return A request to make the call to the server.
     */
    public static FiltersRequest allFiltersRequest(Context context, Response.Listener<Map<String, List<Filter>>> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();

        String url = environment.buildUrlString(Endpoint.Type.FILTERS_ALL);

        // The type is null because parsing is done by hand in parseFiltersFromJson.
        return new FiltersRequest(Method.GET, url, null, null, null, listener, errorListener);
    }

    @Override
    protected Response<Map<String, List<Filter>>> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject)
    {
        Map<String, List<Filter>> parsedFilters = parseFiltersFromJson(getGson(), rootObject);
        // Volley returns null here when the headers forbid caching; the result is then delivered
        // without a cache entry.
        Cache.Entry cacheEntry = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
        if (cacheEntry == null) {
            return Response.success(parsedFilters, null);
        }
        // Clearing the ETag means an expired entry is fetched again in full, not revalidated.
        cacheEntry.etag = null;
        long now = System.currentTimeMillis();
        final long cacheHitButRefreshed = 1 * 60 * 1000; // 1 minute
        // Soft and hard TTL are both set to a minute from now. With now at 1000 ms, both become
        // 61000, so within that minute the cached map is served and after it a fresh request is
        // made.
        cacheEntry.softTtl = now + cacheHitButRefreshed;
        cacheEntry.ttl = now + cacheHitButRefreshed;

        return Response.success(parsedFilters, cacheEntry);
    }

    private static Map<String, List<Filter>> parseFiltersFromJson(Gson gson, JsonObject root)
    {
        // The reply must have a "filters" object; if it is missing, the loop below throws.
        JsonObject filtersElement = root.getAsJsonObject("filters");
        Map<String, List<Filter>> filtersMap = new HashMap<String, List<Filter>>();

        for (Map.Entry<String, JsonElement> item : filtersElement.entrySet()) {
            List<Filter> filters = new ArrayList<Filter>();
            // Each value must be an array of objects. {"cuisine":[{…},{…}]} becomes "cuisine"
            // mapped to two Filters.
            com.google.gson.JsonArray arr = item.getValue().getAsJsonArray();

            for (int i = 0; i < arr.size(); i++) {
                JsonObject jsonObj = arr.get(i).getAsJsonObject();
                Filter filter = gson.fromJson(jsonObj, Filter.class);
                filters.add(filter);
            }

            // The keys of a JsonObject are unique, so each category is put once. The HashMap does
            // not keep the server's key order.
            filtersMap.put(item.getKey(), filters);
        }

        return filtersMap;
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class FilterWrapper
    {
        /**
         * Gson fills this from an "items" array.
         */
        @SerializedName("items")
        private List<Filter> mItems;

        public List<Filter> getData()
        {
            return mItems;
        }
    }
}
