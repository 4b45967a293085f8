package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.annotations.SerializedName;

public class ActivityObject$ActivityObjectCollection extends ActivityObject {

    public static final String OWNER = "owner";
    /**
     * The collection sits under the key "map", next to its owner.
     */
    public static final String COLLECTION = "map";
    
    
    @SerializedName(OWNER)
    public User mOwner;
    @SerializedName(COLLECTION)
    public UserCollection mCollection;

}
