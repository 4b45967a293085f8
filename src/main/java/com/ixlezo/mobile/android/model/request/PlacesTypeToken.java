/*
 * Captures List<Place> as a Gson TypeToken so the element type survives erasure.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Place;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class PlacesTypeToken extends TypeToken<List<Place>> { }
