/*
 * Pairs a business record with the touch gesture made on it, coded as one of the int constants
 * below; both fields can be replaced through the setters.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.BusinessData;

public class BusinessTouchEvent
{
    public static final int TAP = 0;
    public static final int DOUBLE_TAP = 1;
    public static final int LONG_PRESS = 2;
    
    private BusinessData mBusiness;
    private int mType;
    
    /**
     * Leaves mType at its default 0, so the gesture reads as TAP.
     */
    public BusinessTouchEvent(BusinessData business) { mBusiness = business; }
    public BusinessTouchEvent(BusinessData business, int type) { mBusiness = business; mType = type; }

    public final BusinessData getBusiness() { return mBusiness; }
    public final int getType() { return mType; }
    
    public void setBusiness(BusinessData business) { mBusiness = business; }
    public void setType(int type) { mType = type; }
}
