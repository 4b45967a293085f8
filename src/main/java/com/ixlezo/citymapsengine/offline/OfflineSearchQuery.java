/*
 * Mutable set of parameters for one offline search. queryType selects one of the SEARCH_TYPE
 * constants, and the public fields supply location, text, radius, rating, price filter, user and
 * per-kind result limits. Callers fill the fields directly after construction, since the class has
 * no setters or validation.
 */
package com.ixlezo.citymapsengine.offline;

import com.ixlezo.citymapsengine.LonLat;

public class OfflineSearchQuery {
    
    // Types
    public static final int SEARCH_TYPE_NONE            = 0;
    public static final int SEARCH_TYPE_QUERY            = 1;
    public static final int SEARCH_TYPE_FILTER            = 2;
    public static final int SEARCH_TYPE_CHAIN            = 3;
    public static final int SEARCH_TYPE_MY_PLACES        = 4;
    public static final int SEARCH_TYPE_FRIENDS_PLACES    = 5;
    public static final int SEARCH_TYPE_DEALS            = 6;
    public static final int SEARCH_TYPE_BUSINESS        = 7;
    public static final int SEARCH_TYPE_TAG                = 8;
    public static final int SEARCH_TYPE_CATEGORY            = 9;
    public static final int SEARCH_TYPE_REGION            = 10;
    
    // Autocomplete
    public static final int SEARCH_TYPE_AUTOCOMPLETE    = 11;
    public static final int SEARCH_TYPE_CUSTOM          = 12;
    
    
    /**
     * Expected to hold one of the SEARCH_TYPE constants above, which run from 0 through 12.
     */
    public int queryType;
    public LonLat location;
    public String text;
    public float radius;
    public int minRating;
    public String pricesString;
    public int maxVenueResults;
    public int maxRegionResults;
    public int maxTaxonomyResults;
    public int maxAddressResults;
    public String userId;
    
    public boolean myPlaces;
    public boolean friendsPlaces;

    /**
     * Strings start as empty rather than null, and numbers and flags start at zero or false.
     * location is never assigned here, so it stays null until a caller sets it.
     */
    public OfflineSearchQuery() {
        queryType = SEARCH_TYPE_NONE;
        text = "";
        radius = 0;
        minRating = 0;
        pricesString = "";
        maxVenueResults = 0;
        maxRegionResults = 0;
        maxTaxonomyResults = 0;
        maxAddressResults = 0;
        userId = "";
        friendsPlaces = false;
        myPlaces = false;
    }
    
    

}
