/*
 * Shows a stream item about a liked tip. It takes the item's first activity, resolves its direct
 * event, and from that event fills a note comment, the first image and a place card, hiding any
 * that are absent. onFinishInflate must run before setStreamItem, because setStreamItem writes to
 * the three child views it looks up. The photo click goes to the inherited onPhotoClick and the
 * card click to onPlaceClick. The inherited mOnClickListener field is set to open the comment
 * detail screen for the event's activity id.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivitySet;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.List;

public class StreamLikeTipView extends StreamLikeReplyContentView
{

	/**
	 * Child views are looked up once in onFinishInflate and stay null until then.
	 */
	private TextView mComment;
	private SmartImageView mPhoto;
	private StreamCardView mSingleCard;

	public StreamLikeTipView(Context context)
	{
		super(context);
	}

	public StreamLikeTipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StreamLikeTipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mComment = (TextView)findViewById(R.id.comment);
		mPhoto = (SmartImageView)findViewById(R.id.photo);
		mSingleCard = (StreamCardView)findViewById(R.id.single_card);
	}

	@Override
	public void setStreamItem(final Stream stream, final StreamItem item)
	{
		super.setStreamItem(stream, item);

		List<ActivityEvent> activities = stream.getActivities(item);
		// Only the first activity is read, so the item must carry at least one activity or get(0)
		// fails.
		final ActivityEvent event = activities.get(0).getObject(stream, Stream.ActivityContext.DIRECT, ActivityEvent.class);

		// With no event, the comment, photo and place card are hidden and the card click handler
		// is cleared.
		if (event == null)
		{
			mComment.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			mSingleCard.setVisibility(View.GONE);
			mOnClickListener = null;
		}
		else
		{
			ActivitySet noteSet = event.getObject(stream, Stream.ActivityContext.NOTE, ActivitySet.class);
			// The note comes from the first id in the event's note set. A missing or empty set
			// leaves note null, and the comment is then hidden.
			ActivityNote note = (noteSet != null && noteSet.mIds.size() > 0) ? stream.getNote(noteSet.mIds.get(0)) : null;

			if (note != null)
			{
				mComment.setText(note.mDescription);
				mComment.setVisibility(View.VISIBLE);
			}
			else
			{
				mComment.setVisibility(View.GONE);
			}

			ActivityImage img = event.getFirstImage(stream);

			if (img != null)
			{
				// The same dimension is used for width and height, so the requested image is
				// square. For example, a 96px dimension asks for a 96x96 image.
				int size = (int)getResources().getDimension(R.dimen.stream_photo_size);
				// The grey rounded placeholder replaces any image still showing from an earlier
				// binding and stays until the URL load completes.
				mPhoto.setImageResource(R.drawable.rounded_corner_grey);
				mPhoto.setImageUrl(IxlezoUtils.getImageUrl(img.mUrl, size, size), new RoundedRectPhotoImageListener(getContext(), mPhoto));
				mPhoto.setVisibility(View.VISIBLE);
				mPhoto.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onPhotoClick(stream, event);
					}
				});
			}
			else
			{
				mPhoto.setVisibility(View.GONE);
			}

			// The card is hidden first, so it becomes visible again only when a place is resolved
			// below; otherwise a card from an earlier binding could stay on screen.
			mSingleCard.setVisibility(View.GONE);
			Place place = null;

			// The indirect object is checked first, so when both contexts hold a place, the
			// indirect one is shown.
			if (event.getObjectType(Stream.ActivityContext.INDIRECT) == IxlezoObject.ObjectType.PLACE)
			{
				place = event.getObject(stream, Stream.ActivityContext.INDIRECT, Place.class);
			}
			else if (event.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.PLACE)
			{
				place = event.getObject(stream, Stream.ActivityContext.DIRECT, Place.class);
			}

			if (place != null)
			{
				setupPlace(place);
			}

			mOnClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = CommentDetailActivity.getIntent(getContext(), event.mActivityId, false);
					getContext().startActivity(intent);
				}
			};
		}
	}

	/**
	 * Binds the card to the place, wires its click to onPlaceClick, and only then makes it
	 * visible.
	 */
	private void setupPlace(final Place place)
	{
		mSingleCard.setPlace(place);
		mSingleCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlaceClick(place);
			}
		});
		mSingleCard.setVisibility(View.VISIBLE);
	}
}
