/*
 * Pairs a day label with an hours string to form one display row of a place's opening hours.
 */
package com.ixlezo.mobile.android.model;

public class Place$BusinessHours {
    final Place place;
    public final String days;
    public final String hours;

    public Place$BusinessHours(Place place, String startDay, String endDay, String hours) {
        this.place = place;
        // MONDAY and FRIDAY give "MONDAY - FRIDAY"; a null or equal endDay keeps startDay alone.
        if (endDay != null && !startDay.equals(endDay)) {
            this.days = String.format("%s - %s", startDay, endDay);
        } else {
            this.days = startDay;
        }

        this.hours = hours;
    }
}
