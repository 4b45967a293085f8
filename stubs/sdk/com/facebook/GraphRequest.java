// Stand-in for the Facebook SDK's GraphRequest (no Graph API here): "me" and "my friends" answered
// on the main thread from the stand-in Facebook account (standin.StandInAccount "facebook").
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInAccount;

/**
 * Unlike the SDK's GraphRequest, which sends requests over HTTP to the Graph API, this stub makes
 * no network call and builds its answer from the local "facebook" StandInAccount. Its executeAsync
 * returns nothing, where the SDK's returns a GraphRequestAsyncTask. A missing token, or a token
 * whose user id is not that account's id, gives an error response with null bodies.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final String FIELDS = "fields";
    private static final String DEFAULT_ME_FIELDS = "id,name";

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        mAccessToken = accessToken;
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /** "fields" (comma-separated) picks the "me" fields: id, name, email, first_name, last_name. */
    public void setParameters(Bundle parameters) {
        mParameters = parameters != null ? parameters : new Bundle();
    }

    /** The answer reaches the callback on the main thread, as after a real request. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        StandInAccount account = StandInAccount.get("facebook");
        String error = null;
        if (mAccessToken == null) {
            error = "An active access token must be used to query information about the current user.";
        } else if (account == null || !account.id.equals(mAccessToken.getUserId())) {
            error = "Error validating access token: the session is invalid.";
        }

        if (mObjectCallback != null) {
            JSONObject me = error == null ? me(account) : null;
            mObjectCallback.onCompleted(me, new GraphResponse(me, null, error));
        } else {
            JSONArray friends = error == null ? friends(account) : null;
            mArrayCallback.onCompleted(friends, new GraphResponse(null, friends, error));
        }
    }

    private JSONObject me(StandInAccount account) {
        String fields = mParameters.getString(FIELDS);
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields != null ? fields : DEFAULT_ME_FIELDS).split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", account.id);
                        break;
                    case "name":
                        me.put("name", account.name);
                        break;
                    case "email":
                        me.putOpt("email", account.email);
                        break;
                    case "first_name":
                        me.put("first_name", account.givenName());
                        break;
                    case "last_name":
                        me.put("last_name", account.familyName());
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static JSONArray friends(StandInAccount account) {
        JSONArray friends = new JSONArray();
        try {
            for (StandInAccount friend : account.friends()) {
                friends.put(new JSONObject().put("id", friend.id).put("name", friend.name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return friends;
    }
}
