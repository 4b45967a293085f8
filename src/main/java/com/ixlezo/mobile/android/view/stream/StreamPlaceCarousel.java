/*
 * Supplies places to the StreamCarousel base through its overridden hooks. The base gets the card
 * count from getViewCount, fills each card through bindViewContent, and reports item and view-more
 * clicks back to this class. setPlaces swaps the list and calls notifyDataSetChanged; a null list
 * counts as zero cards. Item clicks open the place screen by id, and view-more clicks go to the
 * optional Listener.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.IntentUtils;

import java.util.List;

public class StreamPlaceCarousel extends StreamCarousel
{

	/**
	 * Held as given by setPlaces, not copied; positions passed by the base index into it.
	 */
	private List<Place> mPlaces;
	private Listener mListener;

	public StreamPlaceCarousel(Context context)
	{
		super(context);
	}

	public StreamPlaceCarousel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StreamPlaceCarousel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void bindViewContent(StreamCardView view, int position)
	{
		view.setPlace(mPlaces.get(position));
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});
	}

	@Override
	protected int getViewCount()
	{
		// With no list set yet, the count is 0 instead of failing on null.
		return mPlaces != null ? mPlaces.size() : 0;
	}

	@Override
	protected void onViewMoreClick()
	{
		if (mListener != null)
		{
			// Passes the whole current list on; with no listener set, the click does nothing.
			mListener.onViewMoreClick(mPlaces);
		}
	}

	@Override
	protected void onItemClick(int position)
	{
		Place place = mPlaces.get(position);

		Intent intent = IntentUtils.getPlaceIntent(getContext(), place.getId());
		getContext().startActivity(intent);
	}

	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public void setPlaces(List<Place> places)
	{
		// The caller's list is stored by reference and the base is then told to rebind its cards.
		mPlaces = places;
		notifyDataSetChanged();
	}

	public static interface Listener
	{
		public void onViewMoreClick(List<Place> places);
	}
}
