/*
 * Gson type token for parsing a single GeoLocation.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.GeoLocation;
import com.google.gson.reflect.TypeToken;

final class GeoLocationTypeToken extends TypeToken<GeoLocation> {}
