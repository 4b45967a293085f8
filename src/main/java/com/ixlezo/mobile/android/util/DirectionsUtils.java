/*
 * Turns route data from the routing engine into display values: a drawable id for each
 * instruction's numeric type code, localized distance and duration strings, and the transit info
 * next to a given step. All methods are static and keep no state. The instruction-based methods
 * index into the array from route.getInstructions(), so the index passed in must lie within it.
 * For transit codes 33 and 35, the icon choice reads a neighbouring instruction's travelType
 * rather than the instruction's own.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.citymapsengine.routing.TransitInfo;
import com.ixlezo.mobile.android.R;

/**
 * Methods to help convert the models and formats for displaying readable instructions
 */
public class DirectionsUtils {

    // Static Declarations ---------------------------------------------------------------------------------------------------

    public static final float MILES_TO_FEET = 5280.f;

    // Public Methods --------------------------------------------------------------------------------------------------------

    public static int iconForInstruction(Route route, int instructionIndex) {
        // Stays 0 for any type code the switch does not list.
        int iconId = 0;
        RouteInstruction inst = route.getInstructions()[instructionIndex];

        // Instruction type codes as reported by the routing engine
        switch (inst.type) {
            case 0:
                iconId = R.drawable.ic_directions_continue;
                break;
            case 1:
                // Codes 1 through 6 all map to the same destination icon.
                iconId = R.drawable.ic_directions_destination;
                break;
            case 2:
                iconId = R.drawable.ic_directions_destination;
                break;
            case 3:
                iconId = R.drawable.ic_directions_destination;
                break;
            case 4:
                iconId = R.drawable.ic_directions_destination;
                break;
            case 5:
                iconId = R.drawable.ic_directions_destination;
                break;
            case 6:
                iconId = R.drawable.ic_directions_destination;
                break;
            case 7:
                iconId = R.drawable.ic_directions_becomes;
                break;
            case 8:
                iconId = R.drawable.ic_directions_continue;
                break;
            case 9:
                iconId = R.drawable.ic_directions_slightright;
                break;
            case 10:
                iconId = R.drawable.ic_directions_right;
                break;
            case 11:
                iconId = R.drawable.ic_directions_sharpright;
                break;
            case 12:
                iconId = R.drawable.ic_directions_uturnright;
                break;
            case 13:
                iconId = R.drawable.ic_directions_uturnleft;
                break;
            case 14:
                iconId = R.drawable.ic_directions_sharpleft;
                break;
            case 15:
                iconId = R.drawable.ic_directions_left;
                break;
            case 16:
                iconId = R.drawable.ic_directions_slightleft;
                break;
            case 17:
                iconId = R.drawable.ic_directions_rampstraight;
                break;
            case 18:
                iconId = R.drawable.ic_directions_rampright;
                break;
            case 19:
                iconId = R.drawable.ic_directions_rampleft;
                break;
            case 20:
                iconId = R.drawable.ic_directions_exitright;
                break;
            case 21:
                iconId = R.drawable.ic_directions_exitleft;
                break;
            case 22:
                iconId = R.drawable.ic_directions_staystraight;
                break;
            case 23:
                iconId = R.drawable.ic_directions_stayright;
                break;
            case 24:
                iconId = R.drawable.ic_directions_stayleft;
                break;
            case 25:
                iconId = R.drawable.ic_directions_merge;
                break;
            case 26:
                iconId = R.drawable.ic_directions_roundaboutenter;
                break;
            case 27:
                iconId = R.drawable.ic_directions_roundaboutexit;
                break;
            case 28:
                iconId = R.drawable.ic_directions_ferryenter;
                break;
            case 29:
                iconId = R.drawable.ic_directions_ferryexit;
                break;
            case 30:
            case 31:
            case 32:
            // Codes 30, 31, 32 and 34 decide from this instruction's own travelType, and any value
            // other than 3 falls through to the subway icon.
            case 34:
                // Travel type 3 is a ferry
                switch (inst.travelType) {
                    case 3:
                        iconId = R.drawable.ic_directions_ferryenter;
                        break;
                    default:
                        iconId = R.drawable.ic_directions_subway;
                }
                break;
            case 33:
                // Code 33 looks at the following instruction's travelType instead, so
                // instructionIndex must not be the last index of the array.
                RouteInstruction nextInst = route.getInstructions()[instructionIndex + 1];
                switch (nextInst.travelType) {
                    case 3:
                        iconId = R.drawable.ic_directions_ferryenter;
                        break;
                    default:
                        iconId = R.drawable.ic_directions_subway;
                }
                break;
            case 35:
                // Code 35 uses the preceding instruction's travelType, so instructionIndex must be
                // at least 1.
                RouteInstruction prevInst = route.getInstructions()[instructionIndex - 1];
                switch (prevInst.travelType) {
                    case 3:
                        iconId = R.drawable.ic_directions_ferryenter;
                        break;
                    default:
                        iconId = R.drawable.ic_directions_subway;
                }
                break;
            case 36:
                // Code 36 shares the continue icon with codes 0 and 8.
                iconId = R.drawable.ic_directions_continue;
                break;
            default:
                break;
        }

        return iconId;
    }

    public static String distanceString(Context context, Route r, RouteInstruction inst) {
        // Takes the unit code from the route and the length from the instruction, then delegates
        // to the overload below.
        return distanceString(context, r.getUnits(), inst.length);
    }

    public static String distanceString(Context context, int uom, float length) {
        // Everything other than kilometers is miles
        switch (uom) {
            case RoutingRequest.UNITS_KILOMETERS:
                // Here the length is in kilometres, so multiplying by 1000 gives metres: 2.5
                // becomes 2500.
                return MeasurementLocale.distanceMetersToLocaleString(context, 1000.f * length, false);
            default:
                return MeasurementLocale.distanceMilesToLocaleString(context, length, false);
        }
    }

    public static String secondsToString(Context context, int seconds) {
        // Anything under a minute, including zero or negative values, is shown as 1 minute rather
        // than 0.
        if (seconds < 60) {
            return context.getString(R.string.directions_time_min, 1);
        }

        // Integer division drops leftover seconds, so 119 gives 1 and 3599 gives 59.
        int min = seconds / 60;
        // Here min is at least 1, so a remainder of 0 means a whole number of hours: 7200 seconds
        // gives min 120 and the hour string with 2.
        if (min % 60 == 0) {
            return context.getString(R.string.directions_time_hour, min / 60);
        } else if (min >= 60) {
            // For example, 5430 seconds gives min 90, which is shown as 1 hour and 30 minutes.
            return context.getString(R.string.directions_time_hour_min, min / 60, min % 60);
        } else {
            return context.getString(R.string.directions_time_min, min);
        }
    }

    public static TransitInfo findPreviousTransitInfo(Route route, int index) {
        RouteInstruction[] all = route.getInstructions();

        // Index 0 has no predecessor, so it returns null. Otherwise only the immediately preceding
        // instruction is read, and its transitInfo may itself be null; the instruction at index is
        // never consulted.
        if (index != 0) {
            return all[index - 1].transitInfo;
        }

        return null;
    }

    public static TransitInfo findNextTransitInfo(Route route, int index) {
        RouteInstruction[] all = route.getInstructions();
        RouteInstruction thisInst = all[index];

        // The instruction's own transit info takes precedence over the next one's.
        if (thisInst.transitInfo != null) {
            return thisInst.transitInfo;
        }

        // At the last index there is no next instruction, so the method returns null; elsewhere it
        // checks only one step ahead.
        if (index != all.length - 1) {
            return all[index + 1].transitInfo;
        }

        return null;
    }
}
