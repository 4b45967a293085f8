package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.android.volley.toolbox.e;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.google.gson.a.c_2;
import com.google.gson.b.a_2;
import com.google.gson.r;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Fetches one page of third-party photos for an id. The photo list is read from the "images" field
 * of the response wrapper, not from the top level of the body.
 */
public class ThirdPartyPhotosRequest extends IxlezoGsonRequest<List<ThirdPartyPhoto>> {

    private static final Type TYPE =
            new a_2<List<ActivityItem>>() {}.getType();

    public ThirdPartyPhotosRequest(int method, String url, Type type, m.b_2<List<ThirdPartyPhoto>> listener, m.a_2 errorListener) {
        super(method, url, type, listener, errorListener);
    }

    public ThirdPartyPhotosRequest(int method, String url, Type type, Map<String, String> headers, Object body, m.b_2<List<ThirdPartyPhoto>> listener, m.a_2 errorListener) {
        super(method, url, type, headers, body, listener, errorListener);
    }

    public ThirdPartyPhotosRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean bodyIsJsonArray, m.b_2<List<ThirdPartyPhoto>> listener, m.a_2 errorListener) {
        super(method, url, type, headers, body, bodyIsJsonArray, listener, errorListener);
    }

    private ThirdPartyPhotosRequest(int method, String url, Map<String, String> headers, Map<String, String> getParams, m.b_2<List<ThirdPartyPhoto>> listener, m.a_2 errorListener) {
        super(method, url, TYPE, headers, getParams, listener, errorListener);
    }

    /**
     * id, page and per go to the URL builder in that order. The request is only built here, so the
     * caller must add it to a request queue.
     */
    public static ThirdPartyPhotosRequest getPhotosForId(final Context context, String id, int page, int per,
                m.b_2<List<ThirdPartyPhoto>> listener, m.a_2 errorListener) {
        String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.THIRD_PARTY_PHOTOS, id, page, per);
        return new ThirdPartyPhotosRequest(0 /* GET */, url, null, null, listener, errorListener);
    }

    @Override
    protected m<List<ThirdPartyPhoto>> processParsedNetworkResponse(NetworkResponse response, r element) {
        // The listener gets exactly what the wrapper field holds. If "images" was never set, that
        // is null, not an empty list.
        ThirdPartyPhotosWrapper wrapper = getGson().a(element, ThirdPartyPhotosWrapper.class);
        return m.a(wrapper.getData(), e.a(response));
    }

    public static class ThirdPartyPhotosWrapper extends IxlezoGsonRequest.ResultSuccess<List<ThirdPartyPhoto>> {

        @c_2(a = "images")
        private List<ThirdPartyPhoto> mThirdPartyPhotos;

        /**
         * Returns the field unchanged, so callers must handle null.
         */
        @Override
        public List<ThirdPartyPhoto> getData() {
            return mThirdPartyPhotos;
        }

    }

}
