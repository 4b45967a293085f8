/*
 * Pairs a business record with an int kind taken from the constants below; the setters let one
 * instance be refilled after construction.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.BusinessData;

public class BusinessEvent
{
    public static final int ADDED = 0;
    public static final int REMOVED = 1;
    
    private BusinessData mBusiness;
    private int mType;
    
    /**
     * Leaves mType at its default 0, which equals ADDED.
     */
    public BusinessEvent(BusinessData business) { mBusiness = business; }
    public BusinessEvent(BusinessData business, int type) { mBusiness = business; mType = type; }
    
    public final BusinessData getBusiness() { return mBusiness; }
    public final int getType() { return mType; }
    
    public void setBusiness(BusinessData business) { mBusiness = business; }
    public void setType(int type) { mType = type; }
}
