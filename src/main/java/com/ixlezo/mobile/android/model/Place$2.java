package com.ixlezo.mobile.android.model;

import com.google.gson.b.a_2;

import java.util.ArrayList;

// Type token for parsing the opening hours list
class Place$2 extends a_2<ArrayList<Place$PlaceHours>> {

}
