package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * The set of businesses a BusinessLayer shows while the filter is applied, each with the state it
 * is drawn in. Businesses are keyed by id in the order added; adding an id again replaces it.
 */
public class BusinessFilter implements Parcelable {
    final LinkedHashMap<String, BusinessData> mBusinesses = new LinkedHashMap<String, BusinessData>();
    final LinkedHashMap<String, Integer> mStates = new LinkedHashMap<String, Integer>();

    public BusinessFilter() {}

    protected BusinessFilter(Parcel in) {
        // Each business is read back with its state, in the order added.
        for (int count = in.readInt(); count > 0; count--) {
            BusinessData business = in.readParcelable(BusinessData.class.getClassLoader());
            addBusiness(business, in.readInt());
        }
    }

    public static final Creator<BusinessFilter> CREATOR = new Creator<BusinessFilter>() {
        @Override
        public BusinessFilter createFromParcel(Parcel in) {
            return new BusinessFilter(in);
        }

        @Override
        public BusinessFilter[] newArray(int size) {
            return new BusinessFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBusinesses.size());
        for (BusinessData business : mBusinesses.values()) {
            dest.writeParcelable(business, flags);
            dest.writeInt(mStates.get(business.getBusinessId()));
        }
    }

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
