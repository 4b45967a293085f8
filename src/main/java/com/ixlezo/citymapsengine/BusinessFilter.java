package com.ixlezo.citymapsengine;

import java.util.LinkedHashMap;

/**
 * The set of businesses a BusinessLayer shows while the filter is applied, each with the state it
 * is drawn in. Businesses are keyed by id in the order added; adding an id again replaces it.
 */
public class BusinessFilter {
    final LinkedHashMap<String, BusinessData> mBusinesses = new LinkedHashMap<String, BusinessData>();
    final LinkedHashMap<String, Integer> mStates = new LinkedHashMap<String, Integer>();

    public BusinessFilter() {}

    /**
     * Adds a business to the filter.
     * @param business The business to show.
     * @param state The state to draw the business in.
     */
    public void addBusiness(BusinessData business, int state) {
        mBusinesses.put(business.getBusinessId(), business);
        mStates.put(business.getBusinessId(), state);
    }

    void removeBusiness(String businessId) {
        mBusinesses.remove(businessId);
        mStates.remove(businessId);
    }
}
