/*
 * Holds one day's opening hours: a day name and its time intervals. dayOfWeek turns the name into
 * an index from 0 for SUNDAY to 6 for SATURDAY.
 */
package com.ixlezo.mobile.android.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Place$PlaceHours {

    public static final ArrayList<String> DAY_NAMES = new ArrayList<String>(Arrays.asList(new String[]{"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"}));

    public String day;

    public List<Place$PlaceHoursInterval> intervals;

    private Place$PlaceHours() {

    }

    public int dayOfWeek() {
        // Returns -1 for any name not spelled exactly as listed, such as "Monday".
        return DAY_NAMES.indexOf(day);
    }

    public Boolean isOpenAllDay() {
        Boolean openAllDay = false;

        // Counts as all day only with one interval whose start and end both equal time 0, which is
        // what "00:00:00" parsed by Place$ShortTimeTypeAdapter gives.
        if (intervals.size() == 1 && intervals.get(0).start != null && intervals.get(0).end != null) {

            long start = intervals.get(0).start.getTime();
            long end = intervals.get(0).end.getTime();

            openAllDay = start == 0 && end == 0;
        }

        return openAllDay;
    }

}
