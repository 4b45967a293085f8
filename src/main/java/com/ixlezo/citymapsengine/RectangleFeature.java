package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.RectangleFeatureOptions;

/**
 * Canvas rectangle placed at a lon/lat with a width and height. The field defaults are replaced by
 * the options in the constructor.
 */
public class RectangleFeature extends CanvasFeature {
	
	/** Position of the rectangle feature */
	LonLat mPosition = new LonLat(0.0, 0.0);

	/** Rectangle feature width and height */
	Size mSize = new Size(50.0, 50.0);
	
	/**
	 * Create a rectangle.
	 */
	public RectangleFeature() {
		this(new RectangleFeatureOptions());
	}
	
	/**
	 * Class constructor.
	 */
	public RectangleFeature(RectangleFeatureOptions opts) {
        super(opts);
		// Goes through the setters so the engine receives the option values, not only the Java
		// fields.
		setPosition(opts.getPosition());
		setSize(opts.getSize());
	}
	
	@Override
	protected long createFeature() {
		return nativeCreateShape(CanvasFeatureType.CanvasFeatureRectangle.getValue());
	}
	
	/**
	 * Get the position of the rectangle.
	 * @return The position of the rectangle
	 */
	public LonLat getPosition() {
		// Returns a copy, so the rectangle only moves through setPosition.
		return new LonLat(mPosition);
	}
	
	/**
	 * Get the rectangle size.
	 * @return the size of the rectangle
	 */
	public Size getSize() {
		return new Size(mSize);
	}

	/**
	 * Set the position of the rectangle.
	 * @param position The position to set
	 */
	public void setPosition(LonLat position) {
		// Stores a copy, so later changes to the caller's object do not drift from what the engine
		// holds.
		mPosition = new LonLat(position);
		nativeSetPosition(mNativePtr, position.longitude, position.latitude);
	}

	/**
	 * Set the rectangle size.
	 * @param width The rectangle's width
	 * @param height The rectangle's height
	 */
	public void setSize(float width, float height) {
		mSize = new Size(width, height);
		nativeSetSize(mNativePtr, width, height);
	}
	
	/**
	 * Set the size of the rectangle feature.
	 * @param size a Size object defining the width and height of the rectangle.
	 */
	public void setSize(Size size) {
		// Unlike the float overload, this keeps the caller's Size object.
		mSize = size;
		nativeSetSize(mNativePtr, size.width, size.height);
	}
	
	/**
	 * Set the position of the rectangle.
	 * @param enginePtr pointer to this object.
	 * @param x the x position of the rectangle.
	 * @param y the y position of the rectangle.
	 */
	private native void nativeSetPosition(long enginePtr, double x, double y);
	
	/**
	 * Set the rectangle size.
	 * @param enginePtr pointer to this object.
	 * @param width the width of the rectangle.
	 * @param height the height of the rectangle.
	 */
	private native void nativeSetSize(long enginePtr, float width, float height);
}
