package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.android.volley.toolbox.e;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.google.gson.a.c_2;
import com.google.gson.r;

import java.util.Map;

/**
 * Uploads bitmaps as a multipart POST and yields the uploaded images read from the "images" field
 * of the response.
 */
public class ImageUploadRequest extends IxlezoGsonRequest<ImageUpload[]> {

    private ImageUploadRequest(int method,
            String url,
            Map<String, Bitmap> bitmaps,
            m.b_2<ImageUpload[]> listener,
            m.a_2 errorListener) {
        // Headers are null and the bitmap map goes in as the post data, with the multipart flag
        // set so the bitmaps are sent as parts rather than as form params.
        super(method, url, ImageUpload.class, null, bitmaps, true, listener, errorListener);
    }

    public static ImageUploadRequest newUploadRequestUser(Context context,
            Map<String, Bitmap> bitmaps,
            m.b_2<ImageUpload[]> listener,
            m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.UPLOAD_IMAGES_USER);
        // 1 = POST
        return new ImageUploadRequest(1, url, bitmaps, listener, errorListener);
    }

    /**
     * Same as the user upload except for the endpoint; both go out as POST.
     */
    public static ImageUploadRequest newUploadRequestActivity(Context context,
            Map<String, Bitmap> bitmaps,
            m.b_2<ImageUpload[]> listener,
            m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.UPLOAD_IMAGES_ACTIVITY);
        // 1 = POST
        return new ImageUploadRequest(1, url, bitmaps, listener, errorListener);
    }

    @Override
    protected m<ImageUpload[]> processParsedNetworkResponse(NetworkResponse response, r data) {
        final ImageUploadWrapper wrapper = getGson().a(data, ImageUploadWrapper.class);
        return m.a(wrapper.getData(), e.a(response));
    }

    public static class ImageUploadWrapper extends ResultSuccess<ImageUpload[]> {
        @c_2(a = "images")
        private ImageUpload[] mImages;

        /**
         * Returns the field as filled from the response, so it is null when "images" is absent.
         */
        @Override
        public ImageUpload[] getData() {
            return mImages;
        }
    }
}
