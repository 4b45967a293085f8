/*
 * Gson type token for a FoursquareResponse wrapping FoursquareUser.Wrapper, keeping the generic
 * argument at runtime.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareResponse;
import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.google.gson.reflect.TypeToken;

final class UserResponseTypeToken extends TypeToken<FoursquareResponse<FoursquareUser.Wrapper>>{}
