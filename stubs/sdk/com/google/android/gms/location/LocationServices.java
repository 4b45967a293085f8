// Stand-in for Google Play services' LocationServices (not served, no Play services host here):
// its fused location hands on the fixes that Android's LocationManager gets.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    /** Needs no signed-in account. */
    public static final Api API = new Api("LocationServices.API", null);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
