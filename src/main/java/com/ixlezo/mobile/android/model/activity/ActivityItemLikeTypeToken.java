/*
 * Gson TypeToken subclass whose getType() supplies ActivityItemLike.TYPE.
 */
package com.ixlezo.mobile.android.model.activity;

import com.google.gson.reflect.TypeToken;

final class ActivityItemLikeTypeToken extends TypeToken<ActivityItemLike> {
}
