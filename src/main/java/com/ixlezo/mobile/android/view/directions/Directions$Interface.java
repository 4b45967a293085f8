package com.ixlezo.mobile.android.view.directions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

/**
 * Navigation contract implemented by DirectionsActivity. Every call except the permission prompt
 * ends in a state change of that activity.
 */
public interface Directions$Interface {
        /** show overview fragment */
        void showOverview();
        /** show location search fragment */
        void showAutocomplete(@Nullable Directions$AutocompleteMode mode);
        /** begin location picking on map */
        void chooseLocationOnMap(@Nullable Directions$AutocompleteMode mode);
        /** show preview of directions for the specified instruction, 0 for overview preview */
        void showRoutePreview(int instructionIndex);
        /** prompts the user for permission if needed. returns true if a prompt was shown. */
        boolean promptForLocationPermission();
        /** called when location is picked on the map */
        void onLocationChosen(@NonNull DirectionsLocation location);
    }
