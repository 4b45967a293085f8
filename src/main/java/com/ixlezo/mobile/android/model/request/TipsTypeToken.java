package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareTip;
import com.google.gson.b.a_2;

import java.util.List;

//Need a specific type for Gson to know to parse the list
final class TipsTypeToken extends a_2<List<FoursquareTip>> {}
