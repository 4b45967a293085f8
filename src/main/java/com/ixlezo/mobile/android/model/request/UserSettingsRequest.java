package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.UserSettings;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

/**
 * Reads and writes a user's settings. Every response is read from its "settings" field.
 */
public class UserSettingsRequest extends IxlezoGsonRequest<UserSettings> {

    private UserSettingsRequest(int method, String url, Object body, Response.Listener<UserSettings> listener,
            Response.ErrorListener errorListener) {
        super(method, url, UserSettings.class, null, body, listener, errorListener);
    }

    public static UserSettingsRequest newGetRequest(Context context, String userId,
            Response.Listener<UserSettings> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_SETTINGS, userId);
        return new UserSettingsRequest(Method.GET, url, null, listener, errorListener);
    }

    /**
     * Sends the whole settings object as JSON; the server answers with the settings it now holds.
     */
    public static UserSettingsRequest newUpdateRequest(Context context, String userId, UserSettings userSettings,
            Response.Listener<UserSettings> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.UPDATE_USER_SETTINGS, userId);
        return new UserSettingsRequest(Method.POST, url, userSettings, listener, errorListener);
    }

    @Override
    protected Response<UserSettings> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject) {
        // A response without "settings" delivers null.
        UserSettingsWrapper wrapper = getGson().fromJson(rootObject, UserSettingsWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class UserSettingsWrapper extends ResultSuccess<UserSettings> {
        @SerializedName("settings")
        private UserSettings mSettings;

        @Override
        public UserSettings getData() {
            return mSettings;
        }
    }
}
