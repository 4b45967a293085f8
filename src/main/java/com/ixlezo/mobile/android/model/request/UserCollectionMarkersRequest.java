/*
 * Fetches, bulk-adds and creates markers in a user's collection. Fetching is a GET to the
 * collection's places URL, and the reply is read from its "markers" member. Both add paths send a
 * PUT to the same bulk-add endpoint with a JSON array of objects carrying map_id, business_id and
 * owner_id. They record an "add_to_map" analytics event when the request is built and return null
 * when nobody is signed in. Creating with a bitmap first queues an image upload and builds and
 * queues the marker request from the upload's success callback.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.ActivityItemUtils.StringArrayTypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCollectionMarkersRequest extends IxlezoGsonRequest<List<UserCollectionMarker>> {

    private static final Type TYPE =
            new TypeToken<List<UserCollectionMarker>>() {}.getType();

	UserCollectionMarkersRequest(int method, String url, Type type, Response.Listener<List<UserCollectionMarker>> listener, Response.ErrorListener errorListener) {
		super(method, url, type, listener, errorListener);
	}

	public UserCollectionMarkersRequest(int method, String url, Type type, Map<String, String> headers, Object body, Response.Listener<List<UserCollectionMarker>> listener, Response.ErrorListener errorListener) {
		super(method, url, type, headers, body, listener, errorListener);
	}

    /**
     * Retrieve a list of collection markers for the given collection id.
     *
     * @param   context
     *          Must be a non-null context object.
     * @param   collectionId
     *          Must be a non-null collection id.
     * @param   listener
     *          Result callback.
     * @param   errorListener
     *          Error callback.
     * @return	UserCollectionMarkersRequest
     */
    public static UserCollectionMarkersRequest newCollectionMarkersRequest(Context context, String collectionId, boolean includeBusiness ,Response.Listener<List<UserCollectionMarker>> listener, Response.ErrorListener errorListener) {
        SessionManager sm = SessionManager.getInstance(context);
        // includeBusiness is sent to the URL builder as the literal strings "true" or "false".
        String url = sm.getEnvironment().buildUrlString(Endpoint.Type.COLLECTION_PLACES, collectionId, includeBusiness ? "true" : "false");
        // Unlike the add paths, this GET has no signed-in check and records no event.
        return new UserCollectionMarkersRequest(Method.GET, url, TYPE, listener, errorListener);
    }


    /**
     * Bulk create marker request.  Adds new markers to the user's collection.
     *
     * @param   context
     *          Must be a non-null context object.
     * @param   collectionId
     *          Must be a non-null collection id.
     * @param   businessIds
     *          Must be a non-null collection of business IDs to add.
     * @param   listener
     *          Result callback.
     * @param   errorListener
     *          Error callback.
     * @return	UserCollectionMarkersRequest
     */
    public static UserCollectionMarkersRequest bulkAddMarkerRequest(Context context, final String collectionId, final ArrayList<String> businessIds ,Response.Listener<List<UserCollectionMarker>> listener, Response.ErrorListener errorListener) {
        SessionManager sm = SessionManager.getInstance(context);
        final User user = sm.getCurrentUser();
        UserCollectionMarkersRequest retval = null;
        // With no signed-in user nothing is built or recorded and null is returned, so callers
        // must check before queueing.
        if (user != null) {
            String url = sm.getEnvironment().buildUrlString(Endpoint.Type.MARKER_BULK_ADD);
            com.urbanairship.analytics.CustomEvent.Builder event = new com.urbanairship.analytics.CustomEvent.Builder("add_to_map");

            // record the add-to-map event with Urban Airship
            UAirship.shared().getAnalytics().addEvent(event.create());

            retval = new UserCollectionMarkersRequest(Method.PUT, url, TYPE, listener, errorListener) {

                @Override
                public byte[] getBody() {
                    com.google.gson.JsonArray array = new com.google.gson.JsonArray();
                    // Each id becomes one object sharing the same map and owner: ids ["a","b"]
                    // give
                    // [{"map_id":c,"business_id":"a","owner_id":u},{"map_id":c,"business_id":"b","owner_id":u}],
                    // and an empty list gives "[]".
                    for(int i = 0; i < businessIds.size(); i++) {
                        JsonObject object = new JsonObject();
                        object.addProperty(PROPERTY_COLLECTION_ID, collectionId);
                        object.addProperty(PROPERTY_BUSINESS_ID, businessIds.get(i));
                        // The user was captured when the request was built, so the owner is
                        // whoever was signed in at that moment, not when the body is sent.
                        object.addProperty(PROPERTY_OWNER_ID, user.getId());
                        array.add(object);
                    }

                    String postBodyString = array.toString();
                    try {
                        // Encodes with Volley's params encoding, UTF-8 by default.
                        return postBodyString.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        // Rethrown unchecked because getBody cannot declare the checked exception.
                        throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };
        }

        return retval;
    }


    /**
     * Create a new collection marker and set the note of that marker. You may also attach an image to that note.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    public static void newCreateCollectionMarkerRequest(final Context context, final String businessId, final String collectionId, final String description, Bitmap bitmap, final String imageId, final Response.Listener<List<UserCollectionMarker>> listener, final Response.ErrorListener errorListener) {
        // With a bitmap, marker creation waits on the upload. If the upload fails, errorListener
        // hears it; if it returns no entries, no marker is created and neither listener is called.
        if (bitmap == null) {
            // A null request means no signed-in user; then nothing is queued and neither listener
            // is called.
            UserCollectionMarkersRequest request = newCreateCollectionMarkerRequest(context, businessId, collectionId, description, imageId, listener, errorListener);
            if (request != null) {
                VolleyManager.getInstance(context).getRequestQueue().add(request);
            }
        } else {
            HashMap<String, Bitmap> map = new HashMap<>();
            // Unlike the edit path, the upload map key here is the fixed string "file".
            map.put("file", bitmap);
            ImageUploadRequest uploadRequest = ImageUploadRequest.newUploadRequestActivity(
                    context,
                    map,
                    new Response.Listener<ImageUpload[]>() {
                        @Override
                        public void onResponse(ImageUpload[] imageUploads) {
                            if(imageUploads != null && imageUploads.length > 0) {
                                // Only the first uploaded image id is passed on; any further
                                // entries are ignored.
                                final UserCollectionMarkersRequest request = newCreateCollectionMarkerRequest(context, businessId, collectionId, description, imageUploads[0].mImageId/*we only attach one image*/, listener, errorListener);
                                if (request != null) {
                                    VolleyManager.getInstance(context).getRequestQueue().add(request);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(volleyError);
                            }
                        }
                    }
            );
            // Only the upload is queued now; the marker request waits for its success.
            VolleyManager.getInstance(context).getRequestQueue().add(uploadRequest);
        }
    }

    /**
     * Create a new collection marker and set the note of that marker. You may also attach an image to that note.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    static UserCollectionMarkersRequest newCreateCollectionMarkerRequest(final Context context, final String businessId, final String collectionId, final String description, final String imageId, final Response.Listener<List<UserCollectionMarker>> listener, final Response.ErrorListener errorListener) {
        // Builds the single-marker request but does not queue it; the caller decides whether to
        // add it.
        SessionManager sm = SessionManager.getInstance(context);
        final User currentUser = sm.getCurrentUser();
        UserCollectionMarkersRequest retVal = null;

        if (currentUser != null) {
            String url = sm.getEnvironment().buildUrlString(Endpoint.Type.MARKER_BULK_ADD);
            com.urbanairship.analytics.CustomEvent.Builder event = new com.urbanairship.analytics.CustomEvent.Builder("add_to_map");

            // record the add-to-map event with Urban Airship
            UAirship.shared().getAnalytics().addEvent(event.create());

            retVal = new UserCollectionMarkersRequest(Method.PUT, url, TYPE, listener, errorListener) {

                @Override
                public byte[] getBody() {
                    com.google.gson.JsonArray array = new com.google.gson.JsonArray();
                    JsonObject object = new JsonObject();
                    object.addProperty(PROPERTY_COLLECTION_ID, collectionId);
                    object.addProperty(PROPERTY_BUSINESS_ID, businessId);
                    object.addProperty(PROPERTY_OWNER_ID, currentUser.getId());

                    // "image_id" is added only when StringUtils.isEmpty reports false, so an empty
                    // id leaves the key out instead of sending null as the edit path does.
                    if (!StringUtils.isEmpty(imageId)) {
                        object.addProperty(PROPERTY_IMAGE_ID, imageId);
                    }

                    JsonObject noteObject = new JsonObject();
                    // The note is always sent; a null description is written as "description":
                    // null, so {"note":{"description":null}} reaches the server.
                    noteObject.addProperty(PROPERTY_NOTE_DESCRIPTION, description);
                    object.add(PROPERTY_NOTE, noteObject);

                    // A single-element array keeps the same shape the bulk-add endpoint takes from
                    // bulkAddMarkerRequest.
                    array.add(object);

                    String postBodyString = array.toString();
                    try {
                        return postBodyString.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };
        }

        return retVal;
    }

    @Override
    protected Gson createGson() {
        // Same Gson setup as the single-marker request: nulls written, Date via
        // DateTimeTypeAdapter, plus StringArrayTypeAdapterFactory.
        return new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())
                .create();
    }

	@Override
	protected Response<List<UserCollectionMarker>> processParsedNetworkResponse(NetworkResponse response, JsonObject element) {
        // Only "markers" is kept from the reply, so a reply lacking it gives the listener a null
        // list.
        UserCollectionMarkersWrapper wrapper = getGson().fromJson(element, UserCollectionMarkersWrapper.class);
        return Response.success(wrapper.getData(), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

    /**
     * The collection id goes out under the key "map_id"; the keys below are shared by both add
     * paths.
     */
    private static final String PROPERTY_COLLECTION_ID = "map_id";
    private static final String PROPERTY_BUSINESS_ID = "business_id";
    private static final String PROPERTY_OWNER_ID = "owner_id";
    private static final String PROPERTY_NOTE = "note";
    private static final String PROPERTY_NOTE_DESCRIPTION = "description";
    private static final String PROPERTY_IMAGE_ID = "image_id";

	/**
	 * Maps a reply holding a "markers" array onto the list that getData hands back to
	 * processParsedNetworkResponse.
	 */
	public static class UserCollectionMarkersWrapper extends IxlezoGsonRequest.ResultSuccess<List<UserCollectionMarker>> {

		@SerializedName("markers")
		private List<UserCollectionMarker> mMarkers;

        @Override
		public List<UserCollectionMarker> getData() {
			return mMarkers;
		}

	}

}
