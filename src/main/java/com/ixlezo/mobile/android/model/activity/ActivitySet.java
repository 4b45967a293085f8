package com.ixlezo.mobile.android.model.activity;

import com.google.gson.a.c;

import java.util.List;
import java.util.Observable;

/**
 * A set id with its count and member ids.
 */
public class ActivitySet extends Observable {

    @c(a = "set_id")
    public String mSetId;
    @c(a = "set_count")
    public int mSetCount;
    @c(a = "ids")
    public List<String> mIds;

}
