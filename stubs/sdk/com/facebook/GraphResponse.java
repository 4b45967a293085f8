// Stand-in for the Facebook SDK's GraphResponse (no Graph API here): the answer of a stand-in
// GraphRequest; an error leaves both bodies null.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject mJSONObject;
    private final JSONArray mJSONArray;
    private final String mError;

    GraphResponse(JSONObject jsonObject, JSONArray jsonArray, String error) {
        mJSONObject = jsonObject;
        mJSONArray = jsonArray;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public JSONArray getJSONArray() {
        return mJSONArray;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (mError != null ? "error=" + mError
                : mJSONObject != null ? mJSONObject.toString() : String.valueOf(mJSONArray)) + "}";
    }
}
