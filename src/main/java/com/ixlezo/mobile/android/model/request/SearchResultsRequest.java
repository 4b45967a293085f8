/*
 * Builds Volley requests for the search, autocomplete, explore and user-link endpoints, all
 * decoded into a SearchResponse by one Gson whose search results are polymorphic on a "type"
 * field. Each static factory gets the Environment from SessionManager, builds a URL for its
 * Endpoint.Type and returns a GET request. The exception is newLinkUsersRequest, which POSTs a
 * JSON body. The nested Params holds one search's settings and turns them into one of three
 * things: a query map for Uri.Builder (getParams), a fully filled token map for a URL (buildURL),
 * or an offline engine query (toOfflineQuery). One search id is shared by every Params in the
 * process.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.offline.OfflineSearchQuery;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.SearchResultUnknown;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.ModifiedURLEncoder;
import com.ixlezo.mobile.android.util.RuntimeTypeAdapterFactory;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.ActivityItemUtils.StringArrayTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class SearchResultsRequest extends IxlezoGsonRequest<SearchResponse> {
    private static final Type TYPE = new TypeToken<SearchResponse>() {}.getType();

    /**
     * Public constructor for callers that supply their own URL and form params; the factories
     * below use the private body constructor instead.
     */
    public SearchResultsRequest(int method, String url, Map<String, String> headers, Map<String, String> params, Listener<SearchResponse> listener,
            ErrorListener errorListener) {
        super(method, url, TYPE, headers, params,  listener, errorListener);
    }

    /**
     * Takes a raw body: null for the GET factories, or the JSON bytes built by
     * newLinkUsersRequest.
     */
    private SearchResultsRequest(int method, String url, Map<String, String> headers, Object body, Listener<SearchResponse> listener,
            ErrorListener errorListener) {
        super(method, url, TYPE, headers, body, listener, errorListener);
    }

    public static SearchResultsRequest newTrendingCollectionsRequest(Context context, final LonLat center, float radius, int offset, int limit,
            final String categories, final Listener<SearchResponse> listener, final ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        // A fresh random UUID on each call is passed into the URL along with centre, radius and
        // paging, so no two trending requests carry the same one.
        String uuid = UUID.randomUUID().toString();
        String url = environment.buildUrlString(Endpoint.Type.EXPLORE_FEATURED_COLLECTIONS, center.longitude, center.latitude, radius, uuid, offset, limit);
        // Categories are appended as given, without encoding; null or empty adds nothing.
        if (!TextUtils.isEmpty(categories)) {
            url += "&cat_ids=" + categories;
        }
        return new SearchResultsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    public static SearchResultsRequest newExploreBusinessesRequest(Context context, Params params, final Listener<SearchResponse> listener,
            final ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        Uri.Builder builder = Uri.parse(environment.buildUrlString(Endpoint.Type.EXPLORE_PLACES)).buildUpon();
        // Every entry of getParams is appended through Uri.Builder, which percent-encodes keys and
        // values, so getParams can leave them raw.
        for (Entry<String, String> param : params.getParams().entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String url = builder.build().toString();
        return new SearchResultsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    public static SearchResultsRequest newLinkUsersRequest(Context context, List<User> users, final Listener<SearchResponse> listener,
            final ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.LINK_USERS);
        // The requested fields and version are added as a literal query string, not through
        // Uri.Builder.
        String urlParams = "?fields=email,facebook,google&version=5.0.0";
        url = url + urlParams;

        JsonArray jsonArray = new JsonArray();
        // Flattens the users into one array of strings. A user with both an email and an id adds
        // two entries, and a user with neither adds none. An empty list posts "[]".
        for (User user : users) {
            if (user.mEmail != null)
                jsonArray.add(new JsonPrimitive(user.mEmail));
            if (user.getId() != null) {
                jsonArray.add(new JsonPrimitive(user.getId()));
            }
        }
        String data = jsonArray.toString();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        return new SearchResultsRequest(Method.POST, url, headers, data.getBytes(), listener, errorListener);
    }

    public static SearchResultsRequest autocomplete(Context context, Params params, final Listener<SearchResponse> listener,
            final ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String baseUrl = environment.buildUrlString(Endpoint.Type.SEARCH_AUTOCOMPLETE);

        // buildURL fills the endpoint URL from the Params, so autocomplete and search differ only
        // in their base URL.
        String url = params.buildURL(context, baseUrl);
        return new SearchResultsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    public static SearchResultsRequest search(Context context, Params params, final Listener<SearchResponse> listener,
            final ErrorListener errorListener) {

        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String baseUrl = environment.buildUrlString(Endpoint.Type.SEARCH);

        String url = params.buildURL(context, baseUrl);
        return new SearchResultsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    @Override
    protected Response<SearchResponse> processParsedNetworkResponse(NetworkResponse response, JsonElement json) {
        // Decodes the already parsed JSON with getGson and builds Volley's cache entry from the
        // response's HTTP cache headers.
        return Response.success(getGson().fromJson(json, SearchResponse.class), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected Gson createGson() {
        return createSearchResultGson();
    }

    /**
     * Public and static so other code can decode search payloads with the same type registrations.
     */
    public static Gson createSearchResultGson() {
        // The "type" value of each result picks its subclass. For example, {"type":"63"} becomes
        // SearchResultLocation.City, and a value not registered here is given to
        // SearchResultUnknown.
        RuntimeTypeAdapterFactory<SearchResult> searchTypeAdapterFactory = RuntimeTypeAdapterFactory.of(SearchResult.class, "type")
                .registerSubtype(SearchResultPlace.class, "1")
                .registerSubtype(SearchResultCollection.class, "2")
                .registerSubtype(SearchResultUser.class, "3")
                .registerSubtype(SearchResultLocation.Address.class, "13")
                .registerSubtype(SearchResultLocation.Country.class, "61")
                .registerSubtype(SearchResultLocation.State.class, "62")
                .registerSubtype(SearchResultLocation.City.class, "63")
                .registerSubtype(SearchResultLocation.Neighborhood.class, "64")
                .registerSubtype(SearchResultTaxonomy.Category.class, "71")
                .registerSubtype(SearchResultTaxonomy.Tag.class, "72")
                .registerSubtype(SearchResultTaxonomy.Chain.class, "73")
                .registerFallbackType(SearchResultUnknown.class);

        // serializeNulls only changes output; Date fields are read through DateTimeTypeAdapter.
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())
                .registerTypeAdapterFactory(new DealsTypeAdapterFactory())
                .registerTypeAdapterFactory(searchTypeAdapterFactory);
        // Adds the registrations from AbsActivityItemsRequest to the same builder before create()
        // fixes the configuration.
        AbsActivityItemsRequest.registerActivityItemTypes(gsonBuilder);
        return gsonBuilder.create();
    }

    /**
     * Mutable settings for one search. Callers set the public fields directly and then call one of
     * the three conversions below.
     */
    public static class Params {

        /**
         * SHOW_ALL is -1, which has every bit set, so it enables every SHOW_ flag; the others are
         * single bits combined with |.
         */
        public static final int SHOW_ALL = -1;
        public static final int SHOW_BUSINESSES = 1;
        public static final int SHOW_USERS = 1 << 1;
        public static final int SHOW_COLLECTIONS = 1 << 2;
        public static final int SHOW_ADDRESSES = 1 << 3;
        public static final int SHOW_LOCATIONS = 1 << 4;
        public static final int SHOW_CATEGORIES = 1 << 5;

        /**
         * Created once when the class loads and shared by every Params, so all searches in the
         * process send the same search_id.
         */
        private static String searchId = UUID.randomUUID().toString();

        public SearchResult.SearchType type = null;
        public String query = null;
        public LonLat center = null;
        public LonLatBounds boundingBox = null;
        public float radius = 15.f;
        public int types = 0; // Bitmask of which types to query for
        /**
         * -1 means unset: getParams leaves these counts out, while buildURL still sends "-1".
         */
        public int maxBusinesses = -1;
        public int maxUsers = -1;
        public int maxLocations = -1;
        public int maxAddresses = -1;
        public int limit = -1;
        public String userId = null;
        public SearchFilterOptions options = null;

        public Params() {
        }

        /**
         * Presets up to 10 businesses, 3 locations and every result kind, with a radius of 15
         * around the given location.
         */
        public Params(String query, SearchResult.SearchType type, LonLat location) {
            this.query = query;
            this.type = type;
            this.center = location;
            this.boundingBox = null;
            this.maxBusinesses = 10;
            this.maxLocations = 3;
            this.types = SHOW_ALL;
            this.radius = 15.f;
        }

        /**
         * Builds the map for Uri.Builder and leaves values unencoded. Either center or boundingBox
         * must be set, because the else branch reads boundingBox without a check.
         */
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            if (center != null) {
                // Locale.US keeps a dot as the decimal separator on any device. A NaN coordinate
                // is sent as 0.0, giving lon "0.000000".
                params.put("lon", String.format(Locale.US, "%f", Double.isNaN(center.longitude) ? 0.0 : center.longitude));
                params.put("lat", String.format(Locale.US, "%f", Double.isNaN(center.latitude) ? 0.0 : center.latitude));
                params.put("radius", String.format(Locale.US, "%f", radius));
            } else {
                // Each corner is sent as a "lon,lat" pair with the six decimals of %f.
                String southwest = String.format(Locale.US, "%f,%f", boundingBox.min.longitude, boundingBox.min.latitude);
                String northeast = String.format(Locale.US, "%f,%f", boundingBox.max.longitude, boundingBox.max.latitude);
                params.put("south_west", southwest);
                params.put("north_east", northeast);
            }
            if (!TextUtils.isEmpty(query)) {
                // The query is lowercased here and left unencoded; Uri.Builder encodes it.
                params.put("query", query.toLowerCase());
            }
            // For example, types = SHOW_USERS | SHOW_LOCATIONS = 2 | 16 = 18 gives users=1 and
            // locations=1 and 0 for the other four; the default types of 0 sends all six as 0.
            params.put("businesses", ((types & SHOW_BUSINESSES) != 0) ? "1" : "0");
            params.put("locations", ((types & SHOW_LOCATIONS) != 0) ? "1" : "0");
            params.put("categories", ((types & SHOW_CATEGORIES) != 0) ? "1" : "0");
            params.put("users", ((types & SHOW_USERS) != 0) ? "1" : "0");
            params.put("user_maps", ((types & SHOW_COLLECTIONS) != 0) ? "1" : "0");
            params.put("addresses", ((types & SHOW_ADDRESSES) != 0) ? "1" : "0");
            // limit must be positive to be sent, while the max_ counts are sent from 0 upward, so
            // a count of 0 is passed on as "0".
            if (limit > 0) {
                params.put("limit", String.valueOf(limit));
            }
            if (maxBusinesses >= 0) {
                params.put("max_businesses", String.valueOf(maxBusinesses));
            }
            if (maxLocations >= 0) {
                params.put("max_locations", String.valueOf(maxLocations));
            }
            if (maxUsers >= 0) {
                params.put("max_users", String.valueOf(maxUsers));
            }
            if (maxAddresses >= 0) {
                params.put("max_addresses", String.valueOf(maxAddresses));
            }
            if (!TextUtils.isEmpty(searchId)) {
                params.put("search_id", searchId);
            }
            if (!TextUtils.isEmpty(userId)) {
                params.put("user_id", userId);
            }
            // The search type adds its two activity values here; its endpoint value is used only
            // by buildURL.
            if (type != null) {
                params.put("self_activity", type.mSelfActivity);
                params.put("friend_activity", type.mFriendActivity);
            }
            // Creates and stores default options, so this call changes the Params and the filter
            // checks below never see null.
            if (options == null) {
                options = new SearchFilterOptions();
            }
            // Each flag maps to the same parameter in buildURL and toOfflineQuery.
            if (options.hasOption(SearchFilterOptions.FLAG_HAS_DEALS)) {
                params.put("has_deals", "1");
            }
            if (options.hasOption(SearchFilterOptions.FLAG_HAS_OPENTABLE)) {
                params.put("has_opentable", "1");
            }
            if (options.hasOption(SearchFilterOptions.FLAG_MY_PLACES)) {
                params.put("self", "1");
            }
            if (options.hasOption(SearchFilterOptions.FLAG_FRIENDS_PLACES)) {
                params.put("friends", "1");
            }
            // An empty prices string leaves the parameter out.
            String prices = options.getPricesString();
            if (!TextUtils.isEmpty(prices)) {
                params.put("prices", prices);
            }
            // Formatted with %d, so a rating of 4 gives "4"; a rating of 0 or less sends nothing.
            if (options.getRating() > 0) {
                params.put("min_rating", String.format(Locale.US, "%d", options.getRating()));
            }

            return params;
        }

        /**
         * Unlike getParams, fills every key, with "0", "" or "-1" for unset values, and hands the
         * map with baseUrl to StringUtils.replaceAllTokens to produce the URL.
         */
        public String buildURL(Context context, String baseUrl) {
            // The user id comes from the field, else from the signed-in user in SessionManager,
            // else it is an empty string.
            String id = userId;
            if (id == null) {
                User user = SessionManager.getInstance(context).getCurrentUser();
                if (user != null) {
                    id = user.getId();
                }
            }
            if (id == null) {
                id = "";
            }
            Map<String, String> params = new HashMap<String, String>();
            try {
                if (TextUtils.isEmpty(query)) {
                    params.put("query", "");
                } else {
                    // Lowercased as in getParams, but percent-encoded here as UTF-8, since no
                    // Uri.Builder is involved on this path.
                    params.put("query", ModifiedURLEncoder.utf8Encode(query.toLowerCase()));
                }
            } catch (UnsupportedEncodingException e) {
                // Should never happen
                e.printStackTrace();
            }
            // Same lazy default as in getParams, so the filter lookups below never see null.
            if (options == null) {
                options = new SearchFilterOptions();
            }
            if (type != null) {
                // The endpoint value is sent only on this path, taken from the search type.
                params.put("endpoint", type.mEndpoint);
                params.put("self_activity", type.mSelfActivity);
                params.put("friend_activity", type.mFriendActivity);
            }
            if (center != null) {
                params.put("lon", String.format(Locale.US, "%f", Double.isNaN(center.longitude) ? 0.0 : center.longitude));
                params.put("lat", String.format(Locale.US, "%f", Double.isNaN(center.latitude) ? 0.0 : center.latitude));
                params.put("radius", String.format(Locale.US, "%f", radius));
            } else {
                String southwest = String.format(Locale.US, "%f,%f", boundingBox.min.longitude, boundingBox.min.latitude);
                String northeast = String.format(Locale.US, "%f,%f", boundingBox.max.longitude, boundingBox.max.latitude);
                params.put("south_west", southwest);
                params.put("north_east", northeast);
            }
            params.put("businesses", ((types & SHOW_BUSINESSES) != 0) ? "1" : "0");
            params.put("locations", ((types & SHOW_LOCATIONS) != 0) ? "1" : "0");
            params.put("categories", ((types & SHOW_CATEGORIES) != 0) ? "1" : "0");
            params.put("users", ((types & SHOW_USERS) != 0) ? "1" : "0");
            params.put("user_maps", ((types & SHOW_COLLECTIONS) != 0) ? "1" : "0");
            params.put("addresses", ((types & SHOW_ADDRESSES) != 0) ? "1" : "0");
            // Sent even when unset, so the value is "-1".
            params.put("max_businesses", String.valueOf(maxBusinesses));
            params.put("max_locations", String.valueOf(maxLocations));
            params.put("max_users", String.valueOf(maxUsers));
            params.put("max_addresses", String.valueOf(maxAddresses));
            params.put("search_id", searchId);
            params.put("user_id", id);
            // Each filter is always present, as "0" or "1".
            params.put("has_deals", options.hasOption(SearchFilterOptions.FLAG_HAS_DEALS) ? "1" : "0");
            params.put("has_opentable", options.hasOption(SearchFilterOptions.FLAG_HAS_OPENTABLE) ? "1" : "0");
            params.put("self", options.hasOption(SearchFilterOptions.FLAG_MY_PLACES) ? "1" : "0");
            params.put("friends", options.hasOption(SearchFilterOptions.FLAG_FRIENDS_PLACES) ? "1" : "0");
            // Sent even when the prices string is empty.
            params.put("prices", options.getPricesString());
            if (options.getRating() > 0) {
                params.put("min_rating", String.format(Locale.US, "%d", options.getRating()));
            } else {
                params.put("min_rating", "0");
            }

            return StringUtils.replaceAllTokens(baseUrl, params);
        }

        /**
         * Copies the settings onto an OfflineSearchQuery. Options are not created here, so with
         * null options the price and place filters keep the query's own defaults.
         */
        public OfflineSearchQuery toOfflineQuery() {
            OfflineSearchQuery query = new OfflineSearchQuery();
            query.location = center;
            query.radius = radius;
            query.maxAddressResults = maxAddresses;
            query.maxRegionResults = maxLocations;
            query.maxVenueResults = maxBusinesses;
            // The taxonomy result cap is fixed at 3 and is not taken from any field.
            query.maxTaxonomyResults = 3;
            query.text = this.query;
            query.userId = userId;
            if (options != null) {
                query.pricesString = options.getPricesString();
                query.myPlaces = options.hasOption(SearchFilterOptions.FLAG_MY_PLACES);
                query.friendsPlaces = options.hasOption(SearchFilterOptions.FLAG_FRIENDS_PLACES);
            }
            // Only these five search types set queryType; any other type leaves the query's
            // default value.
            switch (type) {
            case AUTOCOMPLETE:
                query.queryType = OfflineSearchQuery.SEARCH_TYPE_AUTOCOMPLETE;
                break;
            case CHAIN:
                query.queryType = OfflineSearchQuery.SEARCH_TYPE_CHAIN;
                break;
            case TAG:
                query.queryType = OfflineSearchQuery.SEARCH_TYPE_TAG;
                break;
            case MY_PLACES:
                query.queryType = OfflineSearchQuery.SEARCH_TYPE_MY_PLACES;
                break;
            case FRIENDS_PLACES:
                query.queryType = OfflineSearchQuery.SEARCH_TYPE_FRIENDS_PLACES;
                break;
            default:
                break;
            }
            return query;
        }
    }
}
