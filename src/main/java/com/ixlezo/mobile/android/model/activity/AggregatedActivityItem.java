/*
 * Holds one aggregated activity entry as Gson fills it from JSON: its id, a count, the list of
 * activities, the source type and the newest creation time.
 */
package com.ixlezo.mobile.android.model.activity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Observable;

public class AggregatedActivityItem extends Observable {
    private static final String ACTIVITIES_COUNT = "activities_count";
    private static final String ACTIVITIES = "activities";
    private static final String AGG_ID = "agg_id";
    private static final String SOURCE_TYPE = "source_type";
    private static final String MAX_CREATED_AT = "max_created_at";

    @SerializedName(value = AGG_ID)
    public String mId;
    /**
     * Read from JSON on its own, so it is not derived from mActivities and may differ from that
     * list's size.
     */
    @SerializedName(value = ACTIVITIES_COUNT)
    public int mActivitesCount;
    @SerializedName(value = ACTIVITIES)
    public List<ActivityItem> mActivities;
    @SerializedName(value = SOURCE_TYPE)
    public ActivityType mSourceType;
    @SerializedName(value = MAX_CREATED_AT)
    public Date mMaxCreatedAt;

}
