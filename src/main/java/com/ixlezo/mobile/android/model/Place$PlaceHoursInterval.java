/*
 * One opening interval of a day, kept as start and end times.
 */
package com.ixlezo.mobile.android.model;

import java.util.Date;

class Place$PlaceHoursInterval {

    public Date end;
    public Date start;

    private Place$PlaceHoursInterval() {

    }

}
