package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.IxlezoObject$ObjectType;
import com.google.gson.a.c;

/**
 * One entry of an activity: its context slot, plus the id and type used to find it in a stream.
 */
public class ActivityEvent$ActivityObject {
    @c(a = "context") public Stream$ActivityContext mContext;
    @c(a = "object_id") public String mObjectId;
    @c(a = "object_type") public IxlezoObject$ObjectType mObjectType;
}
