package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A class to deserialize information about an {@link Place}
 */
public class Address {

    private static final String DISPLAY_ADDRESS = "display_address";
    private static final String ADDRESS = "address";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String COUNTRY = "country";
    private static final String ZIP = "zip";

    /**
     * The SerializedName value on each field is its key constant above, so renaming a constant changes which
     * key the field is bound to.
     */
    @SerializedName(DISPLAY_ADDRESS)
    public String mDisplayAddress;
    @SerializedName(ADDRESS)
    public String mAddress;
    @SerializedName(CITY)
    public String mCity;
    @SerializedName(STATE)
    public String mState;
    @SerializedName(COUNTRY)
    public String mCountry;
    @SerializedName(ZIP)
    public String mZip;
}
