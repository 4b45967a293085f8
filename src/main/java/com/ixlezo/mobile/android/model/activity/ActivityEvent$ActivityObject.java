/*
 * Plain data holder that Gson fills from JSON, mapping the context, object_id and object_type keys
 * onto public fields; any absent key leaves its field null.
 */
package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.IxlezoObject$ObjectType;
import com.google.gson.annotations.SerializedName;

public class ActivityEvent$ActivityObject {
    @SerializedName("context") public Stream$ActivityContext mContext;
    @SerializedName("object_id") public String mObjectId;
    @SerializedName("object_type") public IxlezoObject$ObjectType mObjectType;
}
