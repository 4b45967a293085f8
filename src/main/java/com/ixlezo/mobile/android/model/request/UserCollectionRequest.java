/*
 * Builds Volley requests for one user collection, which the server wraps in a "map" field: fetch,
 * save, delete, invite, accept or reject an invite, and remove editors. Each factory resolves its
 * URL through the session's Environment and an Endpoint.Type and returns the request for the
 * caller to enqueue. Only the with-markers fetch enqueues a second request by itself. Collection
 * responses reach processParsedNetworkResponse as a parsed JsonObject and are unwrapped through
 * UserCollectionWrapper. Save and delete also change local state when the request is built: save
 * stores the edit time in default shared preferences, and delete removes the cached entry from Db.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.Db;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * User collection API request
 */
public class UserCollectionRequest extends IxlezoGsonRequest<UserCollection> {
    /**
     * Type token passed to the base class by every request that yields a UserCollection.
     */
    private static final Type TYPE = new TypeToken<UserCollection>() {
    }.getType();

    private static final Type VOID_TYPE = new TypeToken<Void>() {
    }.getType();

    /**
     * Form with no headers and no body, used by the plain GET and DELETE factories.
     */
    private UserCollectionRequest(final int method,
                                  final String url,
                                  final Type type,
                                  final Response.Listener<UserCollection> listener,
                                  final Response.ErrorListener errorListener) {
        super(method, url, type, null, null, listener, errorListener);
    }

    /**
     * Lets callers supply headers and a body, but unlike the eight-argument form it passes no
     * multipart flag to the base class.
     */
    public UserCollectionRequest(final int method,
                                 final String url,
                                 final Type type,
                                 final Map<String, String> headers,
                                 final Object body,
                                 final Response.Listener<UserCollection> listener,
                                 final Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, listener, errorListener);
    }

    /**
     * Multipart form used by newSaveRequest, whose params map may hold a Bitmap.
     */
    private UserCollectionRequest(final int method,
                                  final String url,
                                  final Type type,
                                  final Map<String, String> headers,
                                  final Object body,
                                  final boolean isMultipart,
                                  final Response.Listener<UserCollection> listener,
                                  final Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, isMultipart, listener, errorListener);
    }

    /**
     * Gets a CollectionRequest, optionally with all the markers included
     *
     * @param context      The application context
     * @param collectionId The collection id
     * @param withMarkers  Whether to request with markers
     * @param listener     The listener
     * @param errorListener The errorListener
     * @return A CollectionRequest
     */
    public static UserCollectionRequest newGetRequest(final Context context,
                                                      final String collectionId,
                                                      final boolean withMarkers,
                                                      final Response.Listener<UserCollection> listener,
                                                      final Response.ErrorListener errorListener) {
        // The collection id is filled into the COLLECTION endpoint, so the same URL shape serves
        // get, update and delete.
        final String url = SessionManager.getInstance(context)
                .getEnvironment()
                .buildUrlString(Endpoint.Type.COLLECTION,
                        collectionId);
        // With markers the result arrives in two steps: the collection GET gets a wrapping
        // listener, and the caller's listener fires only after a second markers request succeeds
        // and mMarkers is filled in. Errors from either request go to the same errorListener.
        if (withMarkers) {
            return new UserCollectionRequest(Method.GET, url, TYPE,
                    new Response.Listener<UserCollection>() {
                        @Override
                        public void onResponse(final UserCollection userCollection) {
                            // The parse yields null when the "map" field is absent, and there
                            // would then be no object to attach markers to.
                            if(userCollection != null) {
                                final UserCollectionMarkersRequest markerRequest = UserCollectionMarkersRequest.newCollectionMarkersRequest(context, collectionId, true,
                                        new Response.Listener<List<UserCollectionMarker>>() {
                                            @Override
                                            public void onResponse(final List<UserCollectionMarker> markers) {
                                                userCollection.mMarkers = markers;
                                                // Caches the complete collection, markers included,
                                                // under its id before notifying the caller.
                                                DbUtils.put(context, userCollection.getId(), userCollection);
                                                if (listener != null) {
                                                    listener.onResponse(userCollection);
                                                }
                                            }
                                        }, errorListener);
                                // Enqueued here because this request is created inside a callback
                                // the caller never sees.
                                VolleyManager.getInstance(context).getRequestQueue().add(markerRequest);
                            } else {
                                // Synthesizes a 404 with no data, empty headers and notModified
                                // false, so a null collection reaches the caller's error path as a
                                // not-found failure.
                                final NetworkResponse networkResponse = new NetworkResponse(404, null, new HashMap<String, String>(), false);
                                final VolleyError volleyError = new VolleyError(networkResponse);
                                if(errorListener != null) {
                                    errorListener.onErrorResponse(volleyError);
                                }
                            }
                        }
                    },
                    errorListener);
        } else {
            // Without markers the caller's listener is attached directly, and nothing is cached.
            return new UserCollectionRequest(Method.GET, url, TYPE, listener, errorListener);
        }
    }

    /**
     * Creates a request for saving a new or an existing user collection
     *
     * @param context       The application context
     * @param collectionId  The collection id, empty for a new collection
     * @param collectionName The name of the collection
     * @param description   The description of the collection
     * @param privacyLevel  The privacy level of the collection
     * @param coverImage    A cover image for the collection
     * @param clearCover    Whether to clear the current cover photo
     * @param listener      The volley callback
     * @param errorListener The error callback
     * @return A UserCollectionRequest
     */
    public static UserCollectionRequest newSaveRequest(final Context context,
                                                       final String collectionId,
                                                       final String collectionName,
                                                       final String description,
                                                       final int privacyLevel,
                                                       final Bitmap coverImage,
                                                       final boolean clearCover,
                                                       final Response.Listener<UserCollection> listener,
                                                       final Response.ErrorListener errorListener) {
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        final int method;
        // A null or empty id means creation: PUT to the "add" path. Otherwise it is an update:
        // POST to the collection's own id. For example, "" builds the URL from "add", while "42"
        // builds it from "42" and uses POST.
        final boolean isNewCollection = TextUtils.isEmpty(collectionId);
        final String id;
        if (isNewCollection) {
            method = Method.PUT;
            id = "add";

            //airship tracking
            final com.urbanairship.analytics.CustomEvent.Builder airMapEvent = new com.urbanairship.analytics.CustomEvent.Builder("make_map");
            // The event is recorded when the request is built, not when the server confirms, so a
            // save that fails or is never enqueued is still counted.
            UAirship.shared().getAnalytics().addEvent(airMapEvent.create());
        } else {
            method = Method.POST;
            id = collectionId;
        }

        // getCurrentUser() must return a user here; its id is sent as the user_id field.
        final String userId = SessionManager.getInstance(context).getCurrentUser().getId();

        final String url = environment.buildUrlString(Endpoint.Type.COLLECTION, id);
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", collectionName);
        params.put("description", description);
        // Every value is a string except the optional Bitmap, which is why the request is sent as
        // multipart.
        params.put("privacy_level", String.valueOf(privacyLevel));
        params.put("user_id", userId);

        // A new cover image takes precedence over clearCover. Clearing sends an empty
        // cover_image_url, and with neither set, both cover fields are left out.
        if (coverImage != null) {
            params.put("coverImage", coverImage);
        }else if(clearCover){
            params.put("cover_image_url", "");
        }

        // Stores the current time, in Date.toString() form, when the request is built, whatever
        // the outcome; apply() writes asynchronously.
        SharedPrefUtils.putString(PreferenceManager.getDefaultSharedPreferences(context).edit(), Pref.LAST_USERMAP_EDIT_DATE, Calendar.getInstance().getTime().toString()).apply();

        // Null headers, the params map as the body, and multipart true.
        return new UserCollectionRequest(method, url, TYPE, null, params, true, listener, errorListener);
    }

    /**
     * Creates a request for deleting an existing user collection
     *
     * @param context       The application context
     * @param collectionId  The collection ID
     * @param listener      The volley callback
     * @param errorListener The error callback
     * @return A UserCollectionRequest
     */
    public static UserCollectionRequest newDeleteRequest(final Context context,
                                                         final String collectionId,
                                                         final Response.Listener<UserCollection> listener,
                                                         final Response.ErrorListener errorListener) {
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        // The local entry is removed at build time, before the server answers, so it stays gone
        // even if the delete fails or is never enqueued.
        Db.getInstance(context).removePair(collectionId);
        final String url = environment.buildUrlString(Endpoint.Type.COLLECTION, collectionId);
        return new UserCollectionRequest(Method.DELETE, url, TYPE, listener, errorListener);
    }

    /**
     * POST with no body; the raw JSONObject goes to the listener and bypasses the wrapper parsing
     * used for collections.
     */
    public static JsonObjectRequest newAcceptInviteRequest(final Context context,
                                           final String inviteId,
                                           final Response.Listener<JSONObject> listener,
                                           final Response.ErrorListener errorListener){
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        final String url = environment.buildUrlString(Endpoint.Type.COLLECTION_INVITE_ACCEPT, inviteId);
        return new JsonObjectRequest(Method.POST,
                url,
                listener,
                errorListener);
    }
    /**
     * Mirrors newAcceptInviteRequest, with the COLLECTION_INVITE_REJECT endpoint.
     */
    public static JsonObjectRequest newRejectInviteRequest(final Context context,
                                           final String inviteId,
                                           final Response.Listener<JSONObject> listener,
                                           final Response.ErrorListener errorListener){
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        final String url = environment.buildUrlString(Endpoint.Type.COLLECTION_INVITE_REJECT, inviteId);
        return new JsonObjectRequest(Method.POST,
                url,
                listener, errorListener);
    }

    /**
     * The user ids are joined into the URL path, so ["a", "b"] becomes "a,b". userIds must not be
     * null. The StatusRequest never reads the response body.
     */
    public static StatusRequest newRemoveEditorRequest(final Context context,
                                                                   final String collectionId,
                                                                   final List<String> userIds,
                                                                   final Response.Listener<Integer> listener,
                                                                   final Response.ErrorListener errorListener){
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        final String commaDelimitedUserIds = TextUtils.join(",", userIds);
        final String url = environment.buildUrlString(Endpoint.Type.DELETE_EDITORS, collectionId, commaDelimitedUserIds);
        return new StatusRequest(Method.DELETE, url, null, listener, errorListener);
    }

    public static JsonObjectRequest newInviteRequest(final Context context,
                                                 final String collectionId,
                                                 final List<String> userEmails,
                                                 final List<String> userIds,
                                                 final Response.Listener<JSONObject> listener,
                                                 final Response.ErrorListener errorListener){
        final Environment environment = SessionManager.getInstance(context).getEnvironment();
        final String url = environment.buildUrlString(Endpoint.Type.INVITE, collectionId);

        // Stays null when both lists are null or empty, so callers must check the result before
        // adding it to a queue.
        JsonObjectRequest stringJsonRequest = null;
        if((userEmails != null && userEmails.size() > 0) || (userIds != null && userIds.size() > 0)) {
            final JsonObject rootObject = new JsonObject();
            final com.google.gson.JsonArray userIdArray = new com.google.gson.JsonArray();
            final com.google.gson.JsonArray userEmailArray = new com.google.gson.JsonArray();
            if (userIds != null && userIds.size() > 0) {
                for (final String userId : userIds) {
                    userIdArray.add(userId);
                }
            }
            if(userEmails != null && userEmails.size() > 0) {
                for (final String email : userEmails) {
                    userEmailArray.add(email);
                }
            }
            // Both arrays are always sent, even when empty; emails alone give "user_ids": []
            // beside the addresses.
            rootObject.add("user_ids", userIdArray);
            rootObject.add("email_addresses", userEmailArray);
            // PUT with the JSON tree serialized as a string body.
            stringJsonRequest = new JsonObjectRequest(Method.PUT, url, rootObject.toString(),listener, errorListener);
        }


        return stringJsonRequest;
    }

    @Override
    protected Response<UserCollection> processParsedNetworkResponse(final NetworkResponse response, final JsonObject parsed) {
        // Unwraps the "map" field; when it is missing getData returns null, which newGetRequest
        // turns into a 404 error.
        return Response.success(getGson().fromJson(parsed, UserCollectionWrapper.class).getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Gson target for the collection envelope; only the "map" field is mapped.
     */
    public static class UserCollectionWrapper extends IxlezoGsonRequest.ResultSuccess<UserCollection> {
        @SerializedName("map")
        private UserCollection mMap;

        @Override
        public UserCollection getData() {
            return mMap;
        }
    }

    /**
     * Request whose only result is a success marker, used for editor removal.
     */
    public static final class StatusRequest extends IxlezoGsonRequest<Integer>{
        StatusRequest(final int method, final String url, final Object body, final Response.Listener<Integer> listener, final Response.ErrorListener errorListener) {
            super(method, url, Integer.class, null, body, listener, errorListener);
        }

        @Override
        protected Response<Integer> parseNetworkResponse(final NetworkResponse response) {
            // Overrides the whole parsing step, so the body is never read, and any response that
            // reaches parsing yields 1.
            return Response.success(1, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
