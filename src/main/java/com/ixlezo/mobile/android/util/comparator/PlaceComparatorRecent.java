/*
 * Orders places by creation date, oldest first when sorted ascending; a pair compares equal when
 * either place or either date is null.
 */
package com.ixlezo.mobile.android.util.comparator;

import com.ixlezo.mobile.android.model.Place;

import java.util.Comparator;
import java.util.Date;

class PlaceComparatorRecent implements Comparator<Place> {

    @Override
    public int compare(Place lhs, Place rhs) {

        // Stays 0 unless both places and both dates exist.
        int result = 0;

        if (lhs != null && rhs != null) {
            final Date lhsDate = lhs.getCreatedAt();
            final Date rhsDate = rhs.getCreatedAt();

            if (lhsDate != null && rhsDate != null) {
                result = lhsDate.compareTo(rhsDate);
            }
        }

        return result;
    }
}
