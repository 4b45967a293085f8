/*
 * Base FrameLayout for stream rows. Subclasses bind a Stream and StreamItem in setStreamItem and
 * report taps through the package-private helper methods, which forward to the registered
 * Listener. Subclasses may store a row-level click handler in mOnClickListener, which callers
 * fetch through getOnClickListener.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;

/**
 * Abstract base class for all Stream content views that emit click events for various types.
 */
public abstract class StreamContentView extends FrameLayout {

	/**
	 * Callbacks that a host registers to react to taps and removals. The helpers read mListener
	 * when the tap happens, so whichever listener is set at that moment receives the call, not the
	 * one set at bind time.
	 */
	public interface Listener {
		void onPlaceClick(Place place);
		void onUserClick(User user);
		void onCollectionClick(UserCollection collection, boolean fromComment);
		void onViewMoreClick(Stream stream, StreamItem item);
		void onPhotoClick(Stream stream, ActivityEvent event);
		void onRemoveItem(StreamItem item);
	}

	private Listener mListener;
	/**
	 * Package-private so subclasses can assign it during setStreamItem; this class only returns it
	 * and never installs it on the view itself.
	 */
	View.OnClickListener mOnClickListener;

	StreamContentView(Context context) {
		super(context);
	}

	StreamContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	StreamContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Listener getListener() {
		return mListener;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Each helper forwards only when a listener is set; with none registered, the event is
	 * silently dropped.
	 */
	void onPlaceClick(Place place) {
		if (mListener != null) {
			mListener.onPlaceClick(place);
		}
	}

	void onUserClick(User user) {
		if (mListener != null) {
			mListener.onUserClick(user);
		}
	}

	void onCollectionClick(UserCollection collection, boolean fromComment) {
		if (mListener != null) {
			mListener.onCollectionClick(collection, fromComment);
		}
	}

	void onViewMoreClick(Stream stream, StreamItem streamItem) {
		if (mListener != null) {
			mListener.onViewMoreClick(stream, streamItem);
		}
	}

	void onPhotoClick(Stream stream, ActivityEvent event) {
		if (mListener != null) {
			mListener.onPhotoClick(stream, event);
		}
	}

	void onRemoveItem(StreamItem item) {
		if (mListener != null) {
			mListener.onRemoveItem(item);
		}
	}

	abstract public void setStreamItem(Stream stream, StreamItem streamItem);
}
