/*
 * Builds a POST that sends this device's details to the server, and unwraps the returned device
 * from the "device" member of the reply. The body is a flat string map taken from the given Device
 * plus the OS release. The push token and location are added only when present.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.Device;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DeviceRequest extends IxlezoGsonRequest<Device>
{
    // ==================================================
    // Static Fields
    // ==================================================

    private static final Type TYPE = new TypeToken<Device>()
    {
    }.getType();

    // ==================================================
    // Constructors
    // ==================================================

    private DeviceRequest(int method, String url, Type type, Map<String, String> headers, Object body, Response.Listener<Device> listener,
            Response.ErrorListener errorListener)
    {
        super(method, url, type, headers, body, listener, errorListener);
    }

    // ==================================================
    // Other Methods
    // ==================================================

    public static DeviceRequest newUpdateDeviceRequest(Context context, Device device, Response.Listener<Device> listener, Response.ErrorListener errorListener)
    {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.DEVICE_UPDATE);

        // All values are sent as strings in a flat form map.
        Map<String, String> body = new HashMap<String, String>();
        body.put("bundle_id", device.mBundleId);
        body.put("device_id", device.mDeviceId);
        // The OS version comes from the running system, not from the Device object.
        body.put("os_version", Build.VERSION.RELEASE);
        // push_token is omitted when the token is null or empty.
        if (!TextUtils.isEmpty(device.mPushToken)) {
            body.put("push_token", device.mPushToken);
        }

        // Zero for both coordinates means no location, so neither is sent. Lon 0 with lat 51.5
        // still sends both, as "0.0" and "51.5".
        if (device.mLon != 0 || device.mLat != 0) {
            body.put("lon", String.valueOf(device.mLon));
            body.put("lat", String.valueOf(device.mLat));
        }

        // POST with no extra headers.
        return new DeviceRequest(Method.POST, url, TYPE, null, body, listener, errorListener);
    }

    @Override
    protected Response<Device> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject)
    {
        // The device is read from the "device" member. If that member is absent, the success
        // result holds null.
        Device parsedDevice = getGson().fromJson(rootObject, DeviceWrapper.class).getData();
        return Response.success(parsedDevice, HttpHeaderParser.parseCacheHeaders(response));
    }

    // ==================================================
    // Inner and Anonymous Classes
    // ==================================================

    public static class DeviceWrapper extends ResultSuccess<Device>
    {
        /**
         * Gson fills this from the "device" key of the reply.
         */
        @SerializedName("device")
        private Device mDevice;

        @Override
        public Device getData()
        {
            return mDevice;
        }
    }
}
