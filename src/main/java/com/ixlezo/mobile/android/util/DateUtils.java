/*
 * Turns the time elapsed since a Date into a localized short or long phrase, using the largest
 * unit that rounds to at least one. Units are tried as years, months, weeks, days, hours, minutes,
 * then a just-now string. Long forms use plural resources so the count picks the grammatical form;
 * short forms use plain format strings.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixlezo.mobile.android.R;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String getFormattedTimeSinceNow(Context context, Date date) {
        
        return getFormattedTimeSinceNow(context, date, false);
    }
    
    
    public static String getFormattedTimeSinceNow(Context context, Date date, boolean longFormat) {
        Resources res = context.getResources();
        
        Date now = Calendar.getInstance().getTime();
        // Positive for past dates; a future date gives a negative difference, so every unit is
        // below one and the result is the just-now string.
        long diff = now.getTime() - date.getTime();
        
        String ret = null;
        
        // Rounding, not truncation: 12 hours or more counts as one day, and years, months and
        // weeks round from this already rounded day count.
        long days = Math.round(diff / (1000.0f * 60.0f * 60.0f * 24.0f));
        long years = Math.round(days / 365.0f);
        
        if (years > 0) {
            if (longFormat) {
                ret = res.getQuantityString(R.plurals.date_years_long, (int)years, years);
            }
            else {
                ret = context.getString(R.string.date_years_short, years);
            }
        }
        else {
            
            // Example: 20 days gives round(0.67) = 1 month; 14 days gives round(0.47) = 0, falling
            // through to weeks.
            long months = Math.round(days / 30.0f);
            
            if (months > 0) {
                if (longFormat) {
                    ret = res.getQuantityString(R.plurals.date_months_long, (int)months, months);
                }
                else {
                    ret = context.getString(R.string.date_months_short, months);
                }
            }
            else {
                // Weeks round up from 4 days (4/7 ≈ 0.57), so the days branch below is only
                // reached for 1 to 3 days.
                long weeks = Math.round(days / 7.0f);
                
                if (weeks > 0) {
                    if (longFormat) {
                        ret = res.getQuantityString(R.plurals.date_weeks_long, (int)weeks, weeks);
                    }
                    else {
                        ret = context.getString(R.string.date_weeks_short, weeks);
                    }
                    
                }
                else {
                    
                    if (days > 0) {
                        
                        if (longFormat) {
                            ret = res.getQuantityString(R.plurals.date_days_long, (int)days, days);
                        }
                        else {
                            ret = context.getString(R.string.date_days_short, days);
                        }
                        
                    }
                    else {
                        // Reached only when under half a day has passed, since days rounded to
                        // zero; hours round from the raw difference, so 30 minutes already counts
                        // as one hour.
                        long hours = Math.round(diff / (1000.0f * 60.0f * 60.0f));
                        
                        if (hours > 0) {
                            if (longFormat) {
                                ret = res.getQuantityString(R.plurals.date_hours_long, (int)hours, hours);    
                            }
                            else {
                                ret = context.getString(R.string.date_hours_short, hours);
                            }
                            
                        }
                        else {
                            // Below 30 minutes; 30 seconds or more rounds to one minute, anything
                            // less is just now.
                            long minutes = Math.round(diff / (1000.0f * 60.0f));
                            
                            if (minutes > 0) {
                                if (longFormat) {
                                    ret = res.getQuantityString(R.plurals.date_minutes_long, (int)minutes, minutes);
                                }
                                else {
                                    ret = context.getString(R.string.date_minutes_short, minutes);
                                }
                                
                            }
                            else {
                                ret = context.getString(R.string.stream_date_just_now);
                            }
                            
                        }
                        
                    }
                    
                }
            }
        }
        
        
        return ret;
    }
    
}
