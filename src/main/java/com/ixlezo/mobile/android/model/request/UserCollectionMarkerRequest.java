package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.m;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.google.gson.a.c_2;
import com.google.gson.b.a_2;
import com.google.gson.e;
import com.google.gson.k;
import com.google.gson.r;
import com.google.gson.s;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits one marker of a collection. Edit requests are queued inside these methods and return
 * nothing. deleteMarkerRequest instead returns its request, or null, for the caller to queue.
 */
public class UserCollectionMarkerRequest extends IxlezoGsonRequest<UserCollectionMarker> {

    private static final Type TYPE =
            new a_2<UserCollectionMarker>() {}.getType();

    public UserCollectionMarkerRequest(int method, String url, Type type, m.b_2<UserCollectionMarker> listener, m.a_2 errorListener) {
        super(method, url, type, listener, errorListener);
    }

    UserCollectionMarkerRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean bodyIsJsonArray, m.b_2<UserCollectionMarker> listener, m.a_2 errorListener) {
        super(method, url, type, headers, body, bodyIsJsonArray, listener, errorListener);
    }

    /**
     * Edit the collection marker.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    public static void newEditCollectionMarkerRequest(final Context context, final String collectionMarkerId, final String description, Bitmap bitmap, final String imageId, final m.b_2<UserCollectionMarker> listener, final m.a_2 errorListener) {
        // With no bitmap, the edit is sent at once with the given imageId. With a bitmap, the
        // upload runs first and the edit is sent only from its success callback, using the
        // uploaded id instead of the imageId argument. Upload errors reach the same errorListener
        // as edit errors.
        if (bitmap == null) {
            UserCollectionMarkerRequest.newEditCollectionMarkerRequest(context, collectionMarkerId, description, imageId, listener, errorListener);
        } else {
            HashMap<String, Bitmap> map = new HashMap<>();
            map.put(collectionMarkerId, bitmap);
            ImageUploadRequest uploadRequest = ImageUploadRequest.newUploadRequestActivity(
                    context,
                    map,
                    new m.b_2<ImageUpload[]>() {
                        @Override
                        public void onResponse(ImageUpload[] imageUploads) {
                            // A null, empty or null-first upload result becomes "". getBody then
                            // sends image_id with a null value rather than leaving it out.
                            String imageId = imageUploads == null || imageUploads.length <= 0 || imageUploads[0] == null ? "" : imageUploads[0].mImageId;
                            UserCollectionMarkerRequest.newEditCollectionMarkerRequest(context, collectionMarkerId, description, imageId, listener, errorListener);
                        }
                    },
                    errorListener
            );
            VolleyManager.getInstance(context).getRequestQueue().a(uploadRequest);
        }
    }

    /**
     * Edit the collection marker.
     *
     * @param   context
     *          Must be a non-null context object.
     */
    static void newEditCollectionMarkerRequest(Context context, String collectionMarkerId, final String description, final String imageId, final m.b_2<UserCollectionMarker> listener, final m.a_2 errorListener) {
        SessionManager sm = SessionManager.getInstance(context);

        String url = sm.getEnvironment().buildUrlString(Endpoint.Type.MARKER_EDIT_MARKER, collectionMarkerId);

        // The body is built from the captured description and imageId. A null argument leaves its
        // key out entirely. An empty string keeps the key but sets it to null. So "" and null must
        // not be treated as the same.
        UserCollectionMarkerRequest request = new UserCollectionMarkerRequest(1 /* POST */, url, TYPE, null, null, false, listener, errorListener) {

            @Override
            public byte[] getBody() {
                r jsonObject = new r();
                if (description != null) {
                    r noteObject = new r();
                    noteObject.a(PROPERTY_NOTE_DESCRIPTION, description.isEmpty() ? null : description);
                    jsonObject.a(PROPERTY_NOTE, noteObject);
                }
                if (imageId != null) {
                    jsonObject.a(PROPERTY_IMAGE_ID, imageId.isEmpty() ? null : imageId);
                }
                // The charset is fixed to UTF-8 here, independent of getParamsEncoding().
                return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        VolleyManager.getInstance(context).getRequestQueue().a(request);
    }

    /**
     * Returns null when no user is signed in, so callers must check before queueing. Only the
     * presence of a session is checked; the userId in the URL comes from the argument.
     */
    public static Request<Integer> deleteMarkerRequest(final Context context, final String userId, final String markerId, m.b_2<Integer> listener, m.a_2 errorListener) {
        User user = SessionManager.getInstance(context).getCurrentUser();
        Request<Integer> retval = null;
        if (user != null) {
            String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.MARKER_DELETE, userId, markerId);
            retval = new Request<Integer>(3 /* DELETE */, url, errorListener) {

                @Override
                protected m<Integer> parseNetworkResponse(NetworkResponse response) {
                    // new String(byte[]) decodes with the platform default charset.
                    r jsonObjectResponse = (r) new s().a(new String(response.data));
                    m<Integer> retval = null;
                    // A missing or non-numeric "update_count" lands in the catch and leaves retval
                    // null.
                    try {
                        retval = m.a(Integer.valueOf(jsonObjectResponse.b("update_count").f()), com.android.volley.toolbox.e.a(response));
                    } catch (Exception e) {
                        // an unreadable response yields null
                    }

                    return retval;
                }

                @Override
                protected void deliverResponse(Integer response) {
                    // listener may be null, in which case the result is dropped.
                    if(null != listener) {
                        listener.onResponse(response);
                    }
                }
            };
        }

        return retval;
    }

    private static final String PROPERTY_NOTE_DESCRIPTION = "description";
    private static final String PROPERTY_NOTE = "note";
    private static final String PROPERTY_IMAGE_ID = "image_id";

    /**
     * Dates go through DateTimeTypeAdapter and string arrays through
     * StringArrayTypeAdapterFactory. UserCollectionMarkersRequest builds the same configuration,
     * so keep both in step if markers should parse alike.
     */
    @Override
    protected e createGson() {
        return new k()
                .a()
                .a((Type) Date.class, new DateTimeTypeAdapter())
                .a(new StringArrayTypeAdapterFactory())
                .b();
    }

    @Override
    protected m<UserCollectionMarker> processParsedNetworkResponse(NetworkResponse response, r element) {
        // The marker is read from the "marker" field. A response without it delivers null to the
        // listener.
        UserCollectionMarkerWrapper wrapper = getGson().a(element, UserCollectionMarkerWrapper.class);
        return m.a(wrapper.getData(), com.android.volley.toolbox.e.a(response));
    }

    public static class UserCollectionMarkerWrapper extends IxlezoGsonRequest.ResultSuccess<UserCollectionMarker> {

        @c_2(a = "marker")
        private UserCollectionMarker mMarker;

        @Override
        public UserCollectionMarker getData() {
            return mMarker;
        }

    }

}
