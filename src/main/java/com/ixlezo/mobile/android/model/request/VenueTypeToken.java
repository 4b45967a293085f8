package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareResponse;
import com.ixlezo.mobile.android.model.foursquare.FoursquareVenue;
import com.google.gson.reflect.TypeToken;

//Need a specific type for Gson to know to parse the response
class VenueTypeToken extends TypeToken<FoursquareResponse<FoursquareVenue.Wrapper>> {}
