package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.google.gson.b.a_2;

import java.util.List;

//Need a specific type for Gson to know to parse the list
final class ListsTypeToken extends a_2<List<FoursquareList>> {}
