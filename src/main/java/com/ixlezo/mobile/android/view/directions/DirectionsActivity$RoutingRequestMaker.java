/*
 * Watches a DirectionsStore and sends routing requests for four travel modes whenever the from or
 * to location changes and both are set. The constructor runs onChange once, so a store that
 * already holds both endpoints gets its requests straight away.
 */
package com.ixlezo.mobile.android.view.directions;

import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.actioncreators.DirectionsActionCreator;
import com.ixlezo.mobile.android.flux.base.Store$OnChangeListener;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.MeasurementLocale$UnitLocale;

class DirectionsActivity$RoutingRequestMaker implements Store$OnChangeListener {
        DirectionsStore mStore;
        private DirectionsLocation mPrevFrom = null;
        private DirectionsLocation mPrevTo = null;

        public DirectionsActivity$RoutingRequestMaker(DirectionsStore store) {
            mStore = store;
            onChange();
        }

        private void makeRequest(int mode) {
            RoutingRequest r = new RoutingRequest();
            r.mode = mode;
            r.start = mStore.getFrom().location;
            r.end = mStore.getTo().location;
            // Unit code 0 means imperial and 1 means any other locale.
            r.units = MeasurementLocale.getDefault() == MeasurementLocale$UnitLocale.Imperial ? 0 : 1;

            DirectionsActionCreator.makeRoutingRequest(r);
        }

        @Override
        public void onChange() {
            // Compares by reference: a new location object triggers new requests even if it is
            // equal to the old one.
            boolean fromChanged = mPrevFrom != mStore.getFrom();
            boolean toChanged = mPrevTo != mStore.getTo();

            if  (fromChanged) {
                mPrevFrom = mStore.getFrom();
            }
            if (toChanged) {
                mPrevTo = mStore.getTo();
            }
            // Example: from is set while to is still null, so no request is sent; when to is set
            // later, toChanged is true and four requests go out.
            if (null != mPrevTo && null != mPrevFrom && (fromChanged || toChanged)) {
                // request a route for every travel mode
                makeRequest(0);
                makeRequest(3);
                makeRequest(1);
                makeRequest(2);
            }
        }
    }
