/*
 * Holds an address as plain strings filled from JSON, with the zip and display_address keys mapped
 * to postalCode and formattedAddress.
 */
package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {

    @SerializedName(value = "address")
    public String address;

    @SerializedName(value = "city")
    public String city;

    @SerializedName(value = "country")
    public String country;

    @SerializedName(value = "state")
    public String state;

    @SerializedName(value = "zip")
    public String postalCode;

    @SerializedName(value = "display_address")
    public String formattedAddress;
}
