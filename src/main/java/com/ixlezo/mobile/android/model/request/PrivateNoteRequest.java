/*
 * Fetches, creates and edits a user's private note on a business. Each reply is unwrapped from its
 * "private_note" key into a PrivateNote. Reading is a plain GET. Creating (PUT) and editing (POST)
 * use anonymous subclasses that replace the request body with a small JSON object and declare it
 * as application/json, because the post-parameter map they pass up is null. All factories build
 * their URL from the session's current environment.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.tips.PrivateNote;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class PrivateNoteRequest extends IxlezoGsonRequest<PrivateNote> {

    public PrivateNoteRequest(int method,
        String url,
        Type type,
        Response.Listener<PrivateNote> listener,
        Response.ErrorListener errorListener) {
        // The public constructors let callers choose the result type, headers, post data and
        // multipart flag themselves. The factories below use the package-private constructor
        // instead.
        super(method, url, type, listener, errorListener);
    }

    public PrivateNoteRequest(int method,
        String url,
        Type type,
        Map<String, String> additionalHeaders,
        Object postData,
        Response.Listener<PrivateNote> listener,
        Response.ErrorListener errorListener) {
        super(method, url, type, additionalHeaders, postData, listener, errorListener);
    }

    public PrivateNoteRequest(int method,
        String url,
        Type type,
        Map<String, String> additionalHeaders,
        Object postData,
        boolean multipart,
        Response.Listener<PrivateNote> listener,
        Response.ErrorListener errorListener) {
        super(method, url, type, additionalHeaders, postData, multipart, listener, errorListener);
    }

    PrivateNoteRequest(int method,
        String url,
        Map<String, String> additionalHeaders,
        Map<String, String> postParams, Response.Listener<PrivateNote> listener,
        Response.ErrorListener errorListener) {
        // Fixes the result type to PrivateNote, so factories only supply method, URL, headers,
        // parameters and listeners.
        super(method, url, TYPE, additionalHeaders, postParams, listener, errorListener);
    }

    /**
     * It is static, so it is set when the class loads and is ready for the constructor above even
     * though it is declared after it.
     */
    private static final Type TYPE = new TypeToken<PrivateNote>(){}.getType();

    public static PrivateNoteRequest getPrivateNoteForBusiness(Context context,
            String businessId,
            Response.Listener<PrivateNote> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PRIVATE_NOTE_GET, businessId);

        return new PrivateNoteRequest(Method.GET, url, null, null, listener, errorListener);
    }

    public static PrivateNoteRequest newPrivateNote(Context context,
            String businessId,
            String description,
            Response.Listener<PrivateNote> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PRIVATE_NOTE_PUT);
        // The current user is looked up once, when the request is built. getBody later reads this
        // captured value.
        final User user = SessionManager.getInstance(context).getCurrentUser();

        return new PrivateNoteRequest(Method.PUT, url, null, null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // The body is rebuilt from the captured arguments on every getBody call. For
                // example, bid "b1" and description "Nice" produce
                // {"bid":"b1","description":"Nice","user_id":…}, where user_id holds whatever
                // user.getId() returns.
                JsonObject body = new JsonObject();
                body.addProperty("bid", businessId);
                body.addProperty("description", description);
                body.addProperty("user_id", user.getId());
                final String json = body.toString();
                try {
                    return json.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the JSON written by getBody. The null parameter map means there is no
                // form body to describe.
                return "application/json";
            }
        };
    }

    public static PrivateNoteRequest updatePrivateNote(Context context,
            String noteId,
            String description,
            Response.Listener<PrivateNote> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PRIVATE_NOTE_POST, noteId);

        return new PrivateNoteRequest(Method.POST, url, null, null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                JsonObject body = new JsonObject();
                body.addProperty("description", description);
                final String json = body.toString();
                try {
                    return json.getBytes(getParamsEncoding());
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

    @Override
    protected Response<PrivateNote> processParsedNetworkResponse(
            NetworkResponse networkResponse,
            JsonObject data) {
        // Reads the note from the reply's "private_note" key. A reply without that key yields a
        // success that carries null.
        final PrivateNoteWrapper wrapper = getGson().fromJson(data, PrivateNoteWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    public static class PrivateNoteWrapper extends ResultSuccess<PrivateNote> {
        @SerializedName("private_note")private PrivateNote mNote;

        @Override
        public PrivateNote getData() {
            return mNote;
        }
    }
}
