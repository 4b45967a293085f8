package com.ixlezo.mobile.android.model.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request to the Ixlezo servers. It carries the signed-in user's token, and reads the error a
 * server sends back so that VolleyErrorUtils can show it.
 * <p>
 * A successful response is a JSON object holding the data under one key; subclasses unwrap it
 * through a {@link ResultSuccess} whose getData returns that key's value.
 */
public abstract class IxlezoGsonRequest<T> extends GsonRequest<T> {
    /**
     * Header carrying the token of the signed-in user, the same token that
     * USER_LOGIN_WITH_TOKEN takes as its ixlezo_token parameter.
     */
    private static final String HEADER_TOKEN = "ixlezo_token";

    /**
     * Keys of an error body, e.g. {"ixlezo_code": 4030, "ixlezo_message": "..."}.
     */
    private static final String KEY_ERROR_MESSAGE = "ixlezo_message";
    private static final String KEY_ERROR_CODE = "ixlezo_code";

    public IxlezoGsonRequest(int method, String url, Type type, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(method, url, type, null, null, false, listener, errorListener);
    }

    public IxlezoGsonRequest(int method, String url, Type type, Map<String, String> headers, Object body,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, type, headers, body, false, listener, errorListener);
    }

    public IxlezoGsonRequest(int method, String url, Type type, Map<String, String> headers, Object body,
            boolean multipart, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, type, headers, body, multipart, listener, errorListener);
    }

    /**
     * Adds the token of the user signed in when the request is sent. Signed out, none is sent.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        User user = SessionManager.getInstance(null).getCurrentUser();
        if (user != null && user.mIxlezoToken != null && !user.mIxlezoToken.isEmpty()) {
            headers.put(HEADER_TOKEN, user.mIxlezoToken);
        }
        return headers;
    }

    /**
     * Copies the code and message of a JSON error body onto the error, where
     * VolleyErrorUtils.getIxlezoErrorCode and getErrorMessage read them. Other bodies leave the
     * error as it is.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                JsonElement element = new JsonParser().parse(new String(response.data, "UTF-8"));
                if (element.isJsonObject()) {
                    JsonObject error = element.getAsJsonObject();
                    if (error.has(KEY_ERROR_MESSAGE) && error.get(KEY_ERROR_MESSAGE).isJsonPrimitive()) {
                        VolleyErrorUtils.writeIxlezoMessage(volleyError, error.get(KEY_ERROR_MESSAGE).getAsString());
                    }
                    if (error.has(KEY_ERROR_CODE) && error.get(KEY_ERROR_CODE).isJsonPrimitive()) {
                        VolleyErrorUtils.writeIxlezoCode(volleyError, error.get(KEY_ERROR_CODE).getAsInt());
                    }
                }
            } catch (Exception e) {
                // Not a JSON error body (or its headers can't take the values); the status code
                // stays the only information.
                LogEx.d("Unreadable error body: ", e);
            }
        }
        return volleyError;
    }

    /**
     * Base of the Gson wrappers that unwrap the data from its key in a response.
     */
    public abstract static class ResultSuccess<T> {
        public abstract T getData();
    }
}
