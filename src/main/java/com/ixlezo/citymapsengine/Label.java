/*
 * Holds the display settings of a text label in Java fields and pushes each change straight to a
 * native label object that the constructor creates and finalize releases. Each setter first
 * validates, where it checks anything, then stores the value locally, then calls the matching
 * native method with mNativePointer, so the getters answer from the Java copies without asking
 * native code. Colors are split into float channels on the way down, and text and anchor are
 * copied in and out. A label is linked to a Marker through setParent and unlinked with
 * removeFromParent.
 */
package com.ixlezo.citymapsengine;

import android.graphics.Color;
import android.graphics.PointF;

public class Label  {
    /**
     * Scale factor that turns an 8-bit color channel (0 to 255) into the 0.0 to 1.0 float that the
     * native color setters take.
     */
    private final static float kOneOver255 = 1.0f/255.0f;

    /**
     * Handle to the native label. It is set once in the constructor, and every native call passes
     * it.
     */
    protected long mNativePointer = 0;

    /**
     * The horizontal and vertical alignment values each run contiguously from 0 to 2, and the
     * setters check the range against the first and last constant. A new value must stay inside
     * that range, or the check must change with it.
     */
    public final static int kLabelHorizontalAlignmentLeft = 0;
    public final static int kLabelHorizontalAlignmentCenter = 1;
    public final static int kLabelHorizontalAlignmentRight = 2;

    public final static int kLabelVerticalAlignmentTop = 0;
    public final static int kLabelVerticalAlignmentMiddle = 1;
    public final static int kLabelVerticalAlignmentBottom = 2;

    //Values
    private String mText = null;
    /**
     * These starting values exist only on the Java side. The constructor sends none of them to the
     * native label, so each one reaches native code only when its setter is called.
     */
    private int mFontSize = 10;
    private int mOutlineSize = 0;

    private int mTextColor = Color.BLACK;
    private int mOutlineColor = Color.WHITE;
    private int mHorizontalAlignment = kLabelHorizontalAlignmentCenter;
    private int mVerticalAlignment = kLabelVerticalAlignmentMiddle;
    private Size mMaxSize = new Size(100.0, 30.0);
    private PointF mAnchorPoint = new PointF(0.0f, 0.0f);
    private float mAlpha = 1.0f;
    private Marker mParent = null;

    public Label() {
        mNativePointer = nativeCreateLabel();
    }

    @Override
    public void finalize() {
        // Releases the native label when the object is collected. Any throwable from the release
        // or from the superclass is printed, not rethrown.
        try {
            nativeReleaseLabel(mNativePointer);
            super.finalize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void setText(String text) {
        // new String(text) throws NullPointerException for null before anything reaches native
        // code.
        mText = new String(text);
        nativeSetText(mNativePointer, mText);
    }

    public void setFontSize(int size) {
        // Only positive sizes are accepted. Zero or a negative value throws and leaves the old
        // value in place.
        if (size <= 0) {
            throw new IllegalArgumentException("Font Size must be greater than zero.");
        }
        mFontSize = size;
        nativeSetFontSize(mNativePointer, mFontSize);
    }

    public void setOutlineSize(int size) {
        // Follows the same rule as font size: zero is rejected here, so this method only accepts a
        // positive outline.
        if (size <= 0) {
            throw new IllegalArgumentException("Outline Size must be greater than zero.");
        }
        mOutlineSize = size;
        nativeSetOutlineSize(mNativePointer, mOutlineSize);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // Example: Color.argb(255, 128, 0, 0) becomes r ≈ 0.502, g = 0, b = 0, a = 1.0.
        nativeSetTextColor(mNativePointer, Color.red(color) * kOneOver255, Color.green(color) * kOneOver255, Color.blue(color) * kOneOver255, Color.alpha(color) * kOneOver255);
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
        nativeSetOutlineColor(mNativePointer, Color.red(color) * kOneOver255, Color.green(color) * kOneOver255, Color.blue(color) * kOneOver255, Color.alpha(color) * kOneOver255);
    }

    public void setHorizontalAlignment(int align) {
        if (align < kLabelHorizontalAlignmentLeft || align > kLabelHorizontalAlignmentRight) {
            throw new IllegalArgumentException("Align must be one of kLabelHorizontalAlignmentLeft, kLabelHorizontalAlignmentCenter, or kLabelHorizontalAlignmentRight");
        }
        mHorizontalAlignment = align;
        nativeSetHorizontalAlignment(mNativePointer, mHorizontalAlignment);
    }

    public void setVerticalAlignment(int align) {
        if (align < kLabelVerticalAlignmentTop || align > kLabelVerticalAlignmentBottom) {
            throw new IllegalArgumentException("Align must be one of kLabelVerticalAlignmentTop, kLabelVerticalAlignmentMiddle, or kLabelVerticalAlignmentBottom");
        }
        mVerticalAlignment = align;
        nativeSetVerticalAlignment(mNativePointer, mVerticalAlignment);
    }

    public void setMaxSize(Size size) {
        if (size.width <= 0 || size.height <= 0) {
            throw new IllegalArgumentException("Width and height must be greater than zero.");
        }
        // Example: (120.9, 30.5) is stored as given but sent to native code as 120 by 30, because
        // the int casts truncate.
        mMaxSize = new Size(size);
        nativeSetSize(mNativePointer, (int) size.width, (int) size.height);
    }

    public void setAnchorPoint(PointF anchor) {
        // The anchor is copied, so later changes to the caller's PointF don't reach this label. A
        // null anchor throws NullPointerException.
        mAnchorPoint = new PointF(anchor.x, anchor.y);
        nativeSetAnchorPoint(mNativePointer, mAnchorPoint.x, mAnchorPoint.y);
    }

    public void setAlpha(float alpha) {
        // No range check: the value is stored and forwarded as given.
        mAlpha = alpha;
        nativeSetAlpha(mNativePointer, mAlpha);
    }

    public String getText() {
        // Returns null until setText() has been called, since mText starts as null.
        return mText == null ? null : new String(mText);
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getOutlineSize() {
        return mOutlineSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }

    public int getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public int getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public Size getMaxSize() {
        return new Size(mMaxSize);
    }

    public PointF getAnchorPoint() {
        // Returns a fresh PointF on each call, so editing the result does not move the label.
        return new PointF(mAnchorPoint.x, mAnchorPoint.y);
    }

    public float getAlpha() {
        return mAlpha;
    }

    public Marker getParent() {
        return mParent;
    }

    //
    // Protected Functions
    //
    protected void setParent(Marker parent) {
        // Only records the link. It neither adds the label to the marker nor tells native code.
        mParent = parent;
    }

    //
    // Public Functions
    //
    public void removeFromParent() {
        // Does nothing when there is no parent. Otherwise the marker is asked to remove this label
        // first, and the link is cleared afterwards.
        if (mParent != null) {
            mParent.removeLabel(this);
            mParent = null;
        }
    }

    //
    // Custom Native Wrapper Functions
    //
    private static native long nativeCreateLabel();
    /**
     * These are static and take the handle explicitly, so each call acts on whatever
     * mNativePointer holds, not on the Java object.
     */
    private static native void nativeReleaseLabel(long pointer);
    private static native void nativeSetText(long pointer, String text);
    private static native void nativeSetFontSize(long pointer, int size);
    private static native void nativeSetOutlineSize(long pointer, int size);
    private static native void nativeSetTextColor(long pointer, float r, float g, float b, float a);
    private static native void nativeSetOutlineColor(long pointer, float r, float g, float b, float a);
    private static native void nativeSetHorizontalAlignment(long pointer, int align);
    private static native void nativeSetVerticalAlignment(long pointer, int align);
    private static native void nativeSetSize(long pointer, int width, int height);
    private static native void nativeSetAnchorPoint(long pointer, float x, float y);
    private static native void nativeSetAlpha(long pointer, float alpha);
}
