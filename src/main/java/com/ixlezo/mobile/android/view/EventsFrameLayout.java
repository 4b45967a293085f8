/*
 * Shows a titled, horizontally scrolling row of event cards. Each constructor runs init, which
 * inflates the shared scroller layout, sets the heading and wires a horizontal RecyclerView to the
 * private adapter. Callers then hand a list to setEvents, which replaces the adapter's data and
 * redraws every row. Binding fills each card with the event label, time, day, month and a source
 * attribution image. A tap opens the event's fulfillment URL in a viewing activity when the URL is
 * not empty.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.Event;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.cards.PlaceDetailsEventsCard;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventsFrameLayout extends FrameLayout
{
	private RecyclerView mRecyclerView;
	private EventsAdapter mEventsAdapter;
	private Context mContext;

	public EventsFrameLayout(final Context context)
	{
		super(context);
		init(context);
	}

	public EventsFrameLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public EventsFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Shared by all three constructors, so the view is built the same way whichever one the
	 * framework or a caller uses.
	 */
	private void init(final Context context)
	{
		mEventsAdapter = new EventsAdapter(context);
		mContext = context;

		// Inflated with no parent and then added, so the inflated layout becomes this frame's only
		// child.
		View view = inflate(context, R.layout.horrizontal_scroller_frame_layout, null);
		addView(view);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.search_filter_events);

		// Looked up on this frame after addView, so the search reaches the recycler inside the
		// inflated child.
		mRecyclerView = (RecyclerView) findViewById(R.id.deals_recycler);

		// The last argument keeps items in list order, laid out left to right.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
																		   false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mEventsAdapter);
		invalidate();
		requestLayout();
	}

	/**
	 * A null list is accepted and shows an empty row.
	 */
	public void setEvents(final List<Event> events)
	{
		mEventsAdapter.setEvents(events);
	}

	private class EventsAdapter extends RecyclerView.Adapter<EventsViewHolder>
	{
		private final Context mContext;
		private List<Event> mEvents;

		public EventsAdapter(final Context context)
		{
			mContext = context;
			mEvents = new ArrayList<>();
		}

		/**
		 * Keeps the caller's list itself rather than a copy. A null argument becomes an empty
		 * list, so getItemCount and onBindViewHolder never meet a null list.
		 */
		public void setEvents(final List<Event> events)
		{
			if(events != null)
			{
				mEvents = events;
			}
			else
			{
				mEvents = new ArrayList<>();
			}

			// Redraws every row, because the whole list may have changed.
			notifyDataSetChanged();
		}

		@Override
		public EventsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
		{
			// Each card is built in code from the context instead of being inflated into the
			// parent. Its child views are looked up once here and cached in the holder, so binding
			// does not search for them again.
			PlaceDetailsEventsCard eventsCard = new PlaceDetailsEventsCard(mContext);
			EventsViewHolder viewHolder = new EventsViewHolder(eventsCard);
			viewHolder.mDealTextView = (TextView) eventsCard.findViewById(R.id.tv_deal);
			viewHolder.mDayTextView = (TextView) eventsCard.findViewById(R.id.tv_day);
			viewHolder.mMonthTextView = (TextView) eventsCard.findViewById(R.id.tv_month);
			viewHolder.mHourTextView = (TextView) eventsCard.findViewById(R.id.tv_hour);
			viewHolder.mPoweredByImageView = (SmartImageView) eventsCard.findViewById(R.id.iv_powered_by);
			viewHolder.mPoweredByLabel = (TextView) eventsCard.findViewById(R.id.iv_powered_by_text);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final EventsViewHolder holder, final int position)
		{
			final Event event = mEvents.get(position);

			holder.mDealTextView.setText(event.mLabel);
			// Uses the device's 12- or 24-hour time setting for the hour text.
			holder.mHourTextView.setText(DateFormat.getTimeFormat(mContext).format(event.mDate.getTime()));
			// Locale.US keeps the day in Western digits whatever the device language, so the 5th
			// shows as "5".
			holder.mDayTextView.setText(String.format(Locale.US, "%d", event.mDate.get(Calendar.DAY_OF_MONTH)));
			// The full month name in the device language, such as "March" for an English device.
			holder.mMonthTextView.setText(event.mDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
			holder.mPoweredByImageView.setImageResource(getPoweredByDrawableId(event.mSourceType));
			// The text label is shown only for sources whose flag asks for it; otherwise it is
			// removed from the layout, not just hidden.
			holder.mPoweredByLabel.setVisibility(event.mSourceType.mNeedsPoweredByLabel ? View.VISIBLE : View.GONE);
			// A new listener is made on every bind, holding the position this holder was bound to.
			holder.itemView.setOnClickListener(new OnEventClickedListener(position));
		}

		/**
		 * Maps an event source to its attribution image. GROUPON and any source not listed here
		 * share the default image.
		 */
		private int getPoweredByDrawableId(final Deal.SourceType sourceType)
		{
			int drawableId;

			switch(sourceType)
			{
			case EVENTBRITE:
				drawableId = R.drawable.deals_attribution_eventbrite;
				break;
			case WCITIES:
				drawableId = R.drawable.events_attribution_wcities;
				break;
			case TICKETMASTER:
				drawableId = R.drawable.events_attribution_ticketmaster;
				break;
			case SONGKICK:
				drawableId = R.drawable.events_attribution_songkick;
				break;
			case TRAVELZOO:
				drawableId = R.drawable.deals_attribution_travelzoo;
				break;
			case GROUPON:
			default:
				drawableId = R.drawable.deals_attribution_groupon;
				break;
			}

			return drawableId;
		}

		@Override
		public int getItemCount()
		{
			return mEvents.size();
		}

		private class OnEventClickedListener implements OnClickListener
		{
			final int mPosition;

			public OnEventClickedListener(final int position)
			{
				mPosition = position;
			}

			@Override
			public void onClick(final View view)
			{
				// The event is looked up at click time from the stored position.
				String url = mEvents.get(mPosition).mFulfillmentUrl;

				// A null or empty URL makes the tap do nothing.
				if(StringUtils.isNotEmpty(url))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Android requires this flag when an activity is started from a context that
					// is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Its fields are public and filled by onCreateViewHolder, not by the constructor.
	 */
	private class EventsViewHolder extends RecyclerView.ViewHolder
	{
		public TextView mDealTextView;
		public TextView mDayTextView;
		public TextView mMonthTextView;
		public TextView mHourTextView;
		public SmartImageView mPoweredByImageView;
		public TextView mPoweredByLabel;

		public EventsViewHolder(final View itemView)
		{
			super(itemView);
		}
	}
}
