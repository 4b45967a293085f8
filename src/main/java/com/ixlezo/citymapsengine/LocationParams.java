/*
 * A mutable value holder for accuracy, minimum distance and minimum time, with three ready-made
 * presets. The no-argument constructor gives the same values as LOCATION_PARAMS_WEAK.
 */
package com.ixlezo.citymapsengine;

public class LocationParams {
    public static final int LOCATION_ACCURACY_COURSE = 0;
    public static final int LOCATION_ACCURACY_FINE = 1;

    public static final int MIN_DISTANCE_FAR = 50;
    public static final int	MIN_DISTANCE_MEDIUM = 25;
    public static final int	MIN_DISTANCE_NEAR = 5;

    public static final float MIN_TIME_LONG = 10.0f;
    public static final float MIN_TIME_MEDIUM = 5.0f;
    public static final float MIN_TIME_SHORT = 1.0f;

    /**
     * The presets run from weak to strong: coarse/50/10, coarse/25/5 and fine/5/1. Each is a
     * single shared instance with setters, so changing one changes it for every holder; build a
     * new object for custom values.
     */
    public static final LocationParams LOCATION_PARAMS_WEAK = new LocationParams(LOCATION_ACCURACY_COURSE, MIN_DISTANCE_FAR, MIN_TIME_LONG);
    public static final LocationParams LOCATION_PARAMS_MEDIUM = new LocationParams(LOCATION_ACCURACY_COURSE, MIN_DISTANCE_MEDIUM, MIN_TIME_MEDIUM);
    public static final LocationParams LOCATION_PARAMS_STRONG = new LocationParams(LOCATION_ACCURACY_FINE, MIN_DISTANCE_NEAR, MIN_TIME_SHORT);

    private int mAccuracy = LOCATION_ACCURACY_COURSE;
    private int mMinDistance = MIN_DISTANCE_FAR;
    private float mMinTime = MIN_TIME_LONG;

    public LocationParams() {
    }

    /**
     * No validation: any accuracy, distance or time is stored as given.
     */
    public LocationParams(int accuracy, int minDistance, float minTime) {
        mAccuracy = accuracy;
        mMinDistance = minDistance;
        mMinTime = minTime;
    }


    public int getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(int mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public int getMinDistance() {
        return mMinDistance;
    }

    public void setMinDistance(int mMinDistance) {
        this.mMinDistance = mMinDistance;
    }

    public float getMinTime() {
        return mMinTime;
    }

    public void setmMinTime(float mMinTime) {
        this.mMinTime = mMinTime;
    }
}
