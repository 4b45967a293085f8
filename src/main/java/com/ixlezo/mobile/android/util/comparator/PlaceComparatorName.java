/*
 * Orders places by name in String's case-sensitive natural order; a null place or a null name
 * makes the pair compare equal.
 */
package com.ixlezo.mobile.android.util.comparator;

import com.ixlezo.mobile.android.model.Place;

import java.util.Comparator;

public class PlaceComparatorName implements Comparator<Place> {
    @Override
    public int compare(Place lhs, Place rhs) {
        return (lhs != null && rhs != null &&
                lhs.getName() != null && rhs.getName() != null) ?
                lhs.getName().compareTo(rhs.getName()) : 0;
    }
}
