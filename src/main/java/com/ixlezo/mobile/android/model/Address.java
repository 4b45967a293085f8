package com.ixlezo.mobile.android.model;

import com.google.gson.a.c_2;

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
     * The c_2 value on each field is its key constant above, so renaming a constant changes which
     * key the field is bound to.
     */
    @c_2(a = DISPLAY_ADDRESS)
    public String mDisplayAddress;
    @c_2(a = ADDRESS)
    public String mAddress;
    @c_2(a = CITY)
    public String mCity;
    @c_2(a = STATE)
    public String mState;
    @c_2(a = COUNTRY)
    public String mCountry;
    @c_2(a = ZIP)
    public String mZip;
}
