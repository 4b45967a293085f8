package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.google.gson.b.a_2;

// need a specific type for parsing to work
final class UserTypeToken extends a_2<FoursquareUser> {}
