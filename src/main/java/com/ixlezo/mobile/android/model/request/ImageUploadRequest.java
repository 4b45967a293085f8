/*
 * Builds POST requests that upload a map of bitmaps to one of two image endpoints, one for the
 * user and one for an activity, and turns the reply into an array of ImageUpload. Both factories
 * get the URL from the session's current environment and share one private constructor. The
 * reply's "images" array is read through ImageUploadWrapper.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.util.Map;

public class ImageUploadRequest extends IxlezoGsonRequest<ImageUpload[]> {

    private ImageUploadRequest(int method,
            String url,
            Map<String, Bitmap> bitmaps,
            Response.Listener<ImageUpload[]> listener,
            Response.ErrorListener errorListener) {
        // Headers are null and the bitmap map goes into the post-data slot. The true argument
        // fills the superclass's multipart flag, which is the same position PrivateNoteRequest's
        // constructors name multipart.
        super(method, url, ImageUpload.class, null, bitmaps, true, listener, errorListener);
    }

    public static ImageUploadRequest newUploadRequestUser(Context context,
            Map<String, Bitmap> bitmaps,
            Response.Listener<ImageUpload[]> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.UPLOAD_IMAGES_USER);
        // The only difference between the two factories is the endpoint type given to
        // buildUrlString, UPLOAD_IMAGES_USER here and UPLOAD_IMAGES_ACTIVITY below.
        return new ImageUploadRequest(Method.POST, url, bitmaps, listener, errorListener);
    }

    public static ImageUploadRequest newUploadRequestActivity(Context context,
            Map<String, Bitmap> bitmaps,
            Response.Listener<ImageUpload[]> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.UPLOAD_IMAGES_ACTIVITY);
        return new ImageUploadRequest(Method.POST, url, bitmaps, listener, errorListener);
    }

    @Override
    protected Response<ImageUpload[]> processParsedNetworkResponse(NetworkResponse response, JsonObject data) {
        // Maps the reply object onto the wrapper. If the reply has no "images" key, Gson leaves
        // mImages null, and that null is passed on as a successful result.
        final ImageUploadWrapper wrapper = getGson().fromJson(data, ImageUploadWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class ImageUploadWrapper extends ResultSuccess<ImageUpload[]> {
        @SerializedName("images")
        private ImageUpload[] mImages;

        @Override
        public ImageUpload[] getData() {
            return mImages;
        }
    }
}
