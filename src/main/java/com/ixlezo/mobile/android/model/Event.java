/*
 * Builds a display event from a Deal, copying its label, source type and fulfillment URL and
 * turning its start time in milliseconds into a Calendar in the default time zone.
 */
package com.ixlezo.mobile.android.model;

import java.util.Calendar;

public class Event {

    public String mLabel;
    public Deal.SourceType mSourceType;
    public String mFulfillmentUrl;
    public Calendar mDate;

    public static Event fromDeal(Deal deal) {
        Event result = new Event();
        result.mLabel = deal.mLabel;
        result.mSourceType = deal.getSourceType();
        result.mFulfillmentUrl = deal.mFulfillmentUrl;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(deal.mStartTimeMillis);
        result.mDate = date;
        return result;
    }
}
