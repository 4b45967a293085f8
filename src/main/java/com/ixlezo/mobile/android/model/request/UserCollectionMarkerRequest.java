/*
 * Edits and deletes one marker in a user's collection. An edit sends a POST whose JSON body holds
 * only the fields the caller passed as non-null, with empty strings sent as JSON null. Given a
 * bitmap, the edit first uploads the image and sends the edit only from the upload's success
 * callback, using the returned image id. A reply to an edit is read from its "marker" member. A
 * delete is a plain Volley request that yields the server's "update_count" and is returned
 * unqueued, or null when nobody is signed in.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.util.ActivityItemUtils.StringArrayTypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserCollectionMarkerRequest extends IxlezoGsonRequest<UserCollectionMarker> {

    private static final Type TYPE =
            new TypeToken<UserCollectionMarker>() {}.getType();

    public UserCollectionMarkerRequest(int method, String url, Type type, Response.Listener<UserCollectionMarker> listener, Response.ErrorListener errorListener) {
        super(method, url, type, listener, errorListener);
    }

    UserCollectionMarkerRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean multipart, Response.Listener<UserCollectionMarker> listener, Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, multipart, listener, errorListener);
    }

    /**
     * Edit the collection marker.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    public static void newEditCollectionMarkerRequest(final Context context, final String collectionMarkerId, final String description, Bitmap bitmap, final String imageId, final Response.Listener<UserCollectionMarker> listener, final Response.ErrorListener errorListener) {
        // Without a bitmap the edit goes straight out with the caller's imageId.
        if (bitmap == null) {
            UserCollectionMarkerRequest.newEditCollectionMarkerRequest(context, collectionMarkerId, description, imageId, listener, errorListener);
        } else {
            HashMap<String, Bitmap> map = new HashMap<>();
            // The upload map holds a single entry keyed by the marker id.
            map.put(collectionMarkerId, bitmap);
            ImageUploadRequest uploadRequest = ImageUploadRequest.newUploadRequestActivity(
                    context,
                    map,
                    new Response.Listener<ImageUpload[]>() {
                        @Override
                        public void onResponse(ImageUpload[] imageUploads) {
                            // This local imageId shadows the parameter, so in the bitmap path the
                            // caller's imageId is ignored. A null or empty upload array, or a null
                            // first entry, gives "", which getBody sends as "image_id": null, and
                            // the edit still goes out.
                            String imageId = imageUploads == null || imageUploads.length <= 0 || imageUploads[0] == null ? "" : imageUploads[0].mImageId;
                            UserCollectionMarkerRequest.newEditCollectionMarkerRequest(context, collectionMarkerId, description, imageId, listener, errorListener);
                        }
                    },
                    errorListener
            );
            // Only the upload is queued here; an upload error goes straight to errorListener and
            // no edit is sent.
            VolleyManager.getInstance(context).getRequestQueue().add(uploadRequest);
        }
    }

    /**
     * Edit the collection marker.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    static void newEditCollectionMarkerRequest(Context context, String collectionMarkerId, final String description, final String imageId, final Response.Listener<UserCollectionMarker> listener, final Response.ErrorListener errorListener) {
        SessionManager sm = SessionManager.getInstance(context);

        String url = sm.getEnvironment().buildUrlString(Endpoint.Type.MARKER_EDIT_MARKER, collectionMarkerId);

        // Headers and body are null and multipart is off, so the JSON payload comes from the
        // getBody override below.
        UserCollectionMarkerRequest request = new UserCollectionMarkerRequest(Method.POST, url, TYPE, null, null, false, listener, errorListener) {

            @Override
            public byte[] getBody() {
                JsonObject jsonObject = new JsonObject();
                // A null description leaves "note" out of the body entirely; an empty one sends
                // {"note":{"description":null}}, and "hi" sends {"note":{"description":"hi"}}.
                if (description != null) {
                    JsonObject noteObject = new JsonObject();
                    noteObject.addProperty(PROPERTY_NOTE_DESCRIPTION, description.isEmpty() ? null : description);
                    jsonObject.add(PROPERTY_NOTE, noteObject);
                }
                // imageId follows the same rule: null omits "image_id", "" sends it as null.
                if (imageId != null) {
                    jsonObject.addProperty(PROPERTY_IMAGE_ID, imageId.isEmpty() ? null : imageId);
                }
                // The body is built with JsonObject.toString, which writes the null members, and
                // then encoded as UTF-8 to match the JSON content type.
                return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Returns null when no user is signed in, so callers must check before queueing. Only the
     * presence of a session is checked; the collectionId in the URL comes from the argument.
     */
    public static Request<Integer> deleteMarkerRequest(final Context context, final String collectionId, final String markerId, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        User user = SessionManager.getInstance(context).getCurrentUser();
        Request<Integer> retval = null;
        if (user != null) {
            String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.MARKER_DELETE, collectionId, markerId);
            // A bare Volley Request is used here because the reply is a count rather than a
            // marker; deliverResponse has to be overridden to reach the listener.
            retval = new Request<Integer>(Method.DELETE, url, errorListener) {

                @Override
                protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                    // The reply bytes are decoded with the platform default charset.
                    JsonObject jsonObjectResponse = (JsonObject) new JsonParser().parse(new String(response.data));
                    Response<Integer> retval = null;
                    // A missing or non-numeric "update_count" lands in the catch and yields a
                    // ParseError carrying the cause.
                    try {
                        retval = Response.success(Integer.valueOf(jsonObjectResponse.get("update_count").getAsInt()), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                    } catch (Exception e) {
                        // an unreadable response yields a ParseError
                        retval = Response.error(new ParseError(e));
                    }

                    return retval;
                }

                @Override
                protected void deliverResponse(Integer response) {
                    // With a null listener the parsed count is silently dropped.
                    if(null != listener) {
                        listener.onResponse(response);
                    }
                }
            };
        }

        return retval;
    }

    /**
     * JSON keys for the edit body; "note" wraps "description", and "image_id" sits at the top
     * level.
     */
    private static final String PROPERTY_NOTE_DESCRIPTION = "description";
    private static final String PROPERTY_NOTE = "note";
    private static final String PROPERTY_IMAGE_ID = "image_id";

    @Override
    protected Gson createGson() {
        // Supplies this request type's Gson setup: nulls are written, Date fields use
        // DateTimeTypeAdapter, and StringArrayTypeAdapterFactory is added for string-array fields.
        return new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())
                .create();
    }

    @Override
    protected Response<UserCollectionMarker> processParsedNetworkResponse(NetworkResponse response, JsonObject element) {
        // Only the "marker" member of the reply is kept; if it is absent the listener receives
        // null.
        UserCollectionMarkerWrapper wrapper = getGson().fromJson(element, UserCollectionMarkerWrapper.class);
        return Response.success(wrapper.getData(), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class UserCollectionMarkerWrapper extends IxlezoGsonRequest.ResultSuccess<UserCollectionMarker> {

        @SerializedName("marker")
        private UserCollectionMarker mMarker;

        @Override
        public UserCollectionMarker getData() {
            return mMarker;
        }

    }

}
