/*
 * Shows the places a user created. With exactly one activity in the item, it fills a single card.
 * Otherwise it collects every resolvable place into the place carousel, gives the carousel the
 * item's set count as its total, and routes the carousel's view-more click to the inherited
 * onViewMoreClick. After each call, one of the card and the carousel is visible and the other is
 * hidden. onFinishInflate must run before setStreamItem.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;

import java.util.ArrayList;
import java.util.List;

public class StreamUserCreatePlaceView extends StreamContentView
{

	/**
	 * Looked up in onFinishInflate; both are null until then.
	 */
	private StreamCardView mSingleCard;
	private StreamPlaceCarousel mList;

	public StreamUserCreatePlaceView(Context context)
	{
		super(context);
	}

	public StreamUserCreatePlaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StreamUserCreatePlaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mSingleCard = (StreamCardView)findViewById(R.id.single_card);
		mList = (StreamPlaceCarousel)findViewById(R.id.list);
	}

	@Override
	public void setStreamItem(final Stream stream, final StreamItem item)
	{
		final List<ActivityEvent> events = stream.getActivities(item);

		// Exactly one event selects the single card. Zero or several events use the carousel, so
		// an item with no events yields an empty carousel.
		if (events.size() == 1)
		{
			final Place place = events.get(0).getObject(stream, Stream.ActivityContext.DIRECT, Place.class);

			if (place != null)
			{
				mSingleCard.setPlace(place);
			}

			mSingleCard.setVisibility(View.VISIBLE);
			mSingleCard.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPlaceClick(place);
				}
			});

			mList.setVisibility(View.GONE);
		}
		else
		{
			// Events whose direct object is not a place are dropped, so this list can be shorter
			// than the event list.
			List<Place> places = new ArrayList<>();

			for (ActivityEvent event : events)
			{
				Place place = event.getObject(stream, Stream.ActivityContext.DIRECT, Place.class);

				if (place != null)
				{
					places.add(place);
				}
			}

			mList.setPlaces(places);
			// The total comes from item.mSetCount, not from places.size(); for example, 3 loaded
			// places can come with a set count of 10.
			mList.setTotalCount(item.mSetCount);
			mList.setListener(new StreamPlaceCarousel.Listener()
			{
				@Override
				public void onViewMoreClick(List<Place> places)
				{
					// The places argument is not used; the view's own handler gets the stream and
					// item instead. The qualified this reaches the view's method rather than the
					// listener's same-named one.
					StreamUserCreatePlaceView.this.onViewMoreClick(stream, item);
				}
			});

			mList.setVisibility(View.VISIBLE);
			mSingleCard.setVisibility(View.GONE);
		}
	}
}
