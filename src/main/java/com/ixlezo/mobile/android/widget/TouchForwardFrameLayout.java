package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touches that neither this layout nor its children consume are passed, as a shifted copy, to the
 * forward view.
 */
public class TouchForwardFrameLayout extends FrameLayout
{
	/** A view that can receive onTouch events */
	private View mForwardToView = null;

	/** Stores the location of this view to save on allocations */
	private int[] myLocationBuffer = new int[2];

	/** Stores the location of a child view to save on allocations */
	private int[] childLocationBuffer = new int[2];

	//##########################################################################
	//#                             CONSTRUCTOR
	//##########################################################################

	public TouchForwardFrameLayout(Context context) {
		super(context);
	}

	public TouchForwardFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchForwardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TouchForwardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//##########################################################################
	//#                               METHODS
	//##########################################################################

	/** Sets a view to forward touch events to */
	public void setForwardView(View view) {
		mForwardToView = view;
	}

	/** Applies an offset to a copy of a MotionEvent relative to the current view's offset into
	 * some parent view
	 * */
	private void applyOffset(MotionEvent event) {
		// This converts from this view's coordinates to the target's. With this view at window y
		// 100 and the target at y 40, an event at y 10 becomes y 70. mForwardToView must be
		// non-null, and both callers check it first.
		this.getLocationInWindow(myLocationBuffer);
		mForwardToView.getLocationInWindow(childLocationBuffer);
		event.offsetLocation(
				myLocationBuffer[0] - childLocationBuffer[0],
				myLocationBuffer[1] - childLocationBuffer[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( super.onTouchEvent(event) )
			return true;
		if( mForwardToView != null ) {
			// Create a copy and adjust it's offset w/respect to the parent
			MotionEvent eventCopy = MotionEvent.obtain(event);
			applyOffset(eventCopy);
			boolean returnVal = mForwardToView.onTouchEvent(eventCopy);
			// The copy is ours to recycle. The original belongs to the caller and stays unshifted
			// for the rest of dispatch.
			eventCopy.recycle();
			// The target's answer becomes this view's answer, so it decides whether later events
			// of the gesture are sent here.
			return returnVal;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if( super.dispatchTouchEvent(event) )
			return true;
		if( mForwardToView != null ) {
			// Create a copy and adjust it's offset w/respect to the parent
			MotionEvent eventCopy = MotionEvent.obtain(event);
			applyOffset(eventCopy);
			boolean returnVal = mForwardToView.dispatchTouchEvent(eventCopy);
			eventCopy.recycle();
			return returnVal;
		}
		return false;
	}
}
