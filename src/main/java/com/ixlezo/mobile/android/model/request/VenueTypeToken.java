package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareResponse;
import com.ixlezo.mobile.android.model.foursquare.FoursquareVenue;
import com.google.gson.b.a_2;

//Need a specific type for Gson to know to parse the response
class VenueTypeToken extends a_2<FoursquareResponse<FoursquareVenue.Wrapper>> {}
