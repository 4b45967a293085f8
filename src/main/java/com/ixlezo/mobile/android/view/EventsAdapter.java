/*
 * Binds a list of events to card views in a RecyclerView. setEvents replaces the list and
 * refreshes every row. onCreateViewHolder builds a card and caches its child views in the holder.
 * onBindViewHolder fills those views from the event at that position and attaches a click
 * listener. That listener reads mEvents and mContext back from this adapter, so both fields are
 * shared within the package and must stay in step with what was bound.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.Event;
import com.ixlezo.mobile.android.view.cards.PlaceDetailsEventsCard;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class EventsAdapter extends RecyclerView.Adapter<EventsViewHolder> {
    /**
     * Package-visible so OnEventClickedListener can look up the clicked event. setEvents stores
     * the caller's list reference as given rather than a copy.
     */
    List<Event> mEvents;
    final Context mContext;
    final EventsFrameLayout eventsFrameLayout;

    public EventsAdapter(EventsFrameLayout eventsFrameLayout, Context context) {
        this.eventsFrameLayout = eventsFrameLayout;
        mContext = context;
        mEvents = new ArrayList<>();
    }

    /**
     * Null is stored as an empty list, so getItemCount and onBindViewHolder never see null.
     * notifyDataSetChanged rebinds all visible rows because no per-item change is reported.
     */
    public void setEvents(List<Event> events) {
        if (events != null){
            mEvents = events;
        } else {
            mEvents = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public EventsViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        PlaceDetailsEventsCard view = new PlaceDetailsEventsCard(mContext);
        EventsViewHolder holder = new EventsViewHolder(eventsFrameLayout, view);
        // Child views are looked up once per holder, so binding a recycled card needs no further
        // findViewById calls.
        holder.mDealTextView = (TextView) view.findViewById(R.id.deal_textview);
        holder.mDayTextView = (TextView) view.findViewById(R.id.day_textview);
        holder.mMonthTextView = (TextView) view.findViewById(R.id.month_textview);
        holder.mHourTextView = (TextView) view.findViewById(R.id.hour_textview);
        holder.mPoweredByImageView = (SmartImageView) view.findViewById(R.id.deal_company_imageview);
        holder.mPoweredByLabel = (TextView) view.findViewById(R.id.deal_company_label);

        return holder;
    }

    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {
        Event event = mEvents.get(position);
        holder.mDealTextView.setText(event.mLabel);
        // The hour follows the device's 12/24-hour setting through getTimeFormat, so 14:30 shows
        // as "2:30 PM" or "14:30". The month name uses the default locale.
        java.text.DateFormat formatter = DateFormat.getTimeFormat(mContext);
        String strTime = formatter.format(event.mDate.getTime());
        holder.mHourTextView.setText(strTime);
        // Locale.US keeps the day number in ASCII digits whatever the device locale, so the 5th
        // prints "5".
        holder.mDayTextView.setText(String.format(Locale.US, "%d", event.mDate.get(Calendar.DAY_OF_MONTH)));
        holder.mMonthTextView.setText(event.mDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        holder.mPoweredByImageView.setImageResource(getPoweredByDrawableId(event.mSourceType));
        // GONE rather than INVISIBLE, so a hidden label takes no layout space.
        holder.mPoweredByLabel.setVisibility(event.mSourceType.mNeedsPoweredByLabel ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind because holders are recycled. It captures the
        // position at bind time.
        holder.itemView.setOnClickListener(new OnEventClickedListener(this, position));
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    /**
     * Maps the event's source type to its badge drawable. Types not listed fall back to the same
     * drawable that GROUPON uses.
     */
    private int getPoweredByDrawableId(Deal.SourceType sourceType) {
        switch (sourceType) {
            case GROUPON:
                return R.drawable.powered_by_cm;
            case TRAVELZOO:
                return R.drawable.powered_by_travelzoo;
            case EVENTBRITE:
                return R.drawable.powered_by_eventbrite;
            case SONGKICK:
                return R.drawable.powered_by_songkick;
            case TICKETMASTER:
                return R.drawable.powered_by_ticketmaster;
            case WCITIES:
                return R.drawable.powered_by_wcities;
            default:
                return R.drawable.powered_by_cm;
        }
    }
}
