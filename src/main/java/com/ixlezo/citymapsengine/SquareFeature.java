package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.SquareFeatureOptions;

/**
 * Canvas square at a lon/lat with a single side length in pixels. The field defaults are replaced
 * by the options in the constructor.
 */
public class SquareFeature extends CanvasFeature {
	
	/** Position of the square feature */
	LonLat mPosition = new LonLat(0.0, 0.0);
	
	/** Feature size in pixels */
	float mSize = 50;
	
	/**
	 * Class constructor.  Creates a square feature.
	 */
	public SquareFeature() {
        this(new SquareFeatureOptions());
	}
	
	/**
	 * Class constructor.  Creates a square feature based on the specified options.
	 * @param options the SquareFeatureOptions defining the style of the feature.
	 */
	public SquareFeature(SquareFeatureOptions options) {
        super(options);
        // The setters push the option values to the engine as well as to the fields.
        setPosition(options.getPosition());
        setSize(options.getSize());
    }
	
	@Override
	protected long createFeature() {
		return nativeCreateShape(CanvasFeatureType.CanvasFeatureSquare.getValue());
	}

	/**
	 * Get the square feature position.
	 * @return the square feature position
	 */
	public LonLat getPosition() {
		// Returns a copy, so position changes must go through setPosition.
		return new LonLat(mPosition);
	}

	/**
	 * Get the size of the square feature, in pixels.
	 * @return the size of the square feature, in pixels.
	 */
	public float getSize() {
		return mSize;
	}
	
	/**
	 * Set the position of the square feature.
	 * @param position the position of the square feature.
	 */
	public void setPosition(LonLat position) {
		// Stores a copy; the engine gets the caller's coordinates directly.
		mPosition = new LonLat(position);
        nativeSetPosition(mNativePtr, position.longitude, position.latitude);
	}
	
	/**
	 * Set the size of the square feature, in pixels.
	 * @param size the size of the square feature, in pixels.
	 */
	public void setSize(float size) {
        mSize = size;
        nativeSetSize(mNativePtr, size);
    }
	
	/**
	 * Set the position of the square feature.
	 * @param enginePtr pointer to this object.
	 * @param x the x position of the square feature.
	 * @param y the y position of the square feature.
	 */
	private native void nativeSetPosition(long enginePtr, double x, double y);
	
	/**
	 * Set the square feature size.
	 * @param enginePtr pointer to this object.
	 * @param size set the square feature size.
	 */
	private native void nativeSetSize(long enginePtr, float size);
}
