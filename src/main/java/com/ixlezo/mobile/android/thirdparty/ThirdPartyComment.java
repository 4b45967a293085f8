package com.ixlezo.mobile.android.thirdparty;

import com.google.gson.a.c;

public class ThirdPartyComment {
    @c(a = "id")
    String mId;

    @c(a = "source_url")
    String mSourceUrl;

    @c(a = "note")
    String mNote;

    @c(a = "source")
    String mSource;

    /**
     * Kept as the raw text received. No date parsing happens here, unlike ThirdPartyPhoto, which
     * holds its creation time as a Date.
     */
    @c(a = "created_at")
    String mDateTimestamp;

    @c(a = "user")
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
