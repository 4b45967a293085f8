package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.a.c;

public class ActivityObject$ActivityObjectCollection extends ActivityObject {

    public static final String OWNER = "owner";
    /**
     * The collection sits under the key "map", next to its owner.
     */
    public static final String COLLECTION = "map";
    
    
    @c(a = OWNER)
    public User mOwner;
    @c(a = COLLECTION)
    public UserCollection mCollection;

}
