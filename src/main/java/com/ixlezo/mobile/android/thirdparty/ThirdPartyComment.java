/*
 * Holds one comment record that Gson fills from JSON, each field taking the key named in its
 * annotation; getters just return those values, and absent keys leave fields null.
 */
package com.ixlezo.mobile.android.thirdparty;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyComment {
    @SerializedName("id")
    String mId;

    @SerializedName("source_url")
    String mSourceUrl;

    @SerializedName("note")
    String mNote;

    @SerializedName("source")
    String mSource;

    /**
     * The creation time stays the raw JSON string; nothing here parses it.
     */
    @SerializedName("created_at")
    String mDateTimestamp;

    @SerializedName("user")
    ThirdPartyUser mUser;

    public String getDateTimestamp() {
        return mDateTimestamp;
    }

    public String getId() {
        return mId;
    }

    public String getNote() {
        return mNote;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public ThirdPartyUser getUser() {
        return mUser;
    }
}
