/*
 * Binds a stream row for items that add places to a user collection. When the item groups exactly
 * one activity, the row shows that activity's first note text and first image, and falls back to a
 * place card when there is no image. Otherwise it hides the note and photo and shows a card for
 * the collection instead. setStreamItem needs the child views that onFinishInflate looks up, and
 * it also builds the row-level click handler that getOnClickListener returns.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.List;

/**
 * A StreamContentView that shows a comment and image on a single user collection.
 */
public class StreamCollectionAddPlaceView extends StreamLikeReplyContentView {

	private static final int MAX_AVATARS = 4;
	
	private TextView mNote;
	private SmartImageView mPhoto;
	/**
	 * One shared card that shows either a Place (single activity, no image) or a UserCollection
	 * (every other case), depending on which branch setStreamItem takes.
	 */
	private StreamCardView mSingleCard;
	
	public StreamCollectionAddPlaceView(Context context) {
		super(context);
	}
	
	public StreamCollectionAddPlaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamCollectionAddPlaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();
		
		// Children are resolved once, after inflation; setStreamItem dereferences these fields, so
		// the layout must contain all three ids.
		mNote = (TextView) findViewById(R.id.note);
		mPhoto = (SmartImageView) findViewById(R.id.photo);
		mSingleCard = (StreamCardView) findViewById(R.id.single_card);
	}

	@Override
	public OnClickListener getOnClickListener() {
		// Returns the row handler built by setStreamItem: it opens the comment detail in the
		// single-activity case and the view-more action otherwise.
		return mOnClickListener;
	}

	@Override
	public void setStreamItem(final Stream stream, final StreamItem streamItem) {
		super.setStreamItem(stream, streamItem);
		
		List<ActivityEvent> activities = stream.getActivities(streamItem);
		
		// For one collection item, we show a summary of the comment/linked photo, or the collection view if no comment/photo is provided
		if (activities.size() == 1) {
			final ActivityEvent event = activities.get(0);
			ActivityNote note = event.getFirstNote(stream);
			final ActivityImage image = event.getFirstImage(stream);
			
			// A note or image counts only if its text or URL is non-empty, so a note with a blank
			// description hides the text view just as a missing note does.
			boolean hasComment = (note != null) && !TextUtils.isEmpty(note.mDescription);
			boolean hasImage = (image != null) && !TextUtils.isEmpty(image.mUrl);
			
			if (hasComment) {
				mNote.setText(note.mDescription);
				mNote.setVisibility(View.VISIBLE);
			} else {
				mNote.setVisibility(View.GONE);
			}
			
			if (hasImage) {
				// getDimension yields pixels as a float and the cast truncates it, so 96.5 becomes
				// 96; the same value is used for both sides, so a square image of that size is
				// requested.
				int width = (int) getResources().getDimension(R.dimen.stream_photo_size);
				int height = width;
		        
				// The grey rounded placeholder is set before the URL request, so a view that is
				// bound again does not keep showing the previous item's photo while the new one
				// loads.
				mPhoto.setImageResource(R.drawable.rounded_corner_grey);
				mPhoto.setImageUrl(IxlezoUtils.getImageUrl(image.mUrl, width, height), new RoundedRectPhotoImageListener(getContext(), mPhoto));
				mPhoto.setVisibility(View.VISIBLE);
				mPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPhotoClick(stream, event);
					}
				});
			} else {
				mPhoto.setVisibility(View.GONE);
			}
			
			// The place card is only a fallback. With an image it is hidden; without one it
			// appears only if the activity's indirect object resolves to a Place, and otherwise it
			// is hidden as well.
			if (hasImage) {
				mSingleCard.setVisibility(View.GONE);
			} else {
				mSingleCard.setVisibility(View.VISIBLE);
				
				final Place place = activities.get(0).getObject(stream, Stream.ActivityContext.INDIRECT, Place.class);
				if (place != null) {
					mSingleCard.setPlace(place);
					mSingleCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onPlaceClick(place);
						}
					});
				} else {
					mSingleCard.setVisibility(View.GONE);
				}
			}
			
			// Tapping the row opens the comment detail screen for this single activity's id.
			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = CommentDetailActivity.getIntent(getContext(), event.mActivityId, false);
					getContext().startActivity(intent);
				}
			};

			// For more than one item, we show a card with the collection info
		} else {
			// Each branch sets every visibility, so binding a different item leaves nothing
			// visible from the previous bind.
			mNote.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			mSingleCard.setVisibility(View.VISIBLE);

			// In this branch the card describes the collection, taken from the first activity's
			// direct object rather than the indirect Place used above; if it does not resolve, the
			// card is hidden too.
			final UserCollection collection = activities.get(0).getObject(stream, Stream.ActivityContext.DIRECT, UserCollection.class);
			if (collection != null) {
				mSingleCard.setCollection(collection);
				mSingleCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCollectionClick(collection, false);
					}
				});
			} else {
				mSingleCard.setVisibility(View.GONE);
			}
			
			// The row tap here goes to the view-more handler with the whole stream item, not to
			// one activity's detail.
			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewMoreClick(stream, streamItem);
				}
			};
		}
	}
}
