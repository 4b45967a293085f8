/*
 * Keeps one DirectionsStore alive for as long as this retained fragment lives: the store is
 * registered when the fragment is constructed and unregistered when it is destroyed.
 */
package com.ixlezo.mobile.android.view.directions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;

/** retained fragment holding the directions store */
public class DirectionsActivity$DataFragment extends Fragment {
        public DirectionsStore mStore = new DirectionsStore();

        public DirectionsActivity$DataFragment() {
            super();
            mStore.register();
            // Retaining the instance keeps this fragment and its store through activity
            // recreation, so the store is not registered again.
            setRetainInstance(true);
        }

        public static DirectionsActivity$DataFragment create() {
            return new DirectionsActivity$DataFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregister before clearing the field; after onDestroy mStore is null, so it must not
            // be read again.
            mStore.unregister();
            mStore = null;
        }
    }
