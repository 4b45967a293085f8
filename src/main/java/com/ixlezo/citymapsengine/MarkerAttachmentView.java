package com.ixlezo.citymapsengine;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MarkerAttachmentView extends FrameLayout
{
	/**
	 * Anchor Points are stored as normalized UV values.
	 * (0.0f,0.0f) would be anchoring on the top left.
	 * (1.0f,1.0f) would be anchoring on the bottom right.
	 */
	private PointF mViewAnchorPoint = new PointF(0.0f, 0.0f);
	private PointF mMarkerAnchorPoint = new PointF(0.0f, 0.0f);
	/**
	 * Defaults to an empty string, so getKey returns null only after setKey(null).
	 * removeAttachmentView calls equals on the key.
	 */
	private String mKey = "";

	public MarkerAttachmentView(Context context)
	{
		super(context);
		this.setDrawingCacheEnabled(true);
	}

	public MarkerAttachmentView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MarkerAttachmentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public String getKey()
	{
		return mKey;
	}

	public PointF getMarkerAnchorPoint()
	{
		// Returns a copy; changing it does not affect this view.
		return new PointF(mMarkerAnchorPoint.x, mMarkerAnchorPoint.y);
	}

	public PointF getViewAnchorPoint()
	{
		return new PointF(mViewAnchorPoint.x, mViewAnchorPoint.y);
	}
	
	public void setKey(String key)
	{
		this.mKey = key;
	}

	/**
	 * Sets the anchor point in normalized UV coordinates.
	 * The anchor point is the point on the marker that this view will anchor to.
	 *
	 * @param point The new anchor point.
	 */
	public void setMarkerAnchorPoint(PointF point)
	{
		// Copies the values into the held point, so the caller's object is not kept. A null point
		// throws NullPointerException.
		mMarkerAnchorPoint.set(point);
	}

	/**
	 * Sets the anchor point in normalized UV coordinates.
	 * The anchor point is the point on the view that will anchor to the marker's attachment point.
	 *
	 * @param point The new anchor point.
	 */
	public void setViewAnchorPoint(PointF point)
	{
		mViewAnchorPoint.set(point);
	}
}
