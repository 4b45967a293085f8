package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.a_2;
import com.android.volley.m;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Filter;
import com.google.gson.a.c_2;
import com.google.gson.e;
import com.google.gson.p;
import com.google.gson.r;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches all filters, grouped under the keys of the "filters" object. Parsing is done by hand, so
 * no type is passed to the superclass.
 */
public class FiltersRequest extends IxlezoGsonRequest<Map<String, List<Filter>>>
{
    // ==================================================
    // Constructors
    // ==================================================

    private FiltersRequest(int method, String url, Type type, Map<String, String> headers, Map<String, String> body,
            m.b_2<Map<String, List<Filter>>> listener, m.a_2 errorListener)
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
    public static FiltersRequest allFiltersRequest(Context context, m.b_2<Map<String, List<Filter>>> listener, m.a_2 errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();

        String url = environment.buildUrlString(Endpoint.Type.FILTERS_ALL);

        return new FiltersRequest(0, url, null, null, null, listener, errorListener);
    }

    @Override
    protected m<Map<String, List<Filter>>> processParsedNetworkResponse(NetworkResponse response, r rootObject)
    {
        Map<String, List<Filter>> parsedFilters = parseFiltersFromJson(getGson(), rootObject);
        a_2.a_3 cacheEntry = com.android.volley.toolbox.e.a(response);
        cacheEntry.b = null;
        long now = System.currentTimeMillis();
        final long cacheHitButRefreshed = 1 * 60 * 1000; // 1 minute
        // Both times are set one minute past parse time, overwriting what the parsed entry held.
        // With now at 1,000,000 ms, both become 1,060,000.
        cacheEntry.f = now + cacheHitButRefreshed;
        cacheEntry.e = now + cacheHitButRefreshed;

        return m.a(parsedFilters, cacheEntry);
    }

    private static Map<String, List<Filter>> parseFiltersFromJson(e gson, r root)
    {
        // "filters" must be an object whose every value is an array of filter objects. Each key
        // keeps its own list, and an empty array yields an empty list under that key.
        r filtersElement = root.c("filters");
        // HashMap does not keep the order of the keys in the response.
        Map<String, List<Filter>> filtersMap = new HashMap<String, List<Filter>>();

        for (Map.Entry<String, p> item : filtersElement.a()) {
            List<Filter> filters = new ArrayList<Filter>();
            com.google.gson.m arr = item.getValue().m();

            // Filters keep their array order within each list.
            for (int i = 0; i < arr.a(); i++) {
                r jsonObj = arr.a(i).l();
                Filter filter = gson.a(jsonObj, Filter.class);
                filters.add(filter);
            }

            filtersMap.put(item.getKey(), filters);
        }

        return filtersMap;
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class FilterWrapper
    {
        @c_2(a = "items")
        private List<Filter> mItems;

        public List<Filter> getData()
        {
            return mItems;
        }
    }
}
