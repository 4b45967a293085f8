package com.ixlezo.mobile.android.config;

import com.android.volley.Request;

/**
 * One endpoint of the backend: the server type it lives on and its path template, relative to
 * that server. The template is filled by {@link Environment#buildUrlString}.
 */
public class Endpoint {
    /**
     * Every endpoint the app can build a URL for. ApiEndpoints registers each one it knows.
     */
    public enum Type {
        ACTIVITY_NETWORK,
        ACTIVITY_NETWORK_SET_DETAIL,
        ACTIVITY_NEWS,
        ACTIVITY_NEWS_SET_DETAIL,
        ACTIVITY_UNREAD,
        CACHED_PERSONALIZATION_TILES,
        CATEGORY,
        CATEGORY_ICON,
        COLLECTION,
        COLLECTIONS_FOR_PLACE,
        COLLECTIONS_FOR_USER,
        COLLECTIONS_FOR_USER_EXCLUDE_BID,
        COLLECTIONS_USER_FOLLOWS,
        COLLECTION_INVITE_ACCEPT,
        COLLECTION_INVITE_REJECT,
        COLLECTION_PLACES,
        COMMENTS_BUSINESS,
        COMMENTS_BUSINESS_OFFLINE,
        COMMENTS_BUSINESS_PHOTOS,
        COMMENTS_MAP,
        COMMENTS_USER_PHOTOS,
        COMMENT_BUSINESS_ADD,
        COMMENT_DELETE,
        COMMENT_GET,
        COMMENT_MAP_ADD,
        COMMENT_REPLIES,
        COMMENT_REPLY_ADD,
        CONFIG,
        DELETE_COMMENT,
        DELETE_EDITORS,
        DELETE_FOLLOW_COLLECTION,
        DELETE_FOLLOW_USER,
        DELETE_LIKE_BUSINESS,
        DELETE_LIKE_COMMENT,
        DEVICE_UPDATE,
        DROP_PIN,
        EXPLORE_FEATURED_COLLECTIONS,
        EXPLORE_FEATURED_MAPPERS,
        EXPLORE_PLACES,
        FILTERS_ALL,
        FOLLOW_COLLECTION,
        FOLLOW_USER,
        FOURSQUARE_GET_PHOTOS,
        FOURSQUARE_GET_TIPS,
        FOURSQUARE_GET_USER,
        FOURSQUARE_GET_USER_LISTS,
        FOURSQUARE_GET_VENUE,
        GEOLOCATE,
        INVITE,
        LIKE_BUSINESS,
        LIKE_COMMENT,
        LINK_USERS,
        MARKER_BULK_ADD,
        MARKER_DELETE,
        MARKER_EDIT,
        MARKER_EDIT_MARKER,
        OFFLINE_PERSONALIZATION_TILES,
        PERSONALIZATION_TILES,
        PLACE,
        PLACE_COVER_IMAGE,
        PLACE_ICON,
        PLACE_REGION,
        PLACE_REGION_BOX,
        PRIVACY_POLICY,
        PRIVATE_NOTE_GET,
        PRIVATE_NOTE_POST,
        PRIVATE_NOTE_PUT,
        REGION_TILE,
        REVERSE_GEOCODE,
        SEARCH,
        SEARCH_AUTOCOMPLETE,
        SEARCH_TILE_FILTER,
        TERMS_OF_SERVICE,
        THIRD_PARTY_PHOTOS,
        UPDATE_USER_SETTINGS,
        UPLOAD_IMAGES_ACTIVITY,
        UPLOAD_IMAGES_USER,
        USER,
        USERS_FOLLOWING_COLLECTION,
        USER_CHANGE_PASSWORD,
        USER_FAVORITES,
        USER_FOLLOWERS,
        USER_FOLLOWING,
        USER_FOURSQUARE_IMPORT,
        USER_LIKES_FOR_PLACE,
        USER_LOGIN,
        USER_LOGIN_WITH_TOKEN,
        USER_LOGOUT,
        USER_REGISTER,
        USER_RESET_PASSWORD,
        USER_SETTINGS,
        USER_SUGGEST_FRIENDS,
        USER_UPDATE
    }

    private final Type mType;
    /**
     * Volley method code the endpoint is declared with. The request that calls the endpoint
     * chooses the method it sends.
     */
    private final int mMethod;
    private final Server.Type mServerType;
    private final String mFile;
    private final int mFlags;

    /**
     * @param type       endpoint type, the key it is registered under
     * @param method     declared Volley method code
     * @param serverType server the path is relative to
     * @param file       path template, without a leading slash
     * @param flags      bit flags the endpoint is registered with
     */
    Endpoint(final Type type, final int method, final Server.Type serverType, final String file, final int flags) {
        mType = type;
        mMethod = method;
        mServerType = serverType;
        mFile = file;
        mFlags = flags;
    }

    /**
     * A GET endpoint on the given server.
     */
    Endpoint(final Type type, final Server.Type serverType, final String file, final int flags) {
        this(type, Request.Method.GET, serverType, file, flags);
    }

    Endpoint(final Type type, final Server.Type serverType, final String file) {
        this(type, Request.Method.GET, serverType, file, 0);
    }

    /**
     * A GET endpoint on the API server.
     */
    Endpoint(final Type type, final String file, final int flags) {
        this(type, Request.Method.GET, Server.Type.API, file, flags);
    }

    Endpoint(final Type type, final String file) {
        this(type, Request.Method.GET, Server.Type.API, file, 0);
    }

    public Type getType() {
        return mType;
    }

    Server.Type getServerType() {
        return mServerType;
    }

    /**
     * The path template, with its positional and {token} placeholders still in place.
     */
    public String getFile() {
        return mFile;
    }
}
