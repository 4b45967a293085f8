package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.google.gson.b.a_2;

import java.util.List;

/**
 * Empty subclass whose type argument, List of FoursquareList, is read once into
 * DataImportRequest.TYPE.
 */
final class DataImportRequest$1 extends a_2<List<FoursquareList>> {
	
}
