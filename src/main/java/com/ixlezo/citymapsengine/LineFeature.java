/*
 * A polyline shape whose points are kept both in a Java list and in a native shape object. The
 * constructor lets the superclass set up the shape, then applies fill width, points and decimation
 * from the options. Each later setter or add call updates the Java state and forwards the same
 * change. Point lists cross into native code as flat double arrays of longitude then latitude, and
 * the readers return copies of the stored points.
 */
package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LineFeatureOptions;

import java.util.ArrayList;
import java.util.List;

public class LineFeature extends CanvasFeature {

    //
    // Members
    //
    private List<LonLat> mPoints = new ArrayList<LonLat>();
    private float mFillWidth = 10.0f;
    private boolean mDecimationEnabled = true;


    //
    // Constructor
    //
    public LineFeature(LineFeatureOptions options) {
        // mPoints and the other field initializers run only after super returns, so the setters
        // below must come after it.
        super(options);
        setFillWidth(options.getFillWidth());
        setPoints(options.getPoints());
        setDecimationEnabled(options.isDecimationEnabled());
    }

    public LineFeature() {
        this(new LineFeatureOptions());
    }

    @Override
    protected long createFeature() {
        // Picks the line variant of the native shape by passing the enum's int value.
        return nativeCreateShape(CanvasFeatureType.CanvasFeatureLine.getValue());
    }

    //
    // Public Functions
    //
    public void addPoint(LonLat point) {
        // The caller's LonLat is stored as is, not copied. Only its current values reach native
        // code.
        mPoints.add(point);
        nativeAddPoint(mNativePtr, point.longitude, point.latitude);
    }

    public void addPoints(List<LonLat> points) {

        // Packs the points as lon, lat pairs. For two points, pts is [lon0, lat0, lon1, lat1] and
        // the count passed is 2, not 4. An empty list sends a zero-length array with count 0.
        double pts[] = new double[points.size() * 2];

        for (int i = 0; i < points.size(); i++) {
            LonLat pt = points.get(i);
            mPoints.add(pt);
            pts[i * 2 + 0] = pt.longitude;
            pts[i * 2 + 1] = pt.latitude;
        }

        nativeAddPoints(mNativePtr, pts, points.size());
    }

    public void setPoints(List<LonLat> points) {
        double pts[] = new double[points.size() * 2];

        // Clearing first makes this a replacement, whereas addPoints appends.
        mPoints.clear();

        for (int i = 0; i < points.size(); i++) {
            LonLat pt = points.get(i);
            mPoints.add(pt);
            pts[i * 2 + 0] = pt.longitude;
            pts[i * 2 + 1] = pt.latitude;
        }

        nativeSetPoints(mNativePtr, pts, points.size());
    }

    public List<LonLat> getPoints() {
        List<LonLat> points = new ArrayList<LonLat> ();

        for (LonLat pt: mPoints) {
            // Each point is copied, so callers can't change the stored list through the result.
            points.add(new LonLat(pt.longitude, pt.latitude));
        }

        return points;
    }

    public void setFillWidth(float fillWidth) {
        mFillWidth = fillWidth;
        nativeSetFillWidth(mNativePtr, mFillWidth);
    }

    public float getFillWidth() {
        return mFillWidth;
    }

    public int getNumberOfPoints() {
        return mPoints.size();
    }

    public LonLat getPointAtIndex(int index) {
        LonLat pt = null;

        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < mPoints.size()) {
            pt = new LonLat(mPoints.get(index));
        }

        return pt;
    }

    public void setDecimationEnabled(boolean enabled) {
        mDecimationEnabled = enabled;
        nativeSetDecimationEnabled(mNativePtr, enabled);
    }

    public boolean isDecimationEnabled () { return mDecimationEnabled; }

    //
    // Custom Native Wrapper Functions
    //
    private native void nativeAddPoint(long pointer, double lon, double lat);
    private native void nativeAddPoints(long pointer, double pts[], int numPoints);
    private native void nativeSetPoints(long pointer, double pts[], int numPoints);
    private native void nativeSetFillWidth(long pointer, float width);
    private native void nativeSetDecimationEnabled(long pointer, boolean enabled);
}
