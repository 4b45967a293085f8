/*
 * Builds GET requests for a page of third-party photos tied to an id, and turns the server's JSON
 * reply into a list of ThirdPartyPhoto. getPhotosForId builds the URL from the current session's
 * environment and uses the private constructor, which supplies the class-wide TYPE.
 * processParsedNetworkResponse receives the reply as a JsonObject and reads the list out of its
 * "images" member through ThirdPartyPhotosWrapper.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ThirdPartyPhotosRequest extends IxlezoGsonRequest<List<ThirdPartyPhoto>> {

    /**
     * Type token that reaches the superclass only through the private constructor; the public
     * constructors take the type from their caller instead.
     */
    private static final Type TYPE =
            new TypeToken<List<ActivityItem>>() {}.getType();

    public ThirdPartyPhotosRequest(int method, String url, Type type, Response.Listener<List<ThirdPartyPhoto>> listener, Response.ErrorListener errorListener) {
        super(method, url, type, listener, errorListener);
    }

    public ThirdPartyPhotosRequest(int method, String url, Type type, Map<String, String> headers, Object body, Response.Listener<List<ThirdPartyPhoto>> listener, Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, listener, errorListener);
    }

    public ThirdPartyPhotosRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean multipart, Response.Listener<List<ThirdPartyPhoto>> listener, Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, multipart, listener, errorListener);
    }

    /**
     * Path used by getPhotosForId; it fixes the type to TYPE and takes string maps for headers and
     * body, both passed as null there.
     */
    private ThirdPartyPhotosRequest(int method, String url, Map<String, String> headers, Map<String, String> body, Response.Listener<List<ThirdPartyPhoto>> listener, Response.ErrorListener errorListener) {
        super(method, url, TYPE, headers, body, listener, errorListener);
    }

    /**
     * id, offset and limit go to the URL builder in that order. The request is only built here, so the
     * caller must add it to a request queue.
     */
    public static ThirdPartyPhotosRequest getPhotosForId(final Context context, String id, int offset, int limit,
                Response.Listener<List<ThirdPartyPhoto>> listener, Response.ErrorListener errorListener) {
        String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.THIRD_PARTY_PHOTOS, id, offset, limit);
        // No headers or body are set, so id, offset and limit reach the server only through the
        // URL.
        return new ThirdPartyPhotosRequest(Method.GET, url, null, null, listener, errorListener);
    }

    @Override
    protected Response<List<ThirdPartyPhoto>> processParsedNetworkResponse(NetworkResponse response, JsonObject element) {
        // The whole reply object is mapped onto the wrapper but only "images" is kept, so a reply
        // without that key gives a success whose list is null rather than an error.
        ThirdPartyPhotosWrapper wrapper = getGson().fromJson(element, ThirdPartyPhotosWrapper.class);
        // Cache metadata comes from the reply's HTTP headers, so caching follows what the server
        // sent.
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class ThirdPartyPhotosWrapper extends IxlezoGsonRequest.ResultSuccess<List<ThirdPartyPhoto>> {

        @SerializedName("images")
        private List<ThirdPartyPhoto> mThirdPartyPhotos;

        @Override
        public List<ThirdPartyPhoto> getData() {
            return mThirdPartyPhotos;
        }

    }

}
