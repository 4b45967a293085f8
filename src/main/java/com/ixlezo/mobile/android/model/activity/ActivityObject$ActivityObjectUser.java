package com.ixlezo.mobile.android.model.activity;

import com.google.gson.annotations.SerializedName;

/**
 * User payload with name and avatar fields, each under the key in the matching constant.
 */
public class ActivityObject$ActivityObjectUser extends ActivityObject {

    public static final String USERNAME = "username";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String AVATAR_URL = "avatar_url";


    @SerializedName(USERNAME)
    public String mUsername;
    @SerializedName(FIRST_NAME)
    public String mFirstName;
    @SerializedName(LAST_NAME)
    public String mLastName;
    @SerializedName(AVATAR_URL)
    public String mAvatarUrl;

}
