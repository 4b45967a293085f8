package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

//Need a specific type for Gson to know to parse the list
final class ListsTypeToken extends TypeToken<List<FoursquareList>> {}
