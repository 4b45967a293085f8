package com.ixlezo.mobile.android.model;

import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * A simple wrapper for business quickview data
 */
public class BusinessQuickviewData {

    /**
     * Pairs a place with its activity items, under the keys activities and business.
     */
    @c_2(a = "activities")
    public List<ActivityItem> mActivityItemList;
    @c_2(a = "business")
    public Place mPlace;
}
