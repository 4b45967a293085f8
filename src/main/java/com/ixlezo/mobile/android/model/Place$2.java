package com.ixlezo.mobile.android.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Type token for parsing the opening hours list
class Place$2 extends TypeToken<ArrayList<Place$PlaceHours>> {

}
