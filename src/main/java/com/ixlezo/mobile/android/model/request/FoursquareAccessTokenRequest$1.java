/*
 * Gson TypeToken that carries the FoursquareAccessToken type so a response can be deserialized
 * into it.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareAccessToken;
import com.google.gson.reflect.TypeToken;

final class FoursquareAccessTokenRequest$1 extends TypeToken<FoursquareAccessToken> {
	
}
