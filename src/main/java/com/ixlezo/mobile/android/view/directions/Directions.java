/*
 * Declares the callbacks a directions host implements, together with the FROM/TO mode passed to
 * its autocomplete and map-choosing calls.
 */
package com.ixlezo.mobile.android.view.directions;

import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

public class Directions  {

    //
    // Interfaces
    //
    public interface Interface {
        void showOverview();
        void showAutocomplete(AutocompleteMode mode);
        void chooseLocationOnMap(AutocompleteMode mode);
        boolean promptForLocationPermission();
        void showRoutePreview(int index);
        void onLocationChosen(DirectionsLocation location);
    }

    //
    // Classes
    //

    public enum AutocompleteMode{
        FROM,
        TO
    }
}
