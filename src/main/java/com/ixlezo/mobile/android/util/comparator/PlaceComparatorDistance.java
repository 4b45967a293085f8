package com.ixlezo.mobile.android.util.comparator;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.model.Place;

import java.util.Comparator;

public class PlaceComparatorDistance implements Comparator<Place> {

    private final LonLat userLocation;

    public PlaceComparatorDistance(LonLat userLocation) {
        this.userLocation = userLocation;
    }

    @Override
    public int compare(Place lhs, Place rhs) {
        // Null places or locations compare as equal. Distances are compared exactly, so
        // places 0.7 m apart are ordered by distance.
        return (lhs != null && rhs != null &&
                lhs.getLocation() != null && rhs.getLocation() != null) ?
                Double.compare(lhs.getLocation().getDistanceMeters(userLocation),
                        rhs.getLocation().getDistanceMeters(userLocation)) : 0;
    }
}
