package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A deal or an event at a place, from one of the partner sources.
 */
public class Deal {

    private static final String TYPE_DEAL = "deal";
    private static final String TYPE_EVENT = "event";

    /**
     * "deal" or "event".
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("label")
    public String mLabel;

    @SerializedName("source")
    private SourceType mSourceType;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("fulfillment_url")
    public String mFulfillmentUrl;

    /**
     * Start time in milliseconds since the epoch.
     */
    @SerializedName("start_time")
    public long mStartTimeMillis;

    public boolean isDeal() {
        return TYPE_DEAL.equals(mType);
    }

    public boolean isEvent() {
        return TYPE_EVENT.equals(mType);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public SourceType getSourceType() {
        return mSourceType;
    }

    /**
     * Opens the fulfillment page; without one a click does nothing.
     */
    public void onDealClick(Context context) {
        if (StringUtils.isNotEmpty(mFulfillmentUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(mFulfillmentUrl));
            context.startActivity(intent);
        }
    }

    /**
     * The partner a deal or event comes from. Event sources show a "powered by" label next to their
     * logo.
     */
    public enum SourceType {
        @SerializedName("groupon") GROUPON(false),
        @SerializedName("travelzoo") TRAVELZOO(false),
        @SerializedName("eventbrite") EVENTBRITE(false),
        @SerializedName("songkick") SONGKICK(true),
        @SerializedName("ticketmaster") TICKETMASTER(true),
        @SerializedName("wcities") WCITIES(true);

        public final boolean mNeedsPoweredByLabel;

        SourceType(boolean needsPoweredByLabel) {
            mNeedsPoweredByLabel = needsPoweredByLabel;
        }
    }
}
