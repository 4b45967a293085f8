package com.ixlezo.mobile.android.model.request;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley request whose JSON response is read with Gson.
 * <p>
 * The body is what the subclass hands over: a Map is sent as form params, or as a multipart body
 * when multipart is set (Bitmap values then go as JPEG file parts); a byte[] is sent as it is;
 * any other object is sent as JSON. The parsed response goes through processParsedNetworkResponse,
 * which reads it as the given type unless a subclass unwraps it otherwise.
 */
public abstract class GsonRequest<T> extends Request<T> {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CRLF = "\r\n";

    private final Type mType;
    private final Map<String, String> mHeaders;
    private final String mContentType;
    private final Object mBody;
    private final boolean mMultipart;
    private final String mBoundary;
    private final Response.Listener<T> mListener;
    private Gson mGson;

    /**
     * @param method        Volley method code
     * @param url           request URL
     * @param type          type the response is read as by default
     * @param headers       extra headers, may be null; a Content-Type here is the body's type
     * @param body          params Map, byte[] or object to send as JSON, may be null
     * @param multipart     send a Map body as multipart/form-data
     * @param listener      receives the parsed response, may be null
     * @param errorListener receives errors
     */
    public GsonRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean multipart,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mHeaders = new HashMap<>();
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (HEADER_CONTENT_TYPE.equalsIgnoreCase(header.getKey())) {
                    // Sent once, as the body's content type.
                    contentType = header.getValue();
                } else {
                    mHeaders.put(header.getKey(), header.getValue());
                }
            }
        }
        mContentType = contentType;
        mBody = body;
        mMultipart = multipart;
        mBoundary = "----" + UUID.randomUUID().toString();
        mListener = listener;
    }

    /**
     * The Gson every response of this request is read with. Dates use DateTimeTypeAdapter.
     */
    protected Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .create();
    }

    protected Gson getGson() {
        if (mGson == null) {
            mGson = createGson();
        }
        return mGson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.putAll(mHeaders);
        return headers;
    }

    /**
     * The form params of a Map body that is not sent as multipart. Null values are left out.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = null;
        if (!mMultipart && mBody instanceof Map) {
            params = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mBody).entrySet()) {
                if (entry.getValue() != null) {
                    params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        String contentType;
        if (mMultipart) {
            contentType = "multipart/form-data; boundary=" + mBoundary;
        } else if (mContentType != null) {
            contentType = mContentType;
        } else if (mBody == null || mBody instanceof Map || mBody instanceof byte[]) {
            contentType = super.getBodyContentType();
        } else {
            contentType = "application/json; charset=" + getParamsEncoding();
        }
        return contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body;
        if (mMultipart) {
            body = getMultipartBody();
        } else if (mBody == null || mBody instanceof Map) {
            body = super.getBody();
        } else if (mBody instanceof byte[]) {
            body = (byte[]) mBody;
        } else {
            try {
                body = getGson().toJson(mBody).getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
            }
        }
        return body;
    }

    /**
     * One part per non-null entry of the Map body: a Bitmap as a JPEG file named after its key,
     * anything else as a text field.
     */
    private byte[] getMultipartBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (mBody instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) mBody).entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    String name = String.valueOf(entry.getKey());
                    write(out, "--" + mBoundary + CRLF);
                    if (value instanceof Bitmap) {
                        write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"" + CRLF);
                        write(out, "Content-Type: image/jpeg" + CRLF + CRLF);
                        ((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } else {
                        write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF);
                        write(out, String.valueOf(value));
                    }
                    write(out, CRLF);
                }
            }
            write(out, "--" + mBoundary + "--" + CRLF);
        } catch (IOException e) {
            throw new RuntimeException("Unable to write multipart body", e);
        }
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // An empty body parses to JsonNull.
            JsonElement element = new JsonParser().parse(json);
            return processParsedNetworkResponse(response, element);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Objects go on to processParsedNetworkResponse(NetworkResponse, JsonObject); anything else is
     * read as the request's type.
     */
    protected Response<T> processParsedNetworkResponse(NetworkResponse response, JsonElement element) {
        if (element.isJsonObject()) {
            return processParsedNetworkResponse(response, element.getAsJsonObject());
        }
        T result = getGson().fromJson(element, mType);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Reads the whole object as the request's type. Subclasses whose data sits under a key unwrap
     * it here.
     */
    protected Response<T> processParsedNetworkResponse(NetworkResponse response, JsonObject object) {
        T result = getGson().fromJson(object, mType);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
