/*
 * Gson TypeToken that keeps the generic List<FoursquareList> type so a JSON array can be
 * deserialized at runtime.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class DataImportRequest$1 extends TypeToken<List<FoursquareList>> {
	
}
