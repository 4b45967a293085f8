/*
 * Plain mutable holder for one marker attachment's bitmap, size, opacity, rotation and two anchor
 * pairs, accessed through public fields.
 */
package com.ixlezo.citymapsengine;

import android.graphics.Bitmap;

/**
 * Internal class for rendering attachments of markers.
 */
public final class MarkerAttachment
{
	public float alpha;
	public Bitmap bitmap;
	public double height;
	/**
	 * Anchors are stored as separate U and V doubles rather than as a PointF.
	 */
	public double imageAnchorU;
	public double imageAnchorV;
	public double markerAnchorU;
	public double markerAnchorV;
	public float rotation;
	public double width;
}
