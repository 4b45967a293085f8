/*
 * Splits a place's deal list into deals and events and shows them as a section of at most two
 * rows: a deals row, then an events row. Each row is a frame layout that receives its whole list.
 * setPlace rebuilds both lists and refreshes the section. The item count and view types then
 * follow from which lists have entries, so a row exists only for a non-empty list.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.Event;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.view.DealsFrameLayout;
import com.ixlezo.mobile.android.view.EventsFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link com.ixlezo.mobile.android.util.adapter.SectionedAdapter.SectionAdapter} for
 * showing a {@link Place} 's deals and events.
 */
public class PlaceDealsEventsAdapter extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEALS = 0;
    private static final int TYPE_EVENTS = 1;

    /**
     * Rebuilt from scratch by each setPlace call and passed as a whole to the deals row view.
     */
    private final List<Deal> mDeals = new ArrayList<Deal>();
    private final List<Event> mEvents = new ArrayList<Event>();
    private Place mPlace;

    public PlaceDealsEventsAdapter() {
    }

    public void setPlace(final Place place) {
        mPlace = place;
        mDeals.clear();
        mEvents.clear();
        // A null place, or a place with no deal list, leaves both lists empty, so the section has
        // no rows.
        if (mPlace != null) {
            final List<Deal> deals = mPlace.getDeals();
            if (deals != null) {
                for (final Deal deal : deals) {
                    // An entry that counts as a deal is never also treated as an event. Entries
                    // that are neither are dropped.
                    if (deal.isDeal()) {
                        mDeals.add(deal);
                    } else if (deal.isEvent()) {
                        // Events are converted from their deal form before they are stored.
                        mEvents.add(Event.fromDeal(deal));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_DEALS:
                final DealsFrameLayout deals = new DealsFrameLayout(parent.getContext());
                holder = new RecyclerView.ViewHolder(deals) { };
                break;
            case TYPE_EVENTS:
                final EventsFrameLayout events = new EventsFrameLayout(parent.getContext());
                holder = new RecyclerView.ViewHolder(events) { };
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        final View view = holder.itemView;
        switch (itemType) {
            // Each row shows its full list rather than one entry per position, so the position is
            // not consulted.
            case TYPE_DEALS:
                ((DealsFrameLayout) view).setDeals(mDeals);
                break;
            case TYPE_EVENTS:
                ((EventsFrameLayout) view).setEvents(mEvents);
                break;
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the deals row only when deals exist; otherwise every position maps to
        // events. With 2 deals and 3 events, position 0 is deals and position 1 is events. With no
        // deals and 3 events, position 0 is events.
        return (position == 0 && mDeals.size() > 0) ? TYPE_DEALS : TYPE_EVENTS;
    }

    @Override
    public int getItemCount() {
        // One row per non-empty list, giving 0, 1 or 2.
        return (mDeals.size() > 0 ? 1 : 0) + (mEvents.size() > 0 ? 1 : 0);
    }
}
