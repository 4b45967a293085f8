package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.ThirdParty;
import com.ixlezo.mobile.android.model.User;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests on one user account: reading, registering, updating, passwords and linked third-party
 * accounts. Every response is read from its "user" field.
 */
public class UserRequest extends IxlezoGsonRequest<User> {

    private UserRequest(int method, String url, Object body, boolean multipart, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        super(method, url, User.class, null, body, multipart, listener, errorListener);
    }

    public static UserRequest newGetRequest(Context context, String userId, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER, userId);
        return new UserRequest(Method.GET, url, null, false, listener, errorListener);
    }

    /**
     * Signs in with a username or e-mail address and the password. The user comes back with its
     * token (mIxlezoToken).
     */
    public static UserRequest newLoginRequest(Context context, String username, String password,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_LOGIN);
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    /**
     * Signs in with the account of a third party that is linked to an Ixlezo account. A third-party
     * account the server knows no user of is answered with 404.
     */
    public static UserRequest newThirdPartyLoginRequest(Context context, ThirdParty thirdParty, String thirdPartyId,
            String thirdPartyToken, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_LOGIN);
        final Map<String, String> params = new HashMap<>();
        putThirdParty(params, thirdParty.mValue, thirdPartyId, thirdPartyToken);
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    /**
     * Signs in again with the token of an earlier sign-in (kept under Pref.IXLEZO_TOKEN).
     */
    public static UserRequest newLoginWithTokenRequest(Context context, String ixlezoToken,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_LOGIN_WITH_TOKEN, Uri.encode(ixlezoToken));
        return new UserRequest(Method.POST, url, null, false, listener, errorListener);
    }

    /**
     * Signs the signed-in user out; the server ends the token the request carries. The response
     * has no user, so the listener gets null.
     */
    public static UserRequest newLogoutRequest(Context context, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_LOGOUT);
        return new UserRequest(Method.POST, url, null, false, listener, errorListener);
    }

    /**
     * Registers a new account. The third-party values are sent only with a third party, for an
     * account made from a Facebook or Google sign-in.
     */
    public static UserRequest newRegisterRequest(Context context, String username, String password, String firstName,
            String lastName, String email, ThirdParty thirdParty, String thirdPartyId, String thirdPartyToken,
            String thirdPartyAvatarUrl, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_REGISTER);
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email_address", email);
        if (thirdParty != null) {
            putThirdParty(params, thirdParty.mValue, thirdPartyId, thirdPartyToken);
            params.put("avatar_url", thirdPartyAvatarUrl);
        }
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    /**
     * Changes fields of the user, given as key and value (for example "first_name" or
     * "email_address").
     */
    public static UserRequest newUpdateRequest(Context context, String userId, Map<String, String> params,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        return newUpdateRequest(context, userId, params, null, listener, errorListener);
    }

    /**
     * As newUpdateRequest(context, userId, params, listener, errorListener); with images, each is
     * sent as a file under its key in a multipart body along with the params.
     */
    public static UserRequest newUpdateRequest(Context context, String userId, Map<String, String> params,
            Map<String, Bitmap> images, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_UPDATE, userId);
        final boolean multipart = images != null && !images.isEmpty();
        final Map<String, Object> body = new HashMap<>();
        if (params != null) {
            body.putAll(params);
        }
        if (multipart) {
            body.putAll(images);
        }
        return new UserRequest(Method.POST, url, body, multipart, listener, errorListener);
    }

    /**
     * Links the user to an account of a third party ("facebook", "google"). An empty token unlinks
     * it.
     */
    public static UserRequest newAddThirdPartyRequest(Context context, String userId, String thirdPartyUserId,
            String thirdParty, String token, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_UPDATE, userId);
        final Map<String, String> params = new HashMap<>();
        putThirdParty(params, thirdParty, thirdPartyUserId, token);
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    /**
     * Changes the password of the signed-in user, who is known to the server by the request's
     * token.
     */
    public static UserRequest newChangePasswordRequest(Context context, String oldPassword, String newPassword,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_CHANGE_PASSWORD);
        final Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    /**
     * Asks for a password reset of the account with that username or e-mail address.
     */
    public static UserRequest newResetPasswordRequest(Context context, String usernameOrEmail,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_RESET_PASSWORD);
        final Map<String, String> params = new HashMap<>();
        params.put("username_or_email", usernameOrEmail);
        return new UserRequest(Method.POST, url, params, false, listener, errorListener);
    }

    private static void putThirdParty(Map<String, String> params, String thirdParty, String thirdPartyId, String token) {
        params.put("third_party", thirdParty);
        params.put("third_party_id", thirdPartyId);
        params.put("third_party_token", token);
    }

    @Override
    protected Response<User> processParsedNetworkResponse(NetworkResponse response, JsonObject rootObject) {
        // A response without "user" delivers null.
        UserWrapper wrapper = getGson().fromJson(rootObject, UserWrapper.class);
        return Response.success(wrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class UserWrapper extends ResultSuccess<User> {
        @SerializedName("user")
        private User mUser;

        @Override
        public User getData() {
            return mUser;
        }
    }
}
