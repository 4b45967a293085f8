package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.b.a_2;

import java.util.List;

/**
 * Exists only to supply the List<UserCollection> type read into UserCollectionsRequest.TYPE.
 */
final class UserCollectionListType extends a_2<List<UserCollection>> {}
