/*
 * A static lookup from a US postal abbreviation to the full name of a state, the District of
 * Columbia or a territory. The table is filled once in the static initializer and then only read
 * by getFullStateName. That method trims and upper-cases its input before the lookup, so case and
 * surrounding spaces don't matter. Input that matches no key comes back unchanged rather than as
 * null, so callers can pass any state field through it.
 */
package com.ixlezo.mobile.android.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Full names of the US states, the District of Columbia and the territories by their postal
 * abbreviation.
 */
public class UsaStateMap {

    /**
     * Keys are upper-case two-letter codes, so a lookup only matches after its input is
     * upper-cased; the map is written only in the static block below and is never handed out.
     */
    private static final Map<String, String> STATES = new HashMap<>();

    static {
        STATES.put("AL", "Alabama");
        STATES.put("AK", "Alaska");
        STATES.put("AZ", "Arizona");
        STATES.put("AR", "Arkansas");
        STATES.put("CA", "California");
        STATES.put("CO", "Colorado");
        STATES.put("CT", "Connecticut");
        STATES.put("DE", "Delaware");
        STATES.put("DC", "District of Columbia");
        STATES.put("FL", "Florida");
        STATES.put("GA", "Georgia");
        STATES.put("HI", "Hawaii");
        STATES.put("ID", "Idaho");
        STATES.put("IL", "Illinois");
        STATES.put("IN", "Indiana");
        STATES.put("IA", "Iowa");
        STATES.put("KS", "Kansas");
        STATES.put("KY", "Kentucky");
        STATES.put("LA", "Louisiana");
        STATES.put("ME", "Maine");
        STATES.put("MD", "Maryland");
        STATES.put("MA", "Massachusetts");
        STATES.put("MI", "Michigan");
        STATES.put("MN", "Minnesota");
        STATES.put("MS", "Mississippi");
        STATES.put("MO", "Missouri");
        STATES.put("MT", "Montana");
        STATES.put("NE", "Nebraska");
        STATES.put("NV", "Nevada");
        STATES.put("NH", "New Hampshire");
        STATES.put("NJ", "New Jersey");
        STATES.put("NM", "New Mexico");
        STATES.put("NY", "New York");
        STATES.put("NC", "North Carolina");
        STATES.put("ND", "North Dakota");
        STATES.put("OH", "Ohio");
        STATES.put("OK", "Oklahoma");
        STATES.put("OR", "Oregon");
        STATES.put("PA", "Pennsylvania");
        STATES.put("RI", "Rhode Island");
        STATES.put("SC", "South Carolina");
        STATES.put("SD", "South Dakota");
        STATES.put("TN", "Tennessee");
        STATES.put("TX", "Texas");
        STATES.put("UT", "Utah");
        STATES.put("VT", "Vermont");
        STATES.put("VA", "Virginia");
        STATES.put("WA", "Washington");
        STATES.put("WV", "West Virginia");
        STATES.put("WI", "Wisconsin");
        STATES.put("WY", "Wyoming");
        // The territories follow the states, so codes such as "PR" or "GU" resolve as well.
        STATES.put("AS", "American Samoa");
        STATES.put("GU", "Guam");
        STATES.put("MP", "Northern Mariana Islands");
        STATES.put("PR", "Puerto Rico");
        STATES.put("VI", "U.S. Virgin Islands");
    }

    /**
     * No instances; everything is used statically.
     */
    private UsaStateMap() {
    }

    /**
     * "ny" or "NY" gives "New York"; anything that is no known abbreviation (a full name already,
     * for example) comes back as it was given.
     */
    public static String getFullStateName(String abbreviation) {
        // Returning early keeps trim from throwing on null, so null in gives null out.
        if (abbreviation == null) {
            return null;
        }
        String name = STATES.get(abbreviation.trim().toUpperCase(Locale.US));
        // On a miss the argument is returned as given, untrimmed, so " Ontario " keeps its spaces.
        return name != null ? name : abbreviation;
    }
}
