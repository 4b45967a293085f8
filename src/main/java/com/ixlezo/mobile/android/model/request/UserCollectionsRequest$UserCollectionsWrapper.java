/*
 * Gson result wrapper whose getData returns the user collection list read from the JSON field
 * "maps".
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCollectionsRequest$UserCollectionsWrapper
                        extends IxlezoGsonRequest$ResultSuccess<List<UserCollection>> {
    
    /**
     * Stays null when the JSON has no "maps" field.
     */
    @SerializedName("maps")
    private List<UserCollection> mUserCollections;

    @Override
    public List<UserCollection> getData() {
        return mUserCollections;
    }
}
