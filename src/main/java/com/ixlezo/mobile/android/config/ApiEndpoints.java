/*
 * Builds the endpoint table. Each addEndpoint call pairs an Endpoint.Type with a request method, a
 * server type and a path template, grouped by backend into asset, API, search, web, Foursquare and
 * offline sets. ApiBase's constructor calls addEndpoints, which runs the six groups in a fixed
 * order, so the table is complete once an instance is returned. Entries are keyed by getType(), so
 * a later registration of the same type would replace an earlier one. Templates carry positional
 * %s, %d and %f placeholders, named {name} placeholders or both, and only the config path depends
 * on the environment.
 */
package com.ixlezo.mobile.android.config;

import com.android.volley.Request;

class ApiEndpoints extends ApiBase {
    /**
     * Begins with '&', so it can only follow a template that already has a query string, as each
     * template it is appended to here does.
     */
    private static final String SEARCH_VERSION = "&version=5.1.0&client=android";

    /**
     * Only DEVELOPMENT selects the _dev config file; every other environment type falls through to
     * android_config.json.
     */
    private static String getConfigEndpoint(final Environment environment) {
        final String path;
        switch (environment.getType()) {
            case DEVELOPMENT:
                path = "appconfig/android_config_dev.json";
                break;
            default:
                path = "appconfig/android_config.json";
                break;
        }
        return path;
    }

    private void addAssetEndpoints(final Environment environment) {
        // The ternary compares two fixed string literals, so it is false and the last argument
        // here is 0.
        addEndpoint(new Endpoint(Endpoint.Type.CONFIG, Request.Method.GET, Server.Type.ASSETS, getConfigEndpoint(environment), "release".equals("development") ? 1 : 0));

        // Each icon template takes a single %s after its directory.
        addEndpoint(new Endpoint(Endpoint.Type.CATEGORY_ICON, Request.Method.GET, Server.Type.ASSETS, "images/category_icons6_app/%s", 0));
        addEndpoint(new Endpoint(Endpoint.Type.PLACE_ICON, Request.Method.GET, Server.Type.ASSETS, "images/business_logos/%s", 0));

    }

    private void addApiEndpoints(final Environment environment) {
        addEndpoint(new Endpoint(Endpoint.Type.UPLOAD_IMAGES_ACTIVITY, Request.Method.POST, Server.Type.API, "v2/image/activity/upload", 36));
        addEndpoint(new Endpoint(Endpoint.Type.UPLOAD_IMAGES_USER, Request.Method.POST, Server.Type.API, "v2/image/user/upload", 36));

        addEndpoint(new Endpoint(Endpoint.Type.DEVICE_UPDATE, Request.Method.POST, Server.Type.API, "v2/device/update", 53));

        addEndpoint(new Endpoint(Endpoint.Type.DROP_PIN, Request.Method.PUT, Server.Type.API, "v2/business/add", 36));
        // This form passes only type, path and the final int, with no method or server argument.
        addEndpoint(new Endpoint(Endpoint.Type.CATEGORY, "v2/category/list/all", 0));
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTION, Request.Method.GET, Server.Type.API, "v2/map/%s", 36));
        // Placeholder order differs: COLLECTIONS_FOR_PLACE and COLLECTIONS_FOR_USER take id,
        // offset, limit, while COLLECTIONS_USER_FOLLOWS takes id, limit, offset, so callers must
        // follow each template's own order.
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTIONS_FOR_PLACE, Request.Method.GET, Server.Type.API, "v2/map/business/%s?offset=%d&limit=%d", 36));

        addEndpoint(new Endpoint(Endpoint.Type.COLLECTIONS_FOR_USER, Request.Method.GET, Server.Type.API, "v2/map/user/%s?offset=%d&limit=%d&user_limit=0", 36));
        // Same as COLLECTIONS_FOR_USER plus a fourth %s for flag_bids.
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTIONS_FOR_USER_EXCLUDE_BID, Request.Method.GET, Server.Type.API, "v2/map/user/%s?offset=%d&limit=%d&user_limit=0&flag_bids=%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTIONS_USER_FOLLOWS, Request.Method.GET, Server.Type.API, "v2/map/user/%s/saved?limit=%d&offset=%d&user_limit=0", 36));

        // Longitude comes before latitude, then radius, all as %f, followed by offset and limit as
        // %d; USER_SUGGEST_FRIENDS uses the same order.
        addEndpoint(new Endpoint(Endpoint.Type.EXPLORE_FEATURED_MAPPERS, "v2/user/suggest/explorer/friends?lon=%f&lat=%f&radius=%f&offset=%d&limit=%d", 36));
        // FILTERS_ALL has a fixed query and no placeholders; like USER_FAVORITES,
        // USER_LIKES_FOR_PLACE and the two photo-comment entries, it passes no final int.
        addEndpoint(new Endpoint(Endpoint.Type.FILTERS_ALL, "v2/filter/list/all?format=grouped"));
        // GEOLOCATE and REVERSE_GEOCODE share a path, but GEOLOCATE expects %f numbers while
        // REVERSE_GEOCODE expects %s strings for lon and lat.
        addEndpoint(new Endpoint(Endpoint.Type.GEOLOCATE, Server.Type.API, "v2/location/address?lon=%f&lat=%f", 0));

        addEndpoint(new Endpoint(Endpoint.Type.REVERSE_GEOCODE, "v2/location/address?lon=%s&lat=%s", 53));
        addEndpoint(new Endpoint(Endpoint.Type.PLACE, "v2/business/%s?external_meta=true&crosslinks=true", 36));

        addEndpoint(new Endpoint(Endpoint.Type.USER, Request.Method.GET, Server.Type.API, "v2/user/%s", 36));
        // USER_FAVORITES puts offset before limit, whereas USER_FOLLOWERS, USER_FOLLOWING and
        // USERS_FOLLOWING_COLLECTION put limit before offset.
        addEndpoint(new Endpoint(Endpoint.Type.USER_FAVORITES, "v2/business/user/%s/likes?offset=%d&limit=%d"));
        addEndpoint(new Endpoint(Endpoint.Type.USER_FOLLOWERS, "v2/user/%s/followers?limit=%d&offset=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USER_FOLLOWING, "v2/user/%s/following?limit=%d&offset=%d", 36));
        // Both the Foursquare id and token go into the query string as %s.
        addEndpoint(new Endpoint(Endpoint.Type.USER_FOURSQUARE_IMPORT, "v2/user/foursquare/import?foursquare_id=%s&foursquare_token=%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USERS_FOLLOWING_COLLECTION, "v2/user/saved/%s?limit=%d&offset=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USER_LIKES_FOR_PLACE, "v2/user/liked/%s?offset=%d&limit=%d"));
        addEndpoint(new Endpoint(Endpoint.Type.USER_SUGGEST_FRIENDS, "v2/user/suggest/friends?lon=%f&lat=%f&radius=%f&offset=%d&limit=%d", 36));

        addEndpoint(new Endpoint(Endpoint.Type.USER_LOGIN, Request.Method.POST, Server.Type.API, "v2/user/login", 36));
        // Same path as USER_LOGIN, with the token added as a query parameter.
        addEndpoint(new Endpoint(Endpoint.Type.USER_LOGIN_WITH_TOKEN, Request.Method.POST, Server.Type.API, "v2/user/login?ixlezo_token=%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USER_LOGOUT, Request.Method.POST, Server.Type.API, "v2/user/logout", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USER_REGISTER, Request.Method.POST, Server.Type.API, "v2/user/register?login=1", 36));

        addEndpoint(new Endpoint(Endpoint.Type.USER_CHANGE_PASSWORD, Request.Method.POST, Server.Type.API, "v2/user/changepassword", 36));
        addEndpoint(new Endpoint(Endpoint.Type.USER_RESET_PASSWORD, Request.Method.POST, Server.Type.API, "v2/user/resetpassword", 53));
        // USER_SETTINGS and UPDATE_USER_SETTINGS share a path and differ only in method, GET
        // versus POST.
        addEndpoint(new Endpoint(Endpoint.Type.USER_SETTINGS, Request.Method.GET, Server.Type.API, "v2/user/%s/setting", 36));
        addEndpoint(new Endpoint(Endpoint.Type.UPDATE_USER_SETTINGS, Request.Method.POST, Server.Type.API, "v2/user/%s/setting", 36));

        addEndpoint(new Endpoint(Endpoint.Type.USER_UPDATE, Request.Method.POST, Server.Type.API, "v2/user/update/%s", 36));

        // The v3 activity streams take the user id first; the _SET_DETAIL variants replace offset
        // and limit with a second %s path segment.
        addEndpoint(new Endpoint(Endpoint.Type.ACTIVITY_NETWORK, Request.Method.GET, Server.Type.API, "v3/activity/user/%s/stream/network?offset=%d&limit=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.ACTIVITY_NEWS, Request.Method.GET, Server.Type.API, "v3/activity/user/%s/stream/news?offset=%d&limit=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.ACTIVITY_NEWS_SET_DETAIL, Request.Method.GET, Server.Type.API, "v3/activity/user/%s/stream/news/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.ACTIVITY_NETWORK_SET_DETAIL, Request.Method.GET, Server.Type.API, "v3/activity/user/%s/stream/network/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.ACTIVITY_UNREAD, "v3/activity/user/%s/stream/unread/count", 36));

        // THIRD_PARTY_PHOTOS and PLACE_COVER_IMAGE go to Server.Type.CLOUDFRONT_API rather than
        // Server.Type.API.
        addEndpoint(new Endpoint(Endpoint.Type.THIRD_PARTY_PHOTOS, Server.Type.CLOUDFRONT_API, "v3/image/external/%s?offset=%d&limit=%d", 0));
        // limit is fixed at 200; the first %s fills the segment after map/ and the second the
        // enriched value.
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTION_PLACES, "v3/marker/map/%s?enriched=%s&limit=200", 36));

        addEndpoint(new Endpoint(Endpoint.Type.MARKER_BULK_ADD, Request.Method.PUT, Server.Type.API, "v3/marker/add", 36));
        addEndpoint(new Endpoint(Endpoint.Type.MARKER_EDIT_MARKER, Request.Method.POST, Server.Type.API, "v3/marker/%s", 36));
        // Same path as MARKER_DELETE: the map id, then the marker id.
        addEndpoint(new Endpoint(Endpoint.Type.MARKER_EDIT, Request.Method.POST, Server.Type.API, "v3/map/%s/marker/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENTS_MAP, "v3/comment/map/%s?offset=%d&limit=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENTS_BUSINESS, "v3/comment/business/%s?offset=%d&limit=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENTS_BUSINESS_PHOTOS, "v3/comment/business/%s/image?offset=%d&limit=%d"));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENTS_USER_PHOTOS, "v3/comment/user/%s/image?offset=%d&limit=%d"));
        // COMMENT_GET, COMMENT_DELETE and DELETE_COMMENT all use v3/comment/%s; COMMENT_DELETE and
        // DELETE_COMMENT register the same method and path under two types.
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_GET, "v3/comment/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_REPLIES, "v3/comment/%s/replies?offset=%d&limit=%d", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_DELETE, Request.Method.DELETE, Server.Type.API, "v3/comment/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.PLACE_COVER_IMAGE, Server.Type.CLOUDFRONT_API, "v3/business/%s/cover_image", 0));

        // No slash separates region from %s, so the argument must bring its own separator if one
        // is needed.
        addEndpoint(new Endpoint(Endpoint.Type.PLACE_REGION, "v3/business/region%s?cat_id=%s", 36));
        // After the category id, the box is given as left, top, right and bottom %f values.
        addEndpoint(new Endpoint(Endpoint.Type.PLACE_REGION_BOX, "v3/business/region/box?cat_id=%s&left=%f&top=%f&right=%f&bottom=%f", 36));
        // Every placeholder here is %d, version included.
        addEndpoint(new Endpoint(Endpoint.Type.REGION_TILE, "v3/region/tile?x=%d&y=%d&zoom=%d&limit=%d&format=simple&version=%d", 0));

        addEndpoint(new Endpoint(Endpoint.Type.PRIVATE_NOTE_PUT, Request.Method.PUT, Server.Type.API, "v3/note/private/add", 36));
        addEndpoint(new Endpoint(Endpoint.Type.PRIVATE_NOTE_GET, "v3/note/private/business/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.PRIVATE_NOTE_POST, Request.Method.POST, Server.Type.API, "v3/note/private/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.INVITE, Request.Method.PUT, Server.Type.API, "v3/map/%s/invite", 36));
        // The editors go in as a single %s, so the caller must join them into one string.
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_EDITORS, Request.Method.DELETE, Server.Type.API, "v2/map/%s/editors?editors=%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTION_INVITE_ACCEPT, Request.Method.POST, Server.Type.API, "v3/map/%s/invite/approve", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COLLECTION_INVITE_REJECT, Request.Method.POST, Server.Type.API, "v3/map/%s/invite/reject", 36));
        // The follow and like entries here are PUT; the block below registers DELETE on the same
        // paths.
        addEndpoint(new Endpoint(Endpoint.Type.FOLLOW_COLLECTION, Request.Method.PUT, Server.Type.API, "v3/follow/map/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.FOLLOW_USER, Request.Method.PUT, Server.Type.API, "v3/follow/user/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.LIKE_BUSINESS, Request.Method.PUT, Server.Type.API, "v3/like/business/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.LIKE_COMMENT, Request.Method.PUT, Server.Type.API, "v3/like/comment/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_BUSINESS_ADD, Request.Method.PUT, Server.Type.API, "v3/comment/business/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_MAP_ADD, Request.Method.PUT, Server.Type.API, "v3/comment/map/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.COMMENT_REPLY_ADD, Request.Method.PUT, Server.Type.API, "v3/comment/reply/%s", 36));

        // Each path matches its PUT counterpart above, and MARKER_DELETE matches MARKER_EDIT, so
        // only the method tells these requests apart.
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_FOLLOW_COLLECTION, Request.Method.DELETE, Server.Type.API, "v3/follow/map/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_FOLLOW_USER, Request.Method.DELETE, Server.Type.API, "v3/follow/user/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_LIKE_BUSINESS, Request.Method.DELETE, Server.Type.API, "v3/like/business/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_LIKE_COMMENT, Request.Method.DELETE, Server.Type.API, "v3/like/comment/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.DELETE_COMMENT, Request.Method.DELETE, Server.Type.API, "v3/comment/%s", 36));
        addEndpoint(new Endpoint(Endpoint.Type.MARKER_DELETE, Request.Method.DELETE, Server.Type.API, "v3/map/%s/marker/%s", 36));
    }

    private void addSearchEndpoints(final Environment environment) {

        // EXPLORE_PLACES has no placeholders; the featured-collections template takes lon, lat,
        // radius as %f, search_id as %s, then offset and limit.
        addEndpoint(new Endpoint(Endpoint.Type.EXPLORE_PLACES, Server.Type.SEARCH, "explore/businesses?get_activity=true" + SEARCH_VERSION, 38));
        addEndpoint(new Endpoint(Endpoint.Type.EXPLORE_FEATURED_COLLECTIONS, Server.Type.SEARCH, "explore/featured/maps?lon=%f&lat=%f&radius=%f&search_id=%s&offset=%d&limit=%d" + SEARCH_VERSION, 38));
        // LINK_USERS is the only search entry without SEARCH_VERSION appended.
        addEndpoint(new Endpoint(Endpoint.Type.LINK_USERS, Request.Method.POST, Server.Type.SEARCH, "link/user", 0));

        // Mixes a positional %s with named {zoom}, {x}, {y} and {activity_limit} placeholders, so
        // both kinds must be filled.
        addEndpoint(new Endpoint(Endpoint.Type.PERSONALIZATION_TILES, Server.Type.SEARCH, "personalization/venueGraph/%s?zoom={zoom}&x={x}&y={y}&activity_limit={activity_limit}&lzma=1" + SEARCH_VERSION, 0));
        // The cached variant targets CLOUDFRONT_SEARCH and hardcodes version=5.0.0 with no client
        // parameter instead of appending SEARCH_VERSION.
        addEndpoint(new Endpoint(Endpoint.Type.CACHED_PERSONALIZATION_TILES, Server.Type.CLOUDFRONT_SEARCH, "personalization/venueGraph/%s?zoom={zoom}&x={x}&y={y}&activity_limit={activity_limit}&lzma=1&version=5.0.0", 0));

        // Even the leading path segment is a named {endpoint} placeholder, followed by {query}.
        addEndpoint(new Endpoint(Endpoint.Type.SEARCH, Server.Type.SEARCH, "{endpoint}/{query}?lat={lat}&lon={lon}&radius={radius}&businesses={businesses}&locations={locations}&search_id={search_id}&max_businesses={max_businesses}&friend_activity={friend_activity}&self_activity={self_activity}&self={self}&friends={friends}&prices={prices}&min_rating={min_rating}&has_deals={has_deals}&has_opentable={has_opentable}" + SEARCH_VERSION, 38));
        addEndpoint(new Endpoint(Endpoint.Type.SEARCH_AUTOCOMPLETE, Server.Type.SEARCH, "search/autocomplete/{query}?lat={lat}&lon={lon}&radius={radius}&businesses={businesses}&users={users}&categories={categories}&locations={locations}&user_maps={user_maps}&addresses={addresses}&max_businesses={max_businesses}&max_locations={max_locations}&max_addresses={max_addresses}&max_users={max_users}&combine_regions_businesses=1" + SEARCH_VERSION, 38));

        // Unlike the other search entries, this one passes no final int.
        addEndpoint(new Endpoint(Endpoint.Type.SEARCH_TILE_FILTER, Server.Type.SEARCH, "tile/business?x={x}&y={y}&zoom={zoom}&type={type}&value={value}&user_id={user_id}&self={self}&friends={friends}&prices={prices}&min_rating={min_rating}&has_deals={has_deals}&has_opentable={has_opentable}" + SEARCH_VERSION));
    }

    private void addWebEndpoints(final Environment environment) {
        // Both web pages sit on Server.Type.IXLEZO with fixed paths and no placeholders.
        addEndpoint(new Endpoint(Endpoint.Type.TERMS_OF_SERVICE, Request.Method.GET, Server.Type.IXLEZO, "terms", 0));
        addEndpoint(new Endpoint(Endpoint.Type.PRIVACY_POLICY, Request.Method.GET, Server.Type.IXLEZO, "privacy", 0));
    }

    private void addFoursquareEndpoints(final Environment environment) {
        // Each Foursquare template takes the venue or user id first, then v, client_id and
        // client_secret, all as %s.
        addEndpoint(new Endpoint(Endpoint.Type.FOURSQUARE_GET_PHOTOS, Server.Type.FOURSQUARE, "v2/venues/%s/photos?v=%s&client_id=%s&client_secret=%s", 0));
        addEndpoint(new Endpoint(Endpoint.Type.FOURSQUARE_GET_TIPS, Server.Type.FOURSQUARE, "v2/venues/%s/tips?v=%s&client_id=%s&client_secret=%s", 0));
        addEndpoint(new Endpoint(Endpoint.Type.FOURSQUARE_GET_USER, Server.Type.FOURSQUARE, "v2/users/%s?v=%s&client_id=%s&client_secret=%s", 0));
        addEndpoint(new Endpoint(Endpoint.Type.FOURSQUARE_GET_USER_LISTS, Server.Type.FOURSQUARE, "v2/users/%s/lists?v=%s&client_id=%s&client_secret=%s", 0));
        addEndpoint(new Endpoint(Endpoint.Type.FOURSQUARE_GET_VENUE, Server.Type.FOURSQUARE, "v2/venues/%s?v=%s&client_id=%s&client_secret=%s", 0));
    }

    private void addOfflineEndpoints(final Environment environment) {
        // Same named placeholders as PERSONALIZATION_TILES, but on Server.Type.OFFLINE and without
        // lzma=1 or version parameters.
        addEndpoint(new Endpoint(Endpoint.Type.OFFLINE_PERSONALIZATION_TILES, Server.Type.OFFLINE, "personalization/venueGraph/%s?zoom={zoom}&x={x}&y={y}&activity_limit={activity_limit}", 0));
        // Same path as COMMENTS_BUSINESS, served by Server.Type.OFFLINE.
        addEndpoint(new Endpoint(Endpoint.Type.COMMENTS_BUSINESS_OFFLINE, Server.Type.OFFLINE, "v3/comment/business/%s?offset=%d&limit=%d", 4));
    }

    /**
     * super runs addEndpoints before this body; the class has no instance fields of its own, so
     * nothing is read before it is set.
     */
    ApiEndpoints(final Environment environment) {
        super(environment);
    }

    @Override
    void addEndpoints(final Environment environment) {
        // No type appears twice across these six groups, so their order does not change the
        // resulting map.
        addAssetEndpoints(environment);
        addApiEndpoints(environment);
        addSearchEndpoints(environment);
        addWebEndpoints(environment);
        addFoursquareEndpoints(environment);
        addOfflineEndpoints(environment);
    }
}
