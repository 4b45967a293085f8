package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.options.BusinessLayerOptions;
import com.ixlezo.citymapsengine.options.LayerOptions;

/**
 * The tiled layer of businesses (venues) drawn as pins on the map. A BusinessFilter limits it to a
 * chosen set of businesses; without one it shows what its data source delivers.
 */
public class BusinessLayer extends TileLayer {
    private BusinessLayerListener mListener;
    private BusinessFilter mFilter;

    public BusinessLayer(BusinessLayerOptions options) {
        super(options);
    }

    @Override
    protected long createLayer(LayerOptions options) {
        // Must be a BusinessLayerDescription, or applyOptions rejects it when setting the image
        // URLs.
        BusinessLayerDescription desc = new BusinessLayerDescription();
        applyOptions(options, desc);
        return nativeCreateLayer(desc);
    }

    /** @hide */
    @Override
    protected void applyOptions(LayerOptions opts, LayerDescription desc) {
        try {
            super.applyOptions(opts, desc);
            BusinessLayerDescription bdesc = (BusinessLayerDescription) desc;
            BusinessLayerOptions bopts = (BusinessLayerOptions) opts;

            bdesc.imageHostname = bopts.getHostname();
            bdesc.logoURL = bopts.getLogoURL();
            bdesc.categoryURL = bopts.getCategoryURL();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect parameter types.  Must be BusinessLayerOptions and a BusinessLayerDescription");
        }
    }

    /**
     * Sets the listener told about businesses added, removed and touched. Null removes it.
     */
    public void setBusinessListener(BusinessLayerListener listener) {
        mListener = listener;
        nativeSetListener(mNativePtr, listener != null);
    }

    /**
     * Shows only the businesses of the filter, in their states, until removeBusinessFilter.
     */
    public void applyBusinessFilter(BusinessFilter filter) {
        mFilter = filter;
        BusinessData[] businesses = filter.mBusinesses.values().toArray(new BusinessData[filter.mBusinesses.size()]);
        int[] states = new int[businesses.length];
        int i = 0;
        for (Integer state : filter.mStates.values()) {
            states[i++] = state;
        }
        nativeApplyBusinessFilter(mNativePtr, businesses, states);
    }

    public void removeBusinessFilter() {
        mFilter = null;
        nativeRemoveBusinessFilter(mNativePtr);
    }

    /**
     * @return the filter applied now, or null.
     */
    public BusinessFilter getFilter() {
        return mFilter;
    }

    /**
     * Adds a business to the filter applied now. Without an active filter nothing changes.
     */
    public void addBusinessToActiveFilter(BusinessData business, int state) {
        if (mFilter != null) {
            mFilter.addBusiness(business, state);
            nativeAddBusinessToFilter(mNativePtr, business, state);
        }
    }

    public void removeBusinessFromActiveFilter(String businessId) {
        if (mFilter != null) {
            mFilter.removeBusiness(businessId);
            nativeRemoveBusinessFromFilter(mNativePtr, businessId);
        }
    }

    public void setBusinessState(String businessId, int state) {
        nativeSetBusinessState(mNativePtr, businessId, state);
    }

    public void resetBusinessStates() {
        nativeResetBusinessStates(mNativePtr);
    }

    /**
     * A blacklisted business is not drawn, filter or not.
     */
    public void addBusinessToBlacklist(String businessId) {
        nativeAddBusinessToBlacklist(mNativePtr, businessId);
    }

    public void removeBusinessFromBlacklist(String businessId) {
        nativeRemoveBusinessFromBlacklist(mNativePtr, businessId);
    }

    /**
     * Attaches a marker to a business pin, so it is drawn and hidden together with the pin.
     */
    public void addMarkerToBusiness(String businessId, Marker marker) {
        nativeAddMarkerToBusiness(mNativePtr, businessId, marker.mNativePointer);
    }

    public void removeMarkerFromBusiness(String businessId, Marker marker) {
        nativeRemoveMarkerFromBusiness(mNativePtr, businessId, marker.mNativePointer);
    }

    /**
     * Ranks a business when pins collide; the higher rating stays visible.
     */
    public void setVisibilityRating(String businessId, short rating) {
        nativeSetVisibilityRating(mNativePtr, businessId, rating);
    }

    /**
     * While enabled, tiles keep loading businesses beyond the visible area for search results.
     */
    public void setInfinitySearchEnabled(boolean enabled) {
        nativeSetInfinitySearchEnabled(mNativePtr, enabled);
    }

    /**
     * Sent from the native layer when a business tile adds or drops a business.
     */
    @SuppressWarnings("unused")
    private void onBusinessEvent(final int type, final BusinessData business) {
        // The listener is read on the UI thread, so one removed in between is not called.
        Util.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBusinessEvent(new BusinessEvent(business, type));
                }
            }
        });
    }

    /**
     * Sent from the native layer when a business pin is touched.
     */
    @SuppressWarnings("unused")
    private void onBusinessTouchEvent(final int type, final BusinessData business) {
        Util.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTouchEvent(new BusinessTouchEvent(business, type));
                }
            }
        });
    }

    private native long nativeCreateLayer(TileLayerDescription desc);
    private native void nativeSetListener(long enginePtr, boolean hasListener);
    private native void nativeApplyBusinessFilter(long enginePtr, BusinessData[] businesses, int[] states);
    private native void nativeRemoveBusinessFilter(long enginePtr);
    private native void nativeAddBusinessToFilter(long enginePtr, BusinessData business, int state);
    private native void nativeRemoveBusinessFromFilter(long enginePtr, String businessId);
    private native void nativeSetBusinessState(long enginePtr, String businessId, int state);
    private native void nativeResetBusinessStates(long enginePtr);
    private native void nativeAddBusinessToBlacklist(long enginePtr, String businessId);
    private native void nativeRemoveBusinessFromBlacklist(long enginePtr, String businessId);
    private native void nativeAddMarkerToBusiness(long enginePtr, String businessId, long markerPtr);
    private native void nativeRemoveMarkerFromBusiness(long enginePtr, String businessId, long markerPtr);
    private native void nativeSetVisibilityRating(long enginePtr, String businessId, short rating);
    private native void nativeSetInfinitySearchEnabled(long enginePtr, boolean enabled);

    /**
     * Optional parameters passed to the creation of a business layer: where the pin images come
     * from.
     */
    public class BusinessLayerDescription extends TileLayerDescription {
        protected BusinessLayerDescription() {
            super();
        }

        /** The host the business images are loaded from. */
        String imageHostname;
        /** Relative URL of a business logo, with an {id} placeholder. */
        String logoURL;
        /** Relative URL of a category icon, with an {id} placeholder. */
        String categoryURL;
    }
}
