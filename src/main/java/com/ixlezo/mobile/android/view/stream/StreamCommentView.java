/*
 * Binds a stream row that shows the first note and first image of the item's first activity,
 * hiding each one when it is absent. The row-level handler stored in mOnClickListener routes a tap
 * by the type of the activity's direct object. A collection goes to the listener, and a referenced
 * activity opens its own comment detail. Anything else opens this activity's comment detail.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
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

/**
 * A StreamContentView that shows a comment and image.
 */
public class StreamCommentView extends StreamLikeReplyContentView {

	private TextView mComment;
	private SmartImageView mPhoto;
	
	public StreamCommentView(Context context) {
		super(context);
	}
	
	public StreamCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();
		
		mComment = (TextView) findViewById(R.id.comment);
		mPhoto = (SmartImageView) findViewById(R.id.photo);
	}

	@Override
	public void setStreamItem(final Stream stream, StreamItem streamItem) {
		super.setStreamItem(stream, streamItem);
		
		final ActivityEvent event = stream.getActivities(streamItem).get(0);
		ActivityNote note = event.getFirstNote(stream);
		if (note != null) {
			// Unlike the add-place view, visibility depends only on the note being non-null, and
			// the text comes from getDisplayText rather than the raw description.
			mComment.setText(note.getDisplayText(getContext()));
			mComment.setVisibility(View.VISIBLE);			
		} else {
			mComment.setVisibility(View.GONE);			
		}
		
		ActivityImage image = event.getFirstImage(stream);
		// The image is shown whenever it is non-null, without checking its URL; the request asks
		// for a square of the truncated stream_photo_size dimension.
		if (image != null) {
			int width = (int) getResources().getDimension(R.dimen.stream_photo_size);
			int height = width;
	        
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
		
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records whether a specific case handled the tap; if none did, the fallback below
				// opens this event's own detail.
				boolean triggeredAction = false;

				// Handle collection clicks separately, but by default launch to the comment detail view
				switch (event.getObjectType(Stream.ActivityContext.DIRECT)) {
				case COLLECTION: {
					UserCollection collection = event.getObject(stream, Stream.ActivityContext.DIRECT, UserCollection.class);
					if (collection != null) {
						onCollectionClick(collection, true);
					}
					// Set even when the collection does not resolve, so a COLLECTION event never
					// falls through to the comment detail; in that case the tap does nothing.
					triggeredAction = true;
					break;
				}
				case ACTIVITY: {
					// Only a resolved activity counts as handled. For example, when the target is
					// found, the tap opens the target's mActivityId rather than this event's; when
					// getObject returns null, the fallback opens this event's detail.
					ActivityEvent e = event.getObject(stream, Stream.ActivityContext.DIRECT, ActivityEvent.class);
					if (e != null) {
						Intent intent = CommentDetailActivity.getIntent(getContext(), e.mActivityId, false);
						getContext().startActivity(intent);
						triggeredAction = true;
					}
					break;
				}
				}

				if (!triggeredAction) {
					Intent intent = CommentDetailActivity.getIntent(getContext(), event.mActivityId, false);
					getContext().startActivity(intent);
				}
			}
		};
	}
}
