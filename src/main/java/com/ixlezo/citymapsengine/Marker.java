package com.ixlezo.citymapsengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;

import com.ixlezo.citymapsengine.events.MarkerEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Marker class. Markers represent a point on the map at a set lon/lat. Contains
 * information on how to draw the marker, its anchor point and any attachments.
 * Also may contain a collection of child markers. A marker is created via builder
 * object, Marker.Builder.
 */
public class Marker
{

    // Used to switch between 0 and 255 and 0.0f and 1.0f color values
    private static final float kOneOver255 = 0.003921569f;

    Marker()
    {
        // Every Marker owns one native object, which is released in finalize. Instances are
        // created through Builder.
        mNativePointer = nativeCreate();
        mChildren = new ArrayList<Marker>();
        mLabels = new ArrayList<Label>();
        mParent = null;
    }

    protected long mNativePointer = 0;

    private native long nativeCreate();
    private native void nativeRelease(long nativePointer);
    private native void nativeAddAttachment(long nativePointer, long attachment);
    private native void nativeRemoveAttachment(long nativePointer, long attachment);
    private native Object nativeCalculateAttachmentPosition(long nativePointer, double u, double v);
    private native void nativeSetFadeTime(long nativePointer, long mills);
    private native void nativeSetAlpha(long nativePointer, float opacity);
    private native void nativeSetCollisionPriority(long nativePointer, float priority);
    private native void nativeSetPosition(long nativePointer, double longitude, double latitude);
    private native void nativeSetRotation(long nativePointer, float rotation);
    private native void nativeSetScale(long nativePointer, float scale);
    private native void nativeSetSize(long nativePointer, int width, int height);
    private native void nativeSetZIndex(long nativePointer, int zIndex);
    private native void nativeSetHighlightColor(long nativePointer, float r, float g, float b, float a);
    private native void nativeSetVisible(long nativePointer, boolean visible);        
    private native void nativeSetAnchorPoint(long nativePointer, double u, double v);
    private native void nativeSetAttachmentAnchorPoint(long nativePointer, float u, float v);
    private native void nativeSetImageFromFilesystem(long nativePointer, String file);
    private native void nativeSetImageFromResource(long nativePointer, String resource);
    private native void nativeSetImageFromBitmap(long nativePointer, int[] pixels, int width, int height);
    private native void nativeSetDraggable(long nativePointer, boolean draggable);
    private native void nativeSetDragging(long nativePointer, boolean dragging);
    private native void nativeSetFlat(long nativePointer, boolean isFlat);
    private native void nativeSetListener(long nativePointer, boolean hasListener);
    private native void nativeSetParentInheritance(long nativePointer, boolean position, boolean rotation, boolean scale);
    private native LonLat nativeGetPosition(long nativePointer);
    private native PointF nativeGetScreenPosition(long nativePointer);
    private native RectF nativeGetScreenBounds(long nativePointer);
    private native Object nativeGetSize(long nativePointer);
    
    private float mAlpha = 1.0f;
    private PointF mAnchorPoint = new PointF(0.0f, 0.0f);
    private PointF mAttachmentAnchorPoint = new PointF(0.0f, 0.0f);
    private boolean mDragging;
    private boolean mDraggable;
    private long mFadeTime = 500;
    private boolean mFlat;
    private int mHighlightColor;
    private float mCollisionPriority = 0.0f;
    private WeakReference<MapView> mMap = null;
    private float mRotation = 0.0f;
    private float mScale = 1.0f;
    private boolean mVisible = true;
    private int mZIndex;
    
    private ArrayList<MarkerAttachmentView> mAttachmentViews = new ArrayList<MarkerAttachmentView>();
    private ArrayList<Marker> mChildren = null;
    private ArrayList<Label> mLabels = null;
    private Marker mParent = null;
    
    private Object mTag;

    MarkerOnTouchListener mListener = null;

    /**
     * Runs the listener on the UI thread. mListener is read when the runnable runs, not when it is
     * posted, so a listener cleared in between receives nothing.
     */
    private void onTouchEvent(final int event)
    {
        Util.postToUIThread(new Runnable()
        {
            public void run()
            {
                if (mListener != null)
                {
                    MarkerEvent markerEvent = new MarkerEvent(Marker.this);
                    markerEvent.setType(event);
                    mListener.onTouchEvent(markerEvent);
                }
            }
        });
    }

    private void setParent(Marker parent)
    {
        mParent = parent;
    }

    /**
     * Adds a view that follows this marker on the screen, identified by the given key.
     * The view is hidden until its position has been calculated.
     */
    public void addAttachmentView(String key, MarkerAttachmentView view)
    {
        // removeAttachmentView looks views up by this key. Keys are not checked for uniqueness.
        view.setKey(key);
        mAttachmentViews.add(view);
        MapView map = mMap == null ? null : mMap.get();
        // The view stays hidden until postUpdate has a size and position for it. Without a map the
        // view is only stored, and setMap adds it to the map later.
        view.setAlpha(0);
        if (map != null)
        {
            map.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Adds a textual label to this marker. The given text will be an attachment
     * to this marker and drawn relative to the marker origin.
     */
    public void addLabel(Label label)
    {
        // Adding a label to the same marker again does nothing, so mLabels never holds a label
        // twice. A label on another marker is detached first, so it is attached to at most one
        // marker.
        if (label.getParent() != this)
        {
            if (label.getParent() != null)
            {
                label.removeFromParent();
            }

            nativeAddAttachment(mNativePointer, label.mNativePointer);

            label.setParent(this);
            mLabels.add(label);
        }
    }

    /**
     * Adds a child marker to this marker. It will have its own anchor point and
     * position from the parent.
     */
    public void addMarker(Marker marker)
    {
        // Adding a marker to the same parent again does nothing, so mChildren never holds a marker
        // twice. A marker under another parent is detached first, so it has at most one parent.
        if (marker.getParent() != this)
        {
            if (marker.getParent() != null)
            {
                marker.removeFromParent();
            }

            nativeAddAttachment(mNativePointer, marker.mNativePointer);

            marker.setParent(this);
            mChildren.add(marker);
        }
    }

    /**
     * Get this marker's alpha.
     */
    public float getAlpha()
    {
        return mAlpha;
    }

    /**
     * Gets this marker's anchor point.
     */
    public PointF getAnchorPoint()
    {
        // Returns the stored point, not a copy. Changing it does not reach the native marker; use
        // setAnchorPoint instead.
        return mAnchorPoint;
    }
    
    /**
     * Gets a copy of this marker's attachment anchor point.
     */
    public PointF getAttachmentAnchorPoint()
    {
        return new PointF(mAttachmentAnchorPoint.x, mAttachmentAnchorPoint.y);
    }

    public Marker getChild(int index)
    {
        // Valid indices run from 0 to getChildCount() - 1; any other index throws
        // IllegalArgumentException.
        if (index < 0 || index >= mChildren.size())
        {
            throw new IllegalArgumentException("Index out of bounds.");
        }

        return mChildren.get(index);
    }

    /**
     * Get the number of child markers.
     */
    public int getChildCount()
    {
        return mChildren.size();
    }

    /**
     * Gets this marker's collision priority.
     */
    public float getCollisionPriority()
    {
        return mCollisionPriority;
    }

    /**
     * Gets the time it takes for this marker to fade in or out when it is added or
     * removed from the map.
     */
    public float getFadeTime()
    {
        return mFadeTime;
    }

    /**
     * Gets this marker's highlight color.
     */
    public int getHighlightColor()
    {
        return mHighlightColor;
    }

    public Label getLabel(int index)
    {
        // Valid indices run from 0 to getLabelCount() - 1; any other index throws
        // IllegalArgumentException.
        if (index < 0 || index >= mLabels.size())
        {
            throw new IllegalArgumentException("Index out of bounds.");
        }

        return mLabels.get(index);
    }

    /**
     * Gets the number of labels in this marker.
     */
    public int getLabelCount()
    {
        return mLabels.size();
    }

    /**
     * Returns the parent Marker.
     */
    public Marker getParent()
    {
        return mParent;
    }

    /**
     * Gets this marker's geographic position.
     */
    public LonLat getPosition()
    {
        // Read from the native marker on every call, since no Java copy is kept. setPosition(null)
        // leaves the position unchanged.
        return nativeGetPosition(mNativePointer);
    }

    public float getRotation()
    {
        return mRotation;
    }

    /**
     * Gets this marker's scale factor.
     */
    public float getScale()
    {
        return mScale;
    }

    public RectF getScreenBounds()
    {
        return nativeGetScreenBounds(mNativePointer);
    }

    /**
     * Gets this marker's position on the screen.
     */
    public PointF getScreenPosition()
    {
        return nativeGetScreenPosition(mNativePointer);
    }

    /**
     * Gets this marker's screen size.
     */
    public Size getSize()
    {
        return (Size) nativeGetSize(mNativePointer);
    }

    /**
     * @return the Object tag passed through Marker.Builder.tag() or setTag()
     */
    public Object getTag()
    {
        return mTag;
    }

    /**
     * Get this marker's z-index. A higher z-index will draw on top of a lower
     * z-index.
     */
    public int getZIndex()
    {
        return mZIndex;
    }

    /**
     * Check if this marker can be dragged by the user.
     */
    public boolean isDraggable()
    {
        return mDraggable;
    }

    /**
     * Check if this marker is being dragged by the user.
     */
    public boolean isDragging()
    {
        return mDragging;
    }

    /**
     * Check if this marker has been flattened (the marker ignores the view matrix
     * and remains flat on the map).
     */
    public boolean isFlat()
    {
        return mFlat;
    }

    /**
     * Checks if this marker is currently visible on the map.
     */
    public boolean isVisible()
    {
        return mVisible;
    }

    /**
     * Sets the image attachment from a bitmap.
     */
    public void loadImageFromBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, row by row with a stride of width: a 64x32 bitmap gives 2048
            // ints. A null bitmap is ignored.
            int[] pixels = new int[width * height];

            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            nativeSetImageFromBitmap(mNativePointer, pixels, width, height);
        }
    }

    /**
     * Sets the image attachment from a file.
     */
    public void loadImageFromFile(String file)
    {
        if (!TextUtils.isEmpty(file))
        {
            nativeSetImageFromFilesystem(mNativePointer, file);
        }
    }

    /**
     * Sets the image attachment from a resource.
     */
    public void loadImageFromResource(Context c, int resource)
    {
        // Only the entry name is passed on, so the type and package of the id are dropped. An
        // unknown id makes getResourceEntryName throw Resources.NotFoundException.
        loadImageFromResource(c.getResources().getResourceEntryName(resource));
    }

    public void loadImageFromResource(String resource)
    {
        if (!TextUtils.isEmpty(resource))
        {
            nativeSetImageFromResource(mNativePointer, resource);
        }
    }

    /**
     * Moves every attachment view so that it follows the marker on screen.
     */
    protected void postUpdate()
    {
        for (final MarkerAttachmentView view : mAttachmentViews)
        {
            final PointF markerPos = (PointF) nativeCalculateAttachmentPosition(mNativePointer, view
                    .getMarkerAnchorPoint().x, view.getMarkerAnchorPoint().y);

            int width = view.getWidth();
            int height = view.getHeight();
            // Before layout getWidth and getHeight are 0, so the measured size is tried. A view
            // with no size either way is skipped and keeps the alpha of 0 set in
            // addAttachmentView.
            if (width == 0)
	        {
	            width = view.getMeasuredWidth();
	        }
	
	        if (height == 0)
	        {
	            height = view.getMeasuredHeight();
	        }
	
	        if (width != 0 && height != 0)
	        {
	            PointF modifier = view.getViewAnchorPoint();
	            PointF modifiedOffset = new PointF(width * modifier.x, height * modifier.y);
	
	            // The view anchor is subtracted from the marker point. Example: a 100x40 view with
	            // view anchor (0.5, 1) at marker point (200, 300) gives an offset of (50, 40) and
	            // a view position of (150, 260).
	            final PointF viewPos = new PointF(markerPos.x - modifiedOffset.x, markerPos.y - modifiedOffset.y);
	
	            // Position and alpha are applied on the UI thread, using values captured in final
	            // locals.
	            Util.postToUIThread(new Runnable()
	            {
	                public void run()
	                {
	                    view.setX(viewPos.x);
	                    view.setY(viewPos.y);
	                    view.setAlpha(1);
	                    view.invalidate();
	                }
	            });
	        }

        }
    }

    /**
     * Removes all child markers from this marker.
     */
    public void removeAllChildren()
    {
        // Parents are cleared directly rather than through removeMarker, which would modify
        // mChildren during this loop; the list is emptied afterwards.
        for (Marker marker : mChildren)
        {
            nativeRemoveAttachment(mNativePointer, marker.mNativePointer);
            marker.setParent(null);
        }

        mChildren.clear();
    }

    /**
     * Removes all labels from this marker.
     */
    public void removeAllLabels()
    {
        // Parents are cleared directly rather than through removeLabel, which would modify mLabels
        // during this loop; the list is emptied afterwards.
        for (Label label : mLabels)
        {
            nativeRemoveAttachment(mNativePointer, label.mNativePointer);
            label.setParent(null);
        }

        mLabels.clear();
    }
    
    public void removeAttachmentView(String key)
	{
		// The loop must stop right after the removal, because iterating further over the list just
		// modified would throw ConcurrentModificationException. Only the first view with a
		// matching key is removed. If the map is gone, the view is only dropped from the list.
		for (MarkerAttachmentView attachment : mAttachmentViews)
		{
			if(attachment.getKey().equals(key))
			{
				mAttachmentViews.remove(attachment);
				MapView map = mMap == null ? null : mMap.get();
				if(map != null)
				{
					map.removeView(attachment);
				}
				break;
			}
		}
	}

    /**
     * Removes this marker from its parent.
     */
    public void removeFromParent()
    {
        if (mParent != null)
        {
            mParent.removeMarker(this);
            mParent = null;
        }
    }

    /**
     * Removes the given label from this marker. The label can still be used
     * elsewhere (i.e. attached to another marker).
     */
    public void removeLabel(Label label)
    {
        // Labels not attached to this marker are ignored.
        if (label.getParent() == this)
        {
            nativeRemoveAttachment(mNativePointer, label.mNativePointer);

            label.setParent(null);
            mLabels.remove(label);
        }
    }

    /**
     * Removes the given marker from this marker. The marker can still be used
     * elsewhere (i.e. attached to another marker).
     */
    public void removeMarker(Marker marker)
    {
        // Markers that are not children of this marker are ignored.
        if (marker.getParent() == this)
        {
            nativeRemoveAttachment(mNativePointer, marker.mNativePointer);

            marker.setParent(null);
            mChildren.remove(marker);
        }
    }

    /**
     * Sets the opacity of this marker. A value of 0 is fully transparent and
     * a value of 1 is fully opaque. Default value is 1.
     */
    public void setAlpha(float alpha)
    {
        mAlpha = alpha;
        nativeSetAlpha(mNativePointer, alpha);
    }

    /**
     * Sets this marker's anchor point. A marker's anchor point determines
     * which region of the image is drawn at its position, in UV coordinates. The
     * default (0, 0 point) is the top left of the image.
     */
    public void setAnchorPoint(PointF anchor)
    {
        if (anchor != null)
        {
            // The point is copied, so later changes to the caller's object have no effect. A null
            // anchor is ignored.
            mAnchorPoint = new PointF(anchor.x, anchor.y);
            nativeSetAnchorPoint(mNativePointer, anchor.x, anchor.y);
        }
    }

    /**
     * Sets this marker's attachment anchor point. Attachments of a marker are drawn relative to
     * the marker's anchor point, in UV coordinates. The default (0, 0 point) is the top left
     * of the image.
     */
    public void setAttachmentAnchorPoint(PointF anchor)
    {
        if (anchor != null)
        {
            // The point is copied, so later changes to the caller's object have no effect. A null
            // anchor is ignored.
            mAttachmentAnchorPoint = new PointF(anchor.x, anchor.y);
            nativeSetAttachmentAnchorPoint(mNativePointer, anchor.x, anchor.y);
        }
    }

    /**
     * Sets the collision priority of the marker. When two or more markers collide
     * with each other, the marker with the lower priority will hide. Priority
     * 0 is the lowest priority. Higher values break ties over lower values. 
     * Default priority is 0.
     */
    public void setCollisionPriority(float priority)
    {
        mCollisionPriority = priority;
        nativeSetCollisionPriority(mNativePointer, priority);
    }

    /**
     * Allow or disallow the user to drag this marker across the map.
     */
    public void setDraggable(boolean draggable)
    {
        mDraggable = draggable;
        nativeSetDraggable(mNativePointer, draggable);
    }

    /**
     * Allows the user to manually force dragging.
     */
    public void setDragging(boolean dragging)
    {
        mDragging = dragging;
        nativeSetDragging(mNativePointer, dragging);
    }

    /**
     * Sets the time it takes to fade this marker in or out when adding or removing it
     * from the map.
     */
    public void setFadeTime(long mills)
    {
        mFadeTime = mills;
        nativeSetFadeTime(mNativePointer, mills);
    }

    /**
     * Flat the marker so that it ignores the view matrix and remains flat on the map.
     */
    public void setFlat(boolean flat)
    {
        mFlat = flat;
        nativeSetFlat(mNativePointer, flat);
    }

    /**
     * Sets a temporary highlight color for this marker. A highlight color
     * blends with the pixel colors to produce a new pixel color. This can be
     * reset to have no color to reset color blending.
     */
    public void setHighlightColor(int highlight)
    {
        mHighlightColor = highlight;
        // Each channel is scaled from 0-255 to 0.0-1.0. Example: 0x80FF0000 gives r 1.0, g 0.0, b
        // 0.0 and a about 0.502. The default of 0 sends all zeros.
        nativeSetHighlightColor(mNativePointer,
                kOneOver255 * Color.red(highlight),
                kOneOver255 * Color.green(highlight),
                kOneOver255 * Color.blue(highlight),
                kOneOver255 * Color.alpha(highlight));
    }

    protected void setMap(MapView map)
    {
        // mMap is weak, so the marker does not keep the map alive; a cleared reference counts as
        // no map.
        MapView oldMap = mMap == null ? null : mMap.get();

        // Setting the same map again does nothing. Otherwise the views are moved from the old map
        // to the new one.
        if (oldMap != map)
        {
            if (oldMap != null)
            {
                for (MarkerAttachmentView view : mAttachmentViews)
                {
                    oldMap.removeView(view);
                }
            }

            mMap = new WeakReference<MapView>(map);

            if (map != null)
            {
                for (MarkerAttachmentView view : mAttachmentViews)
                {
                    map.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            }
            else
            {
                // Detaching from a map also forgets all attachment views; they must be added again
                // after a later setMap.
                mAttachmentViews.clear();
            }
        }
    }

    /**
     * Sets the listener for touch events on this marker.
     * @param listener The listener, or null to remove it.
     */
    public void setOnTouchListener(MarkerOnTouchListener listener)
    {
        mListener = listener;

        boolean hasListener = mListener != null;
        // The native side is only told whether a listener exists; events reach the listener
        // through onTouchEvent.
        nativeSetListener(mNativePointer, hasListener);
    }

    /**
     * Determines how attachments inherit position, rotation and scale from their parent.
     */
    public void setParentInheritance(boolean position, boolean rotation, boolean scale)
    {
        nativeSetParentInheritance(mNativePointer, position, rotation, scale);
    }

    /**
     * Sets this marker's geographic position.
     */
    public void setPosition(LonLat position)
    {
        if (position != null)
        {
            nativeSetPosition(mNativePointer, position.longitude, position.latitude);
        }
    }

    /**
     * Sets this marker's rotation in unit degrees.
     */
    public void setRotation(float angle)
    {
        this.mRotation = angle;
        nativeSetRotation(mNativePointer, angle);
    }

    /**
     * Sets this marker's scale factor. A value of 1 draws the marker at its
     * natural size.
     */
    public void setScale(float scale)
    {
        mScale = scale;
        nativeSetScale(mNativePointer, scale);
    }

    /**
     * Sets this marker's size in pixels.
     */
    public void setSize(Size size)
    {
        if (size != null)
        {
            nativeSetSize(mNativePointer, (int) size.width, (int) size.height);
        }
    }

    public void setTag(Object tag)
    {
        mTag = tag;
    }

    /**
     * Sets whether or not this marker should be drawn on the map.
     */
    public void setVisible(boolean visible)
    {
        mVisible = visible;
        nativeSetVisible(mNativePointer, visible);
    }

    /**
     * Sets the marker's z-index. A higher z-index will draw on top of a marker
     * with a lower z-index.
     */
    public void setZIndex(int zIndex)
    {
        mZIndex = zIndex;
        nativeSetZIndex(mNativePointer, zIndex);
    }

    @Override
    protected void finalize()
    {
        // Releases the native object created in the constructor; mNativePointer must not be used
        // after this.
        nativeRelease(mNativePointer);
    }

    /**
     * Collects settings and applies them all in build. Each image setter clears the other image
     * sources, so only the last one set is used.
     */
    public static class Builder
    {
    	/**
    	 * The context is only used by build for an image set with resource(int).
    	 */
    	public Builder(Context context)
    	{
    		mContext = context;
    	}

    	private float mAlpha = 1.0f;
    	private PointF mAnchorPoint = null;
    	private PointF mAttachmentAnchorPoint = null;
    	private Bitmap mBitmap;
    	private float mCollisionPriority = 0.0f;
    	private Context mContext;
    	private boolean mDraggable = false;
    	private long mFadeTime = 500;
    	private String mFileName = null;
    	private boolean mFlat = false;
    	private int mHighlightColor = 0;
    	private LonLat mPosition = null;
    	private int mResourceId = 0;
    	private String mResourceName = null;
    	private float mRotation = 0.0f;
    	private float mScale = 1.0f;
    	private Object mTag = null;
    	private boolean mVisible = true;
    	private int mZIndex = 0;

    	/**
    	 * Sets the alpha for the marker.
    	 *
    	 * @param alpha A 0.0-1.0 (inclusive) float indicating the alpha of the resulting marker. Defaults to 1.0.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder alpha(float alpha)
    	{
    		mAlpha = alpha;

    		return this;
    	}

    	/**
    	 * Sets the anchor point for the marker. This is a normalized UV point specifying which
    	 * part of the bitmap lines up with the geo coordinate.
    	 *
    	 * @param x The x coordinate of the anchor point.
    	 * @param y The y coordinate of the anchor point.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder anchorPoint(float x, float y)
    	{
    		mAnchorPoint = new PointF(x, y);

    		return this;
    	}

    	/**
    	 * Sets the anchor point for the marker. This is a normalized UV point specifying which
    	 * part of the bitmap lines up with the geo coordinate.
    	 *
    	 * @param pointF The anchor point to use.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder anchorPoint(PointF pointF)
    	{
    		// Stored by reference; setAnchorPoint makes the copy during build.
    		mAnchorPoint = pointF;

    		return this;
    	}
    	
    	/**
    	 * Sets the anchor point for the marker's attachments. This is a normalized UV point specifying
    	 * which part of the bitmap lines up with the geo coordinate. Defaults to (0.0f,0.0f), (top left).
    	 *
    	 * @param x The x coordinate of the anchor point.
    	 * @param y The y coordinate of the anchor point.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder attachmentAnchorPoint(float x, float y)
    	{
    		mAttachmentAnchorPoint = new PointF(x, y);

    		return this;
    	}

    	/**
    	 * Sets the anchor point for the marker's attachments. This is a normalized UV point specifying
    	 * which part of the bitmap lines up with the geo coordinate. Defaults to (0.0f,0.0f), (top left).
    	 *
    	 * @param pointF The anchor point to use.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder attachmentAnchorPoint(PointF pointF)
    	{
    		mAttachmentAnchorPoint = pointF;

    		return this;
    	}
    	
    	/**
    	 * Sets the bitmap to use for the marker.
    	 *
    	 * @param bitmap A valid bitmap.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder bitmap(Bitmap bitmap)
    	{
    		// Clearing the other sources makes this bitmap the only image that build uses.
    		mResourceName = null;
    		mResourceId = 0;
    		mFileName = null;
    		mBitmap = bitmap;

    		return this;
    	}

    	/**
    	 * Builds an instance of Marker using the parameters provided during construction.
    	 *
    	 * @return a newly constructed Marker consisting of the builder's parameters
    	 */
    	public Marker build()
    	{
    		Marker marker = new Marker();

    		// A null position is ignored, which leaves the native default.
    		marker.setPosition(mPosition);
    		marker.setAlpha(mAlpha);
    		marker.setRotation(mRotation);
    		marker.setFadeTime(mFadeTime);
    		marker.setCollisionPriority(mCollisionPriority);
    		marker.setScale(mScale);
    		marker.setZIndex(mZIndex);
    		marker.setHighlightColor(mHighlightColor);
    		marker.setVisible(mVisible);
    		// Null anchor points are ignored by the setters, so the marker keeps (0, 0).
    		marker.setAnchorPoint(mAnchorPoint);
    		marker.setAttachmentAnchorPoint(mAttachmentAnchorPoint);
    		marker.setDraggable(mDraggable);
    		marker.setFlat(mFlat);
    		marker.setTag(mTag);

    		// If several sources are present, the order is resource name, then resource id
    		// (positive values only), then file, then bitmap. If none is set, no image is loaded.
    		if (!TextUtils.isEmpty(mResourceName))
    		{
    			marker.loadImageFromResource(mResourceName);
    		}
    		else if (mResourceId > 0)
    		{
    			marker.loadImageFromResource(mContext, mResourceId);
    		}
    		else if (!TextUtils.isEmpty(mFileName))
    		{
    			marker.loadImageFromFile(mFileName);
    		}
    		else if (mBitmap != null)
    		{
    			marker.loadImageFromBitmap(mBitmap);
    		}

    		return marker;
    	}

    	/**
    	 * Sets the collision priority for the marker. If two markers collide, the lower priority marker will hide.
    	 * Defaults to 0 which is the lowest priority. Higher value markers will break ties over lower value markers.
    	 * 
    	 * @param collisionPriority A zero or positive float value representing the collision priority of the marker.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder collisionPriority(float collisionPriority)
    	{
    		mCollisionPriority = collisionPriority;

    		return this;
    	}

    	/**
    	 * Sets whether or not the marker is draggable.
    	 *
    	 * @param draggable true if the marker is draggable.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder draggable(boolean draggable)
    	{
    		mDraggable = draggable;

    		return this;
    	}

    	/**
    	 * Sets the time that the marker will take to fade in or out.
    	 *
    	 * @param ms The time that the marker will take to fade in or out in milliseconds
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder fadeTime(long ms)
    	{
    		mFadeTime = ms;

    		return this;
    	}

    	/**
    	 * Sets the file to use for the marker.
    	 *
    	 * @param fileName A valid marker file.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder file(String fileName)
    	{
    		mResourceName = null;
    		mResourceId = 0;
    		mFileName = fileName;
    		mBitmap = null;

    		return this;
    	}

    	/**
    	 * Sets whether or not the marker is flat.
    	 *
    	 * @param flat true if the marker is flat.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder flat(boolean flat)
    	{
    		mFlat = flat;

    		return this;
    	}

    	/**
    	 * Sets a highlight on the marker in the provided color. This color is
    	 * blended with the pixel data in the marker when being rendered.
    	 *
    	 * @param highlight Color to blend with the marker.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder highlight(int highlight)
    	{
    		mHighlightColor = highlight;

    		return this;
    	}

    	/**
    	 * Sets the Geo coordinate the marker will be placed on.
    	 *
    	 * @param position A valid LonLat object
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder position(LonLat position)
    	{
    		mPosition = position;

    		return this;
    	}

    	/**
    	 * Sets the resource id to use as the image for the marker.
    	 *
    	 * @param resourceId The resource id of the image to use for the marker.
    	 * @return This builder for fluent syntax.
    	 * @see #resource(String)
    	 */
    	public Builder resource(int resourceId)
    	{
    		mResourceName = null;
    		mResourceId = resourceId;
    		mFileName = null;
    		mBitmap = null;

    		return this;
    	}

    	/**
    	 * Sets the resource name to use as the image for the marker.
    	 *
    	 * @param resourceName The entry name of the image to use for the marker.
    	 * @return This builder for fluent syntax.
    	 * @see #resource(int)
    	 */
    	public Builder resource(String resourceName)
    	{
    		mResourceName = resourceName;
    		mResourceId = 0;
    		mFileName = null;
    		mBitmap = null;

    		return this;
    	}

    	/**
    	 * Determines the initial rotation in degrees of the marker. Defaults to 0.0f.
    	 *
    	 * @param initialRotation The initial rotation of the marker in degrees.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder rotation(float initialRotation)
    	{
    		mRotation = initialRotation;

    		return this;
    	}

    	/**
    	 * Determines what scale level to start the marker. Defaults to 1.0f.
    	 *
    	 * @param initialScale The initial scale of the marker.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder scale(float initialScale)
    	{
    		mScale = initialScale;

    		return this;
    	}

    	/**
    	 * Tag associated with the marker that might not be representable on {@link com.ixlezo.citymapsengine.Marker}.
    	 *
    	 * @param tag The tag to associate with the marker.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder tag(Object tag)
    	{
    		mTag = tag;

    		return this;
    	}

    	/**
    	 * Sets whether or not the marker is visible.
    	 *
    	 * @param visible true if the marker is visible.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder visible(boolean visible)
    	{
    		mVisible = visible;

    		return this;
    	}

    	/**
    	 * Sets the z-index of the marker.
    	 *
    	 * @param initialZIndex The z-index for the marker. Defaults to 0.
    	 * @return This builder for fluent syntax.
    	 */
    	public Builder zIndex(int initialZIndex)
    	{
    		mZIndex = initialZIndex;

    		return this;
    	}
    }
}
