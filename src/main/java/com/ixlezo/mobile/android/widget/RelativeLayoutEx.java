/*
 * A RelativeLayout that reports each size change to one optional listener. onSizeChanged, which
 * the view system calls when layout gives the view new dimensions, first runs the base handling
 * and then passes this view with the new and old width and height to the listener stored by
 * setOnSizeChangedListener.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutEx extends RelativeLayout
{
	/**
	 * Holds at most one listener; a later set replaces the earlier one, and null turns
	 * notification off.
	 */
	private OnSizeChangedListener mOnSizeChangedListener;

	//##########################################################################
	//#                             CONSTRUCTOR
	//##########################################################################
	
	public RelativeLayoutEx(Context context) {
		super(context);
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This constructor takes a default style resource; the annotation marks it as needing API
	 * level 21, where the matching RelativeLayout constructor exists.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RelativeLayoutEx(
			Context context,
			AttributeSet attrs,
			int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//##########################################################################
	//#                               METHODS
	//##########################################################################

	public void setOnSizeChangedListener(OnSizeChangedListener listener)
	{
		mOnSizeChangedListener = listener;
	}

	//**************************************************************************
	//** (ViewGroup) onSizeChanged
	//**************************************************************************
	/** Updates the view to notify the OnSizeChangedListener, if any.
	 * */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the size change is handled by the base class alone.
		if( mOnSizeChangedListener != null ) {
			// Example: a first layout at 320x480 passes w=320, h=480, oldw=0, oldh=0, since the
			// old size starts at zero.
			mOnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}
}
