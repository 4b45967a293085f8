/*
 * Captures List<UserCollection> as a Gson TypeToken, keeping the element type at runtime.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class UserCollectionListType extends TypeToken<List<UserCollection>> {}
