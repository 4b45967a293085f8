/*
 * Pairs a canvas feature with a gesture kind coded by the int constants below, both settable after
 * construction.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.CanvasFeature;

public class CanvasFeatureEvent
{
    public static final int TAP = 1;
    public static final int DOUBLED_TAP = 2;
    public static final int LONG_PRESS = 3;
    
    private CanvasFeature mFeature;
    private int mType;
    
    /**
     * mType stays 0, which matches no constant because they start at 1, until setType is called.
     */
    public CanvasFeatureEvent(CanvasFeature aFeature)
    {
        mFeature = aFeature;
    }
    
    public final CanvasFeature getFeature() { return mFeature; }
    public final int getType() { return mType; }
    
    public void setFeature(CanvasFeature aFeature) { mFeature = aFeature; }
    public void setType(int aType) { mType = aType; } 
}
