package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.google.gson.reflect.TypeToken;

// need a specific type for parsing to work
final class UserTypeToken extends TypeToken<FoursquareUser> {}
